// Stand-in for the host (Minecraft/NeoForge): the vanilla effects the mod names, registered in the effect registry.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 3402751).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.speed"), 0.2F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 9154528).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.slowness"), -0.15F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SPEED = register("haste",
            new MobEffect(MobEffectCategory.BENEFICIAL, 14270531).addAttributeModifier(Attributes.ATTACK_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.haste"), 0.1F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength",
            new MobEffect(MobEffectCategory.BENEFICIAL, 16762624).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    ResourceLocation.withDefaultNamespace("effect.strength"), 3.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> JUMP = register("jump_boost",
            new MobEffect(MobEffectCategory.BENEFICIAL, 16646020));
    public static final Holder<MobEffect> CONFUSION = register("nausea",
            new MobEffect(MobEffectCategory.HARMFUL, 5578058));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 9520880));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 16750848));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility",
            new MobEffect(MobEffectCategory.BENEFICIAL, 16185078));
    public static final Holder<MobEffect> BLINDNESS = register("blindness",
            new MobEffect(MobEffectCategory.HARMFUL, 2039587));
    public static final Holder<MobEffect> HUNGER = register("hunger", new HungerEffect());
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new MobEffect(MobEffectCategory.HARMFUL, 4738376).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    ResourceLocation.withDefaultNamespace("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", new PeriodicDamageEffect(MobEffectCategory.HARMFUL, 8889187, 25, false));
    public static final Holder<MobEffect> WITHER = register("wither", new PeriodicDamageEffect(MobEffectCategory.HARMFUL, 7561558, 40, true));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new AbsorptionEffect());
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue",
            new MobEffect(MobEffectCategory.HARMFUL, 4866583).addAttributeModifier(Attributes.ATTACK_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.mining_fatigue"), -0.1F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new RegenerationEffect());
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision",
            new MobEffect(MobEffectCategory.BENEFICIAL, 12779366));
    public static final Holder<MobEffect> SATURATION = register("saturation", new SaturationEffect());
    public static final Holder<MobEffect> GLOWING = register("glowing",
            new MobEffect(MobEffectCategory.NEUTRAL, 9740385));
    public static final Holder<MobEffect> DARKNESS = register("darkness",
            new MobEffect(MobEffectCategory.HARMFUL, 2696993));
    public static final Holder<MobEffect> LEVITATION = register("levitation",
            new MobEffect(MobEffectCategory.HARMFUL, 13565951));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling",
            new MobEffect(MobEffectCategory.BENEFICIAL, 15978425));

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        effect.descriptionId = "effect.minecraft." + name;
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }

    /** Poison (never below 1 health, magic damage) and wither: one damage every (interval >> amplifier) ticks. */
    static class PeriodicDamageEffect extends MobEffect {
        private final int interval;
        private final boolean wither;

        PeriodicDamageEffect(MobEffectCategory category, int color, int interval, boolean wither) {
            super(category, color);
            this.interval = interval;
            this.wither = wither;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (wither) {
                entity.hurt(entity.damageSources().wither(), 1.0F);
            } else if (entity.getHealth() > 1.0F) {
                entity.hurt(entity.damageSources().magic(), 1.0F);
            }
            return true;
        }
    }

    /** Regeneration: heals 1 every (50 >> amplifier) ticks. */
    static class RegenerationEffect extends MobEffect {
        RegenerationEffect() {
            super(MobEffectCategory.BENEFICIAL, 13458603);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int i = 50 >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
            return true;
        }
    }

    /** Saturation: feeds a player (amplifier + 1) food and saturation every tick. */
    static class SaturationEffect extends MobEffect {
        SaturationEffect() {
            super(MobEffectCategory.BENEFICIAL, 16262179);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (!entity.level().isClientSide && entity instanceof net.minecraft.world.entity.player.Player player) {
                player.getFoodData().eat(amplifier + 1, 1.0F);
            }
            return true;
        }
    }

    /** Hunger: exhausts a player by 0.005 per level every tick. */
    static class HungerEffect extends MobEffect {
        HungerEffect() {
            super(MobEffectCategory.HARMFUL, 5797459);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (!entity.level().isClientSide && entity instanceof net.minecraft.world.entity.player.Player player) {
                // Exhaustion goes straight to FoodData, so a player with invulnerable abilities
                // still gets hungry; Minecraft goes through causeFoodExhaustion, which skips such
                // players.
                player.getFoodData().addExhaustion(0.005F * (amplifier + 1));
            }
            return true;
        }
    }

    /** Absorption: extra hearts of 4 per level, raised when the effect starts and capped by MAX_ABSORPTION. */
    static class AbsorptionEffect extends MobEffect {
        AbsorptionEffect() {
            super(MobEffectCategory.BENEFICIAL, 2445989);
            addAttributeModifier(Attributes.MAX_ABSORPTION, ResourceLocation.withDefaultNamespace("effect.absorption"), 4.0,
                    AttributeModifier.Operation.ADD_VALUE);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Ends the effect once absorption is used up, on the client too; Minecraft keeps it
            // running on the client regardless.
            return entity.getAbsorptionAmount() > 0.0F;
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4 * (1 + amplifier)));
        }
    }
}
