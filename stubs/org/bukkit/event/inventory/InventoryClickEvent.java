// Stand-in for org.bukkit.event.inventory.InventoryClickEvent of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.event.inventory;

public class InventoryClickEvent {
}
