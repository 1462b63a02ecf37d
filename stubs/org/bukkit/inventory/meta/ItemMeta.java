// Stand-in for org.bukkit.inventory.meta.ItemMeta of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.inventory.meta;

public interface ItemMeta {
}
