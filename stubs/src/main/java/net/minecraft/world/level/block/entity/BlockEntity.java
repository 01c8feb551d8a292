// Stand-in for Minecraft's BlockEntity (the host's, not the mod's): extra data some blocks keep; none of the blocks here keep any.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
