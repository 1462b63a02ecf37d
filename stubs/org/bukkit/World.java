// Stand-in for org.bukkit.World of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit;

public interface World {
}
