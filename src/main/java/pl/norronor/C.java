package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's gui.
 */
class C implements Listener {

    C(NorroNorPlugin plugin, D store, y items, e commands) {
    }
}
