// Stand-in for the host (Minecraft/NeoForge): attribute suppliers per entity type (vanilla ones plus those the host collects from the mod's events).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Suppliers are registered for only a few entity types, where Minecraft's table covers every
 * living entity type; the map here can also be changed through put and the map getSuppliers
 * returns, whereas Minecraft builds its map once as an immutable map.
 */
public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.BLAZE, Blaze.createAttributes().build());
        SUPPLIERS.put(EntityType.BREEZE, Breeze.createAttributes().build());
        SUPPLIERS.put(EntityType.ENDERMAN, EnderMan.createAttributes().build());
        SUPPLIERS.put(EntityType.GHAST, Ghast.createAttributes().build());
        SUPPLIERS.put(EntityType.GIANT, Giant.createAttributes().build());
        SUPPLIERS.put(EntityType.PHANTOM, Monster.createMonsterAttributes().build());
        SUPPLIERS.put(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER_SKELETON, AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.RABBIT, Rabbit.createAttributes().build());
        SUPPLIERS.put(EntityType.WOLF, Wolf.createAttributes().build());
        SUPPLIERS.put(EntityType.FOX, Fox.createAttributes().build());
        SUPPLIERS.put(EntityType.CAT, Cat.createAttributes().build());
        SUPPLIERS.put(EntityType.CREEPER, Creeper.createAttributes().build());
        SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        return supplier != null ? supplier : Mob.createMobAttributes().build();
    }

    /** Host: the suppliers the host hands to EntityAttributeCreation/ModificationEvent. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getSuppliers() {
        return SUPPLIERS;
    }

    /** Host: stores a supplier collected from EntityAttributeCreationEvent (or rebuilt after the modification event). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
