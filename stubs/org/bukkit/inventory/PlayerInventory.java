// Stand-in for org.bukkit.inventory.PlayerInventory of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
