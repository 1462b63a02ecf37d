package pl.norronor;

/**
 * The plugin's store.
 */
class D {

    D(NorroNorPlugin plugin) {
    }
}
