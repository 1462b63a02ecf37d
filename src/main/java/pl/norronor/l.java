package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's menus.
 */
class l implements Listener {

    l(NorroNorPlugin plugin, D store, d inventories, y items, C gui, e commands, t sessions) {
    }

    void open(Object player, Object page) {
        throw new UnsupportedOperationException("behind hidden call sites");
    }
}
