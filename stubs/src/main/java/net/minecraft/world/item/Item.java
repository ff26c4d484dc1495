// Stand-in for the host (Minecraft/NeoForge): an item type (id and stack size).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String id;
    private final int maxStackSize;
    private final int maxDamage;

    public Item(String id, int maxStackSize) {
        this(id, maxStackSize, 0);
    }

    /** Host: a damageable item (tools, armor) when maxDamage > 0; those stack to 1. */
    public Item(String id, int maxStackSize, int maxDamage) {
        this.id = id;
        this.maxStackSize = maxDamage > 0 ? 1 : maxStackSize;
        this.maxDamage = maxDamage;
    }

    /** Host: the durability of a new stack, 0 when it does not wear. */
    public int defaultMaxDamage() {
        return maxDamage;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Host: the item's id without namespace, e.g. "netherite_axe". */
    public String id() {
        return id;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return "item.minecraft." + id;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
