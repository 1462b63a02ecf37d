/*
 * A Bukkit Listener built from the plugin and a function mapping objects to int values.
 */
package pl.norronor;

import java.util.function.ToIntFunction;

import org.bukkit.event.Listener;

/**
 * The plugin's tracker.
 */
class Tracker implements Listener {

    Tracker(NorroNorPlugin plugin, ToIntFunction<Object> resolver) {
    }
}
