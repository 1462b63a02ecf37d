// Stand-in for org.bukkit.event.inventory.InventoryDragEvent of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.event.inventory;

public class InventoryDragEvent {
}
