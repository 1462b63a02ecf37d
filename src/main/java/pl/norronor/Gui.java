/*
 * A Bukkit Listener constructed from the plugin, store, items and commands objects.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's gui.
 */
class Gui implements Listener {

    Gui(NorroNorPlugin plugin, Store store, Items items, Commands commands) {
    }
}
