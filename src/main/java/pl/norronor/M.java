package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's metrics.
 */
class M implements Listener {

    M(NorroNorPlugin plugin) {
    }
}
