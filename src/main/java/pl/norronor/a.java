package pl.norronor;

import java.util.function.ToIntFunction;

import org.bukkit.event.Listener;

/**
 * The plugin's tracker.
 */
class a implements Listener {

    a(NorroNorPlugin plugin, ToIntFunction<Object> resolver) {
    }
}
