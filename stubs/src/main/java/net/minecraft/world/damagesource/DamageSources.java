// Stand-in for the host (Minecraft/NeoForge): the level's factory of damage sources by vanilla type.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();

    static {
        TYPES.put(DamageTypes.IN_FIRE, new DamageType("inFire", 0.1F));
        TYPES.put(DamageTypes.ON_FIRE, new DamageType("onFire", 0.0F));
        TYPES.put(DamageTypes.LAVA, new DamageType("lava", 0.1F));
        TYPES.put(DamageTypes.LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
        TYPES.put(DamageTypes.FALL, new DamageType("fall", 0.0F));
        TYPES.put(DamageTypes.FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        TYPES.put(DamageTypes.GENERIC, new DamageType("generic", 0.0F));
        TYPES.put(DamageTypes.GENERIC_KILL, new DamageType("genericKill", 0.0F));
        TYPES.put(DamageTypes.MAGIC, new DamageType("magic", 0.0F));
        TYPES.put(DamageTypes.INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        TYPES.put(DamageTypes.WITHER, new DamageType("wither", 0.0F));
        TYPES.put(DamageTypes.MOB_ATTACK, new DamageType("mob", 0.1F));
        TYPES.put(DamageTypes.MOB_PROJECTILE, new DamageType("mob", 0.1F));
        TYPES.put(DamageTypes.PLAYER_ATTACK, new DamageType("player", 0.1F));
        TYPES.put(DamageTypes.FIREBALL, new DamageType("fireball", 0.1F));
        TYPES.put(DamageTypes.UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1F));
        TYPES.put(DamageTypes.WITHER_SKULL, new DamageType("witherSkull", 0.1F));
        TYPES.put(DamageTypes.EXPLOSION, new DamageType("explosion", 0.1F));
        TYPES.put(DamageTypes.PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        TYPES.put(DamageTypes.SONIC_BOOM, new DamageType("sonic_boom", 0.0F));
        TYPES.put(DamageTypes.DRAGON_BREATH, new DamageType("dragonBreath", 0.0F));
        TYPES.put(DamageTypes.DROWN, new DamageType("drown", 0.0F));
        TYPES.put(DamageTypes.FREEZE, new DamageType("freeze", 0.0F));
        TYPES.put(DamageTypes.HOT_FLOOR, new DamageType("hotFloor", 0.1F));
        TYPES.put(DamageTypes.STARVE, new DamageType("starve", 0.0F));
        TYPES.put(DamageTypes.THORNS, new DamageType("thorns", 0.1F));
    }

    /**
     * registryAccess is ignored, and types come from the fixed TYPES map, where the game reads the
     * damage type registry.
     */
    public DamageSources(RegistryAccess registryAccess) {
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return source(key, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return source(key, entity, entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        // An unknown key gets a new type named after the key's path, where the game's holder
        // lookup throws for a key it lacks.
        DamageType type = TYPES.getOrDefault(key, new DamageType(key.location().getPath(), 0.0F));
        return new DamageSource(key, type, direct, causing);
    }

    /**
     * Each call builds a new source, where the game hands back one source made in its constructor
     * for each of these, so identity checks differ.
     */
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity thrower) { return source(DamageTypes.MOB_PROJECTILE, projectile, thrower); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource sonicBoom(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity); }

    public DamageSource fireball(Entity fireball, @Nullable Entity thrower) {
        return thrower == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball)
                : source(DamageTypes.FIREBALL, fireball, thrower);
    }

    public DamageSource witherSkull(Entity skull, Entity owner) {
        return source(DamageTypes.WITHER_SKULL, skull, owner);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
