// Stand-in for org.bukkit.plugin.java.JavaPlugin of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    public void onEnable() {
    }

    public void onDisable() {
    }
}
