package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's updater.
 */
class N implements Listener {

    N(NorroNorPlugin plugin) {
    }
}
