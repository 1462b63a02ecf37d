// Stand-in for org.bukkit.inventory.Inventory of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.inventory;

public interface Inventory {
}
