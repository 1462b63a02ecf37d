package pl.norronor;

import java.util.function.ToIntFunction;

import org.bukkit.event.Listener;

/**
 * The plugin's ticker.
 */
class L implements Listener {

    L(NorroNorPlugin plugin, ToIntFunction<Object> resolver) {
    }
}
