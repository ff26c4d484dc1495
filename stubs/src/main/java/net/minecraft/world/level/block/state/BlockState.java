// Stand-in for the host (Minecraft/NeoForge): an immutable block + property values, compared by value.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    /** The part of the block one tick of mining breaks (1 = at once); every block counts as mined with the right tool. */
    public float getDestroyProgress(net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        return hardness < 0 ? 0.0F : player.getDigSpeed(this, pos) / hardness / 30.0F;
    }

    /** Solid for placement checks: here, the blocks entities collide with. */
    public boolean isSolid() {
        return block.hasCollision();
    }

    /** Whether entities collide with it (ground to stand on). */
    public boolean blocksMotion() {
        return block.hasCollision();
    }

    /**
     * Any property is accepted and a new state is built. Vanilla throws for a property the block
     * lacks and returns shared instances.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    @Override
    public String toString() {
        return "minecraft:" + block.id() + (values.isEmpty() ? "" : values.toString());
    }
}
