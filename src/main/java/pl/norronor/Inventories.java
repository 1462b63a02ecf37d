/*
 * A Bukkit Listener constructed with the plugin and its store.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's inventories.
 */
class Inventories implements Listener {

    Inventories(NorroNorPlugin plugin, Store store) {
    }
}
