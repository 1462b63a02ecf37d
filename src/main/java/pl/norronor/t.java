package pl.norronor;

/**
 * The plugin's sessions.
 */
class t {

    t(D store, d inventories, NorroNorPlugin plugin) {
    }
}
