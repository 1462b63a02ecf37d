// Stand-in for org.bukkit.inventory.ItemStack of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }
}
