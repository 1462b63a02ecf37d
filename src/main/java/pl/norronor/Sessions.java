package pl.norronor;

/**
 * The plugin's sessions.
 */
class Sessions {

    Sessions(Store store, Inventories inventories, NorroNorPlugin plugin) {
    }
}
