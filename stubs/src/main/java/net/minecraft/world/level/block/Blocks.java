// Stand-in for the host (Minecraft/NeoForge): the vanilla blocks the mod and the console name; chests open their menus.
package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registers each block in BuiltInRegistries.BLOCK and also in its own ordered id map behind all(),
 * which the game's Blocks class does not have; the chest and ender chest are plain Block
 * subclasses here, not the game's own chest block classes.
 */
public class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = register(new Block("air", 0.0F, 0.0F, false));
    public static final Block STONE = register(new Block("stone", 1.5F, 6.0F, true));
    public static final Block BEDROCK = register(new Block("bedrock", -1.0F, 3600000.0F, true));
    public static final Block BONE_BLOCK = register(new Block("bone_block", 2.0F, 2.0F, true));
    public static final Block OBSIDIAN = register(new Block("obsidian", 50.0F, 1200.0F, true));
    public static final Block CRYING_OBSIDIAN = register(new Block("crying_obsidian", 50.0F, 1200.0F, true));
    public static final Block END_PORTAL = register(new Block("end_portal", -1.0F, 3600000.0F, false));
    public static final Block END_PORTAL_FRAME = register(new Block("end_portal_frame", -1.0F, 3600000.0F, true));
    public static final Block FIRE = register(new Block("fire", 0.0F, 0.0F, false));
    public static final Block WATER = register(new Block("water", 100.0F, 100.0F, false));
    public static final Block LAVA = register(new Block("lava", 100.0F, 100.0F, false));
    public static final Block MAGMA_BLOCK = register(new Block("magma_block", 0.5F, 0.5F, true));
    public static final Block NETHERRACK = register(new Block("netherrack", 0.4F, 0.4F, true));
    public static final Block POINTED_DRIPSTONE = register(new PointedDripstoneBlock("pointed_dripstone"));
    public static final Block WITHER_SKELETON_SKULL = register(new Block("wither_skeleton_skull", 1.0F, 1.0F, true));
    public static final Block SNOW = register(new Block("snow", 0.1F, 0.1F, false));
    public static final Block SNOW_BLOCK = register(new Block("snow_block", 0.2F, 0.2F, true));
    public static final Block LIGHT = register(new Block("light", -1.0F, 3600000.8F, false));
    public static final Block ICE = register(new Block("ice", 0.5F, 0.5F, true));
    public static final Block PACKED_ICE = register(new Block("packed_ice", 0.5F, 0.5F, true));
    public static final Block BLUE_ICE = register(new Block("blue_ice", 2.8F, 2.8F, true));
    public static final Block FROSTED_ICE = register(new Block("frosted_ice", 0.5F, 0.5F, true));
    public static final Block POWDER_SNOW = register(new Block("powder_snow", 0.25F, 0.25F, false));
    public static final Block ANCIENT_DEBRIS = register(new Block("ancient_debris", 30.0F, 1200.0F, true));
    public static final Block IRON_ORE = register(new Block("iron_ore", 3.0F, 3.0F, true));
    public static final Block GOLD_ORE = register(new Block("gold_ore", 3.0F, 3.0F, true));
    public static final Block COPPER_ORE = register(new Block("copper_ore", 3.0F, 3.0F, true));
    public static final Block CHEST = register(new Block("chest", 2.5F, 2.5F, true) {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ChestBlockEntity(pos, state);
        }

        @Override
        public boolean use(BlockState state, Level level, BlockPos pos, Player player) {
            if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                // This stub titles the menu with the literal "Chest", where the game uses the
                // translatable "container.chest"; it also opens the chest even when a solid block
                // sits above it, which the game does not allow.
                player.openMenu(new SimpleMenuProvider((id, inventory, p) -> ChestMenu.threeRows(id, inventory, chest.items),
                        Component.literal("Chest")));
            }
            return true;
        }
    });
    public static final Block ENDER_CHEST = register(new Block("ender_chest", 22.5F, 600.0F, true) {
        @Override
        public boolean use(BlockState state, Level level, BlockPos pos, Player player) {
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> ChestMenu.threeRows(id, inventory, p.getEnderChestInventory()),
                    Component.translatable("container.enderchest")));
            return true;
        }
    });

    private static Block register(Block block) {
        BY_ID.put(block.id(), block);
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + block.id(), block);
    }

    /** Host: every block, in registration order. */
    public static Collection<Block> all() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
