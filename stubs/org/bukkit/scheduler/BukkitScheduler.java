// Stand-in for org.bukkit.scheduler.BukkitScheduler of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.scheduler;

public interface BukkitScheduler {
}
