package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's commands.
 */
class e implements Listener {

    e(NorroNorPlugin plugin, D store) {
    }
}
