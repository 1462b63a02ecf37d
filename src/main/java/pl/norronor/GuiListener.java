/*
 * A Bukkit Listener built from the plugin and items, with a nested Session class.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's guiListener.
 */
class GuiListener implements Listener {

    GuiListener(NorroNorPlugin plugin, Items items) {
    }

    static class Session {
    }
}
