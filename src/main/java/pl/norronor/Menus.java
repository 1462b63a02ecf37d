/*
 * A Bukkit Listener built from the plugin and six other collaborators, with an open method taking
 * a player and a page.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's menus.
 */
class Menus implements Listener {

    Menus(NorroNorPlugin plugin, Store store, Inventories inventories, Items items, Gui gui, Commands commands, Sessions sessions) {
    }

    /**
     * Both parameters are plain Object, and every call throws UnsupportedOperationException.
     */
    void open(Object player, Object page) {
        throw new UnsupportedOperationException("behind hidden call sites");
    }
}
