// Stand-in for the host (Minecraft/NeoForge): the parameters of a block ray cast.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Stub ray settings that ignore the entity and treat every fluid mode but NONE alike, unlike the
 * game's source-only and water modes.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Host: whether the ray stops at this block. */
    public boolean stopsAt(BlockState state) {
        if (state.isAir()) return false;
        boolean isFluid = state.is(net.minecraft.world.level.block.Blocks.WATER) || state.is(net.minecraft.world.level.block.Blocks.LAVA);
        if (isFluid) return fluid != Fluid.NONE;
        if (block == Block.COLLIDER) return state.blocksMotion();
        return !state.is(net.minecraft.world.level.block.Blocks.END_PORTAL);
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
