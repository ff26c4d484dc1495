// Stand-in for the host (Minecraft/NeoForge): a chest's block entity (the mod checks it with instanceof) with its 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity {
    /** Host: the chest's slots (not saved; the flat world's blocks are not saved either). */
    public final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
