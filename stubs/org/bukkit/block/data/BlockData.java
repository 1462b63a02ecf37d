// Stand-in for org.bukkit.block.data.BlockData of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.block.data;

public interface BlockData {
}
