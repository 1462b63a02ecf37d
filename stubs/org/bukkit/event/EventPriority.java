// Stand-in for org.bukkit.event.EventPriority of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.event;

public enum EventPriority {
    MONITOR
}
