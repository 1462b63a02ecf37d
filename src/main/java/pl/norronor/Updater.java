/*
 * A Bukkit Listener whose constructor takes only the plugin instance.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's updater.
 */
class Updater implements Listener {

    Updater(NorroNorPlugin plugin) {
    }
}
