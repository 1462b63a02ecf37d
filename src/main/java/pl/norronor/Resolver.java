/*
 * A Bukkit Listener built from the plugin; its resolve method throws UnsupportedOperationException
 * on every call.
 */
package pl.norronor;

import org.bukkit.event.Listener;

/**
 * The plugin's resolver.
 */
class Resolver implements Listener {

    Resolver(NorroNorPlugin plugin) {
    }

    int resolve(Object player) {
        throw new UnsupportedOperationException("behind hidden call sites");
    }
}
