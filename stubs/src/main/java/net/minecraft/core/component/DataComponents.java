// Stand-in for the host (Minecraft/NeoForge): the item data component types the mod uses.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");

    private DataComponents() {}

    /**
     * Types get only a name here; the game builds each with its save and network codecs.
     */
    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + name, new DataComponentType<>(name));
    }
}
