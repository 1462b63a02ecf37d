package pl.norronor;

/**
 * The plugin's handler.
 */
class h {

    h(D store, d inventories) {
    }
}
