// Stand-in for the host (Minecraft/NeoForge): an item type (id, stack size, food); using food eats it.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final String id;
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private FoodProperties food;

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

    /** Host: makes the item food (the FOOD component of its new stacks), as Item.Properties.food does. */
    public Item food(FoodProperties food) {
        this.food = food;
        return this;
    }

    @Nullable
    public FoodProperties foodProperties() {
        return food;
    }

    /** Right-click with the item: food starts being eaten when the player can eat. Host: true when the use began. */
    public boolean use(Level level, Player player, InteractionHand hand) {
        FoodProperties f = player.getItemInHand(hand).get(DataComponents.FOOD);
        if (f == null || !player.canEat(f.canAlwaysEat())) return false;
        player.startUsingItem(hand);
        return true;
    }

    /**
     * Rounds and gives at least 1 tick; Minecraft truncates eatSeconds * 20, so 1.6 s is 32 ticks
     * in both.
     */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties f = stack.get(DataComponents.FOOD);
        return f == null ? 0 : Math.max(1, Math.round(f.eatSeconds() * 20));
    }

    /** The use ran its time: food fills the player's food bar and one is eaten (not in creative). */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties f = stack.get(DataComponents.FOOD);
        if (f != null) {
            boolean creative = entity instanceof Player p && p.isCreative();
            // Fills food only; Minecraft's eating also applies food effects.
            if (entity instanceof Player p) p.getFoodData().eat(f);
            if (!creative) stack.shrink(1);
        }
        return stack;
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
