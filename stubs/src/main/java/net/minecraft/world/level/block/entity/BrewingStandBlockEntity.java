// Stand-in for the host (Minecraft/NeoForge): a container block entity type the mod checks with instanceof.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BlockEntity {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
