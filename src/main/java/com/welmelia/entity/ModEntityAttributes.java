/*
 * Fills in attributes on the mod event bus in two steps. The creation event gives the six summoned
 * and elemental mob types their base attribute maps. Each map is built from a vanilla mob's
 * attribute builder or from DeathElementalEntity's own, and a living type without such an entry
 * cannot be spawned. The modification event then adds movement efficiency to players.
 */
package com.welmelia.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

/**
 * Event-Handler für Entity-Attributes.
 */
@EventBusSubscriber(modid = "welmelia", bus = EventBusSubscriber.Bus.MOD)
public class ModEntityAttributes {

    @SubscribeEvent
    public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // Registriere Attributes für alle Minion-Entities
        event.put(ModEntities.SUMMONED_BREEZE.get(), Breeze.createAttributes().build());
        event.put(ModEntities.SUMMONED_BLAZE.get(), Blaze.createAttributes().build());
        event.put(ModEntities.SUMMONED_GHAST.get(), Ghast.createAttributes().build());
        // The wither skeleton type reuses the shared AbstractSkeleton set rather than a builder of
        // its own.
        event.put(ModEntities.SUMMONED_WITHER_SKELETON.get(), AbstractSkeleton.createAttributes().build());
        event.put(ModEntities.SUMMONED_ENDERMAN.get(), EnderMan.createAttributes().build());

        // Registriere Attributes für Todeselementar
        event.put(ModEntities.DEATH_ELEMENTAL.get(), DeathElementalEntity.createAttributes().build());
    }

    @SubscribeEvent
    public static void modifyEntityAttributes(EntityAttributeModificationEvent event) {
        // Füge das Bewegungseffizienz-Attribut zu Spielern hinzu, falls es fehlt
        if (!event.has(EntityType.PLAYER, Attributes.MOVEMENT_EFFICIENCY)) {
            // The has check leaves an existing player entry untouched; when the attribute is
            // missing, it is added with base value 0.0.
            event.add(EntityType.PLAYER, Attributes.MOVEMENT_EFFICIENCY, 0.0);
        }
    }
}
