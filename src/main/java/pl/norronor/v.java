package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's events.
 */
class v implements Listener {

    v(NorroNorPlugin plugin, D store, d inventories, h handler, y items, G guiListener, t sessions) {
    }
}
