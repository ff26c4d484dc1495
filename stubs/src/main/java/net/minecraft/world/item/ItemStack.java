// Stand-in for the host (Minecraft/NeoForge): an item with a count and data components; saved to NBT with its enchantments.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    /**
     * Damage lives in this field rather than in the minecraft:damage component of the real stack,
     * so the component map never holds it.
     */
    private int damage;
    /**
     * Holds only components set on this stack plus the item's FOOD; a real stack also sees all of
     * its item's default components, so get and has miss those defaults here.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
        if (this.item.foodProperties() != null) components.put(DataComponents.FOOD, this.item.foodProperties());
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(count);
        return copy;
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack part = copyWithCount(n);
        shrink(n);
        return part;
    }

    public int getMaxDamage() {
        return item.defaultMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getEnchantments().getLevel(enchantment);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage && a.components.equals(b.components);
    }

    public Component getHoverName() {
        // A real stack shows a custom name first; this always gives the item's translated name.
        return item.getDescription();
    }

    /** {id, count, components: {minecraft:damage, minecraft:enchantments / minecraft:stored_enchantments: {levels: {id: level}}}}. */
    public Tag save(HolderLookup.Provider registries) {
        // Only damage and the two enchantment lists are written, so other components are lost; the
        // real save writes every changed component and throws for an empty stack, which here saves
        // as minecraft:air with count 0.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "minecraft:" + item.id());
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        if (damage > 0) comps.putInt("minecraft:damage", damage);
        ItemEnchantments ench = get(DataComponents.ENCHANTMENTS);
        if (ench != null && !ench.isEmpty()) comps.put("minecraft:enchantments", ench.save());
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null && !stored.isEmpty()) comps.put("minecraft:stored_enchantments", stored.save());
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        Item item = Items.byId(tag.getString("id"));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag comps = tag.getCompound("components");
        stack.setDamageValue(comps.getInt("minecraft:damage"));
        if (comps.contains("minecraft:enchantments")) {
            stack.set(DataComponents.ENCHANTMENTS, ItemEnchantments.load(registries, comps.getCompound("minecraft:enchantments")));
        }
        if (comps.contains("minecraft:stored_enchantments")) {
            stack.set(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.load(registries, comps.getCompound("minecraft:stored_enchantments")));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
