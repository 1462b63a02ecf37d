// Stand-in for com.sk89q.worldedit.math.BlockVector3 of WorldEdit's API: holds only what this plug-in names; a real server brings its own.
package com.sk89q.worldedit.math;

public class BlockVector3 {
}
