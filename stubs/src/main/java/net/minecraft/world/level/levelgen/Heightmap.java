// Stand-in for the host (Minecraft/NeoForge): heightmap kinds for Level.getHeight.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Host: whether this block counts as the surface for this kind. */
        public boolean isOpaque(BlockState state) {
            if (state.isAir()) return false;
            return this == WORLD_SURFACE || state.blocksMotion()
                    || (this == MOTION_BLOCKING || this == MOTION_BLOCKING_NO_LEAVES) && !state.getBlock().hasCollision()
                       && (state.is(net.minecraft.world.level.block.Blocks.WATER) || state.is(net.minecraft.world.level.block.Blocks.LAVA));
        }
    }
}
