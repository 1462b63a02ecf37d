/*
 * Bukkit listener whose constructor takes the plugin and store but keeps neither.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's commands.
 */
class Commands implements Listener {

    Commands(NorroNorPlugin plugin, Store store) {
    }
}
