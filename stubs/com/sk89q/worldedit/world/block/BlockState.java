// Stand-in for com.sk89q.worldedit.world.block.BlockState of WorldEdit's API: holds only what this plug-in names; a real server brings its own.
package com.sk89q.worldedit.world.block;

public class BlockState implements BlockStateHolder {
}
