// Stand-in for the host (Minecraft/NeoForge): an entity's attribute instances, created from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = supplier.createInstance(attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute) || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : supplier.getBaseValue(attribute);
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) list.add(instance.save());
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            String id = tag.getString("id");
            // Minecraft looks up the saved id in the attribute registry and logs a warning for
            // unknown ids; here only the supplier's attributes are matched, and other ids are
            // skipped silently.
            for (Holder<Attribute> attribute : supplier.attributes()) {
                if (attribute.getRegisteredName().equals(id)) {
                    AttributeInstance instance = getInstance(attribute);
                    instance.removeModifiers();
                    instance.load(tag);
                }
            }
        }
    }

}
