// Stand-in for the host (Minecraft/NeoForge): enchantment levels on an item (the enchantments data component).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stub enchantment levels with no tooltip flag, whose lookups treat two holders with the same
 * registry key as one, where the game's ItemEnchantments looks a holder up in its map by the
 * holder itself and also keeps whether to show the tooltip.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    private static boolean same(Holder<Enchantment> a, Holder<Enchantment> b) {
        return a.equals(b) || a.unwrapKey().isPresent() && a.unwrapKey().equals(b.unwrapKey());
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : levels.entrySet()) {
            if (same(e.getKey(), enchantment)) return e.getValue();
        }
        return 0;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** Host: {levels: {id: level}}. */
    public CompoundTag save() {
        CompoundTag levelsTag = new CompoundTag();
        for (Map.Entry<Holder<Enchantment>, Integer> e : levels.entrySet()) {
            e.getKey().unwrapKey().ifPresent(k -> levelsTag.putInt(k.location().toString(), e.getValue()));
        }
        CompoundTag tag = new CompoundTag();
        tag.put("levels", levelsTag);
        return tag;
    }

    /** Host: reads save(); ids missing from the enchantment registry are dropped. */
    public static ItemEnchantments load(HolderLookup.Provider registries, CompoundTag tag) {
        Mutable m = new Mutable(EMPTY);
        CompoundTag levelsTag = tag.getCompound("levels");
        for (String id : levelsTag.getAllKeys()) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc == null) continue;
            registries.holder(ResourceKey.create(Registries.ENCHANTMENT, loc)).ifPresent(h -> m.set(h, levelsTag.getInt(id)));
        }
        return m.toImmutable();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && other.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();

        public Mutable(ItemEnchantments from) {
            levels.putAll(from.levels);
        }

        private Holder<Enchantment> existing(Holder<Enchantment> enchantment) {
            for (Holder<Enchantment> h : levels.keySet()) if (same(h, enchantment)) return h;
            return enchantment;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> key = existing(enchantment);
            if (level <= 0) levels.remove(key);
            else levels.put(key, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) set(enchantment, Math.max(getLevel(enchantment), level));
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.getOrDefault(existing(enchantment), 0);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(levels);
        }
    }
}
