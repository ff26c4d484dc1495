// Stand-in for the host (Minecraft/NeoForge): the vanilla items the mod and the console name (carrots are food; cobblestone is what stone drops).
package net.minecraft.world.item;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;

/**
 * Only these 33 items exist here, so byId and ItemStack.parseOptional turn any other vanilla id
 * into null or an empty stack, where the real registry knows every item.
 */
public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register(new Item("air", 64));
    public static final Item ENCHANTED_BOOK = register(new Item("enchanted_book", 1));
    public static final Item FIRE_CHARGE = register(new Item("fire_charge", 64));
    public static final Item LINGERING_POTION = register(new Item("lingering_potion", 1));
    /**
     * The netherite items here lack the fire resistance of the real ones.
     */
    public static final Item NETHERITE_AXE = register(new Item("netherite_axe", 1, 2031));
    public static final Item NETHERITE_INGOT = register(new Item("netherite_ingot", 64));
    public static final Item NETHERITE_SCRAP = register(new Item("netherite_scrap", 64));
    public static final Item DIAMOND_HELMET = register(new Item("diamond_helmet", 1, 363));
    public static final Item DIAMOND_CHESTPLATE = register(new Item("diamond_chestplate", 1, 528));
    public static final Item DIAMOND_LEGGINGS = register(new Item("diamond_leggings", 1, 495));
    public static final Item DIAMOND_BOOTS = register(new Item("diamond_boots", 1, 429));
    public static final Item GOLDEN_HELMET = register(new Item("golden_helmet", 1, 77));
    public static final Item GOLDEN_CHESTPLATE = register(new Item("golden_chestplate", 1, 112));
    public static final Item GOLDEN_LEGGINGS = register(new Item("golden_leggings", 1, 105));
    public static final Item GOLDEN_BOOTS = register(new Item("golden_boots", 1, 91));
    public static final Item BOW = register(new Item("bow", 1, 384));
    public static final Item CROSSBOW = register(new Item("crossbow", 1, 465));
    public static final Item CARROT = register(new Item("carrot", 64).food(new FoodProperties(3, 3.6F, false, 1.6F)));
    public static final Item GOLDEN_CARROT = register(new Item("golden_carrot", 64).food(new FoodProperties(6, 14.4F, false, 1.6F)));
    public static final Item COBBLESTONE = register(new Item("cobblestone", 64));
    public static final Item RAW_IRON = register(new Item("raw_iron", 64));
    public static final Item IRON_ORE = register(new Item("iron_ore", 64));
    public static final Item DEEPSLATE_IRON_ORE = register(new Item("deepslate_iron_ore", 64));
    public static final Item IRON_INGOT = register(new Item("iron_ingot", 64));
    public static final Item RAW_GOLD = register(new Item("raw_gold", 64));
    public static final Item GOLD_ORE = register(new Item("gold_ore", 64));
    public static final Item DEEPSLATE_GOLD_ORE = register(new Item("deepslate_gold_ore", 64));
    public static final Item GOLD_INGOT = register(new Item("gold_ingot", 64));
    public static final Item RAW_COPPER = register(new Item("raw_copper", 64));
    public static final Item COPPER_ORE = register(new Item("copper_ore", 64));
    public static final Item DEEPSLATE_COPPER_ORE = register(new Item("deepslate_copper_ore", 64));
    public static final Item COPPER_INGOT = register(new Item("copper_ingot", 64));
    public static final Item ANCIENT_DEBRIS = register(new Item("ancient_debris", 64));

    private static Item register(Item item) {
        BY_ID.put(item.id(), item);
        return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + item.id(), item);
    }

    /** Host: an item by id ("carrot" or "minecraft:carrot"), or null. */
    public static Item byId(String id) {
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }

    /** Host: every item, in registration order. */
    public static Collection<Item> all() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
