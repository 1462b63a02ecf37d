package pl.norronor;

class s {

    static final class a extends RuntimeException {
    }
}
