/*
 * Nests Failure, an unchecked exception type that declares no members of its own.
 */
package pl.norronor;

class Dispatcher {

    static final class Failure extends RuntimeException {
    }
}
