package pl.norronor;

/**
 * The plugin's handler.
 */
class Handler {

    Handler(Store store, Inventories inventories) {
    }
}
