// Stand-in for the host (Minecraft/NeoForge): the attributes and base values an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> instances;

    AttributeSupplier(Map<Holder<Attribute>, Double> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = instances.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return value;
    }

    /** A fresh instance with the supplier's base value, or null when the type lacks the attribute. */
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double value = instances.get(attribute);
        if (value == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(value);
        return instance;
    }

    public Iterable<Holder<Attribute>> attributes() {
        return instances.keySet();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> builder = new LinkedHashMap<>();

        public Builder() {
        }

        /** NeoForge: a builder starting with the given supplier's entries. */
        public Builder(AttributeSupplier copy) {
            builder.putAll(copy.instances);
        }

        /**
         * Adding after build() works here; Minecraft's builder throws once built.
         */
        public Builder add(Holder<Attribute> attribute) {
            builder.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            builder.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(builder);
        }
    }
}
