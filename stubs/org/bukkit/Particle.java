// Stand-in for org.bukkit.Particle of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit;

public enum Particle {
    CLOUD
}
