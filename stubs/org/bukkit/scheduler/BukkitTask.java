// Stand-in for org.bukkit.scheduler.BukkitTask of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.scheduler;

public interface BukkitTask {
}
