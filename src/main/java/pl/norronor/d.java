package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's inventories.
 */
class d implements Listener {

    d(NorroNorPlugin plugin, D store) {
    }
}
