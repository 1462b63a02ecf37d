package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's guiListener.
 */
class G implements Listener {

    G(NorroNorPlugin plugin, y items) {
    }

    static class Session {
    }
}
