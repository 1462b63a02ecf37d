package pl.norronor;

/**
 * The plugin's store.
 */
class Store {

    Store(NorroNorPlugin plugin) {
    }
}
