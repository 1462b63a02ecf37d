// Stand-in for org.bukkit.Material of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit;

public enum Material {
    PURPLE_STAINED_GLASS_PANE,
    MAGENTA_STAINED_GLASS_PANE,
    PURPLE_STAINED_GLASS,
    MAGENTA_STAINED_GLASS
}
