// Stand-in for the host (Minecraft/NeoForge): fired on the mod bus to add attributes to existing entity types.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> existing;
    private final Map<EntityType<? extends LivingEntity>, Map<Holder<Attribute>, Double>> added = new LinkedHashMap<>();

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> existing) {
        this.existing = existing;
    }

    /**
     * There is no add without a value; NeoForge also offers one that uses the attribute's default.
     */
    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute, double value) {
        added.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, value);
    }

    public boolean has(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        AttributeSupplier supplier = existing.get(entityType);
        if (supplier != null && supplier.hasAttribute(attribute)) {
            return true;
        }
        Map<Holder<Attribute>, Double> extra = added.get(entityType);
        return extra != null && extra.containsKey(attribute);
    }

    /** Host: the attributes listeners added, per entity type. */
    public Map<EntityType<? extends LivingEntity>, Map<Holder<Attribute>, Double>> getAdded() {
        return added;
    }
}
