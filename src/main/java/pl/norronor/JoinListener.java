/*
 * A Bukkit Listener whose constructor takes only the plugin instance.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's joinListener.
 */
class JoinListener implements Listener {

    JoinListener(NorroNorPlugin plugin) {
    }
}
