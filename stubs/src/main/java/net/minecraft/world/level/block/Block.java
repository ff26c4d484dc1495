// Stand-in for the host (Minecraft/NeoForge): a block type of the flat world (id, hardness, blast resistance, collision).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final float destroySpeed;
    private final float explosionResistance;
    private final boolean collides;
    private BlockState defaultState;

    public Block(String id, float destroySpeed, float explosionResistance, boolean collides) {
        this.id = id;
        this.destroySpeed = destroySpeed;
        this.explosionResistance = explosionResistance;
        this.collides = collides;
        this.defaultState = new BlockState(this, java.util.Map.of());
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Host: the block's id without namespace, e.g. "stone". */
    public String id() {
        return id;
    }

    public String getDescriptionId() {
        return "block.minecraft." + id;
    }

    public float defaultDestroyTime() {
        return destroySpeed;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** Host: whether entities collide with it and COLLIDER ray casts stop at it. */
    public boolean hasCollision() {
        return collides;
    }

    /** Host: whether a block entity goes with it (containers). */
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
