package pl.norronor;

/**
 * The plugin's items.
 */
class Items {

    Items(Store store) {
    }
}
