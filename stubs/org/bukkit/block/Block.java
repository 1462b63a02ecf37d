// Stand-in for org.bukkit.block.Block of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.block;

public interface Block {
}
