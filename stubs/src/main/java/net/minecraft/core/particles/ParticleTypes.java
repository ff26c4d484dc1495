// Stand-in for the host (Minecraft/NeoForge): the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType EXPLOSION = register("explosion", true);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType SOUL = register("soul", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType POOF = register("poof", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", true);
    public static final SimpleParticleType SONIC_BOOM = register("sonic_boom", true);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", false);
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", false);
    public static final SimpleParticleType WHITE_ASH = register("white_ash", false);
    public static final SimpleParticleType SMALL_FLAME = register("small_flame", false);
    public static final SimpleParticleType SCULK_CHARGE_POP = register("sculk_charge_pop", false);
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", false);
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", true);

    private ParticleTypes() {}

    /**
     * The flag reaches the stub ParticleType constructor, which discards it; the game's type keeps
     * it and returns it from getOverrideLimiter.
     */
    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:" + name, new SimpleParticleType(overrideLimiter));
    }
}
