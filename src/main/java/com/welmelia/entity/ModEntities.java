/*
 * Registers ten entity types through one deferred register under the "welmelia" namespace: four
 * MISC projectiles and six MONSTER mobs. Each holder pairs a registry path with a supplier that
 * builds the type from a constructor reference, hitbox size, tracking range and update interval.
 * Three of the mobs are also marked fire immune. The suppliers run only when the registry event
 * fires after register(eventBus) has attached ENTITIES to the mod bus, so the holders resolve to
 * real types only from then on. Other classes, such as ModEntityAttributes, read the holders
 * through get() in later events.
 */
package com.welmelia.entity;

import com.welmelia.WelmeliaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state. Loading the class creates the register and the ten holders, but no
 * EntityType object exists until the registry event runs each supplier.
 */
public class ModEntities {

    /**
     * Namespace must match WelmeliaMod.id(...) so the registered name and the builder id
     * agree.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "welmelia");

    /**
     * Tracking range counts chunks, so 64 asks for 64 * 16 = 1024 blocks, and the meteor's 128
     * doubles that. updateInterval is the tick gap between position updates: 10 for the four
     * projectiles and 3 for the six mobs. Sizes are width then height in blocks, so the supernova
     * takes a 2 by 2 box and the ghast 4 by 4. In each entry, the path given to register and the
     * path given to WelmeliaMod.id must be the same string, or the built type's id and its
     * registry name differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SupernovaProjectile>> SUPERNOVA_PROJECTILE =
            ENTITIES.register("supernova_projectile",
                    () -> EntityType.Builder.<SupernovaProjectile>of(SupernovaProjectile::new, MobCategory.MISC)
                            .sized(2.0f, 2.0f)  // Größere Hitbox für die riesige Supernova
                            .clientTrackingRange(64)
                            .updateInterval(10)
                            .build(WelmeliaMod.id("supernova_projectile").toString()));

    // Meteor-Projektil
    public static final DeferredHolder<EntityType<?>, EntityType<MeteorProjectile>> METEOR_PROJECTILE =
            ENTITIES.register("meteor_projectile",
                    () -> EntityType.Builder.<MeteorProjectile>of(MeteorProjectile::new, MobCategory.MISC)
                            .sized(2.0f, 2.0f)  // Größere Hitbox für den gewaltigen Meteor
                            .clientTrackingRange(128)  // Größere Reichweite da von oben kommend
                            .updateInterval(10)
                            .build(WelmeliaMod.id("meteor_projectile").toString()));

    // Fireball-Projektil für Feuerregen
    public static final DeferredHolder<EntityType<?>, EntityType<FireRainFireball>> FIRE_RAIN_FIREBALL =
            ENTITIES.register("fire_rain_fireball",
                    () -> EntityType.Builder.<FireRainFireball>of(FireRainFireball::new, MobCategory.MISC)
                            .sized(1.0f, 1.0f)  // Standard große Feuerball-Größe
                            .clientTrackingRange(64)
                            .updateInterval(10)
                            .build(WelmeliaMod.id("fire_rain_fireball").toString()));

    // Beschworene Breeze-Minion
    public static final DeferredHolder<EntityType<?>, EntityType<SummonedBreeze>> SUMMONED_BREEZE =
            ENTITIES.register("summoned_breeze",
                    () -> EntityType.Builder.<SummonedBreeze>of(SummonedBreeze::new, MobCategory.MONSTER)
                            .sized(0.6f, 1.77f)  // Größe von normalem Breeze
                            .clientTrackingRange(64)
                            .updateInterval(3)
                            .build(WelmeliaMod.id("summoned_breeze").toString()));

    // Beschworener Blaze
    public static final DeferredHolder<EntityType<?>, EntityType<SummonedBlaze>> SUMMONED_BLAZE =
            ENTITIES.register("summoned_blaze",
                    () -> EntityType.Builder.<SummonedBlaze>of(SummonedBlaze::new, MobCategory.MONSTER)
                            .sized(0.6f, 1.8f)  // Größe von normalem Blaze
                            .fireImmune()  // Immun gegen Feuer
                            .clientTrackingRange(64)
                            .updateInterval(3)
                            .build(WelmeliaMod.id("summoned_blaze").toString()));

    // Beschworener Ghast
    public static final DeferredHolder<EntityType<?>, EntityType<SummonedGhast>> SUMMONED_GHAST =
            ENTITIES.register("summoned_ghast",
                    () -> EntityType.Builder.<SummonedGhast>of(SummonedGhast::new, MobCategory.MONSTER)
                            .sized(4.0f, 4.0f)  // Größe von normalem Ghast
                            .fireImmune()  // Immun gegen Feuer
                            .clientTrackingRange(100)  // Größere Reichweite für fliegenden Ghast
                            .updateInterval(3)
                            .build(WelmeliaMod.id("summoned_ghast").toString()));

    // Beschworener Witherskelett
    public static final DeferredHolder<EntityType<?>, EntityType<SummonedWitherSkeleton>> SUMMONED_WITHER_SKELETON =
            ENTITIES.register("summoned_wither_skeleton",
                    () -> EntityType.Builder.<SummonedWitherSkeleton>of(SummonedWitherSkeleton::new, MobCategory.MONSTER)
                            .sized(0.7f, 2.4f)  // Größe von normalem Witherskelett (0.7 x 2.4)
                            .fireImmune()  // Immun gegen Feuer
                            .clientTrackingRange(64)
                            .updateInterval(3)
                            .build(WelmeliaMod.id("summoned_wither_skeleton").toString()));

    // Beschworener Enderman
    public static final DeferredHolder<EntityType<?>, EntityType<SummonedEnderman>> SUMMONED_ENDERMAN =
            ENTITIES.register("summoned_enderman",
                    () -> EntityType.Builder.<SummonedEnderman>of(SummonedEnderman::new, MobCategory.MONSTER)
                            .sized(0.6f, 2.9f)  // Größe von normalem Enderman
                            .clientTrackingRange(64)
                            .updateInterval(3)
                            .build(WelmeliaMod.id("summoned_enderman").toString()));

    // Todesschädel
    public static final DeferredHolder<EntityType<?>, EntityType<DeathElementalSkull>> DEATH_ELEMENTAL_SKULL =
            ENTITIES.register("death_elemental_skull",
                    () -> EntityType.Builder.<DeathElementalSkull>of(DeathElementalSkull::new, MobCategory.MISC)
                            .sized(0.3125f, 0.3125f)  // Kleine Hitbox für Schädel (5 Pixel * 0.0625)
                            .clientTrackingRange(64)
                            .updateInterval(10)
                            .build(WelmeliaMod.id("death_elemental_skull").toString()));

    // Todeselementar
    public static final DeferredHolder<EntityType<?>, EntityType<DeathElementalEntity>> DEATH_ELEMENTAL =
            ENTITIES.register("death_elemental",
                    () -> EntityType.Builder.<DeathElementalEntity>of(DeathElementalEntity::new, MobCategory.MONSTER)
                            .sized(0.9f, 2.4f)
                            .clientTrackingRange(80)
                            .updateInterval(3)
                            .build(WelmeliaMod.id("death_elemental").toString()));

    /**
     * Call once during mod setup with the mod event bus. Without it none of the suppliers run, and
     * get() on these holders fails because they stay unbound.
     */
    public static void register(IEventBus eventBus) {
        // A DeferredRegister refuses to be attached to an event bus a second time, so this method
        // must not be invoked twice.
        ENTITIES.register(eventBus);
    }
}
