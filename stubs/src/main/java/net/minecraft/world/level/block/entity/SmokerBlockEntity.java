// Stand-in for the host (Minecraft/NeoForge): a container block entity type the mod checks with instanceof.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlockEntity extends BlockEntity {
    public SmokerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
