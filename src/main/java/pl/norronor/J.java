package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's joinListener.
 */
class J implements Listener {

    J(NorroNorPlugin plugin) {
    }
}
