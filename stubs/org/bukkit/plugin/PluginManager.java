// Stand-in for org.bukkit.plugin.PluginManager of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.plugin;

public interface PluginManager {
}
