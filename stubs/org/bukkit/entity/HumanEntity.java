// Stand-in for org.bukkit.entity.HumanEntity of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.entity;

public interface HumanEntity {
}
