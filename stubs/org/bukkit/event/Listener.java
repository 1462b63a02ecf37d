// Stand-in for org.bukkit.event.Listener of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.event;

public interface Listener {
}
