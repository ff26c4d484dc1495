// Stand-in for the host (Minecraft/NeoForge): a block type of the flat world (id, hardness, blast resistance, collision), its use and its drops (BlockDropsEvent).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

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

    /** Host: a right click on the block with nothing else happening first (containers open); true when it did something. */
    public boolean use(BlockState state, Level level, BlockPos pos, Player player) {
        return false;
    }

    /** Plain loot: ores their raw metal, stone cobblestone, else the item of the same id if there is one. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity entity, ItemStack tool) {
        // Drops follow the id alone and the tool and entity are ignored, unlike vanilla, whose
        // loot tables use them (silk touch, fortune).
        String id = state.getBlock().id();
        if (id.endsWith("_ore")) id = "raw_" + id.replace("deepslate_", "").replace("_ore", "");
        else if (id.equals("stone")) id = "cobblestone";
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        return BuiltInRegistries.ITEM.containsKey(key) && !state.isAir() ? List.of(new ItemStack(BuiltInRegistries.ITEM.get(key))) : List.of();
    }

    /** The drops as item entities at the block, through BlockDropsEvent; the breaking player gets the event's experience directly (no orbs). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) {
            // Items spawn exactly at the block centre, without the random offset vanilla adds.
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        BlockDropsEvent event = new BlockDropsEvent(serverLevel, pos, state, drops, entity, tool);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (ItemEntity drop : event.getDrops()) level.addFreshEntity(drop);
        if (event.getDroppedExperience() > 0 && entity instanceof Player player) player.giveExperiencePoints(event.getDroppedExperience());
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
