/*
 * A Bukkit Listener whose constructor takes the plugin, store, inventories, handler, items, GUI
 * listener and sessions.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's events.
 */
class Events implements Listener {

    Events(NorroNorPlugin plugin, Store store, Inventories inventories, Handler handler, Items items, GuiListener guiListener, Sessions sessions) {
    }
}
