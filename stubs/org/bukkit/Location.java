// Stand-in for org.bukkit.Location of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit;

public class Location {
}
