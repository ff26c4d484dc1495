/*
 * Runs the server side of a request that fires the Time Dragon's first ability; the request
 * carries no data. handle defers its work to the main thread and acts only for a ServerPlayer
 * whose class is TIME_DRAGON. It then checks the unlock game rule and compares the level's game
 * time with the stored cooldown end. On success it buffs the caster, slows living entities within
 * a sphere around them, and may report how many were hit. It then stores a new absolute cooldown
 * end and sends every cooldown to the client in a SyncCooldownPacket.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server packet to use Time Dragon's Ability 1.
 * Ability 1: Grant Slow Falling and Resistance II for 20 seconds, apply Slowness II to nearby entities.
 */
public record UseTimeDragonAbility1Packet() implements CustomPacketPayload {
    
    public static final Type<UseTimeDragonAbility1Packet> TYPE = 
        new Type<>(WelmeliaMod.id("use_time_dragon_ability1"));
    
    /**
     * StreamCodec.unit writes no bytes and decodes to this one instance, which is enough because
     * the record has no components; only TYPE identifies the message.
     */
    public static final StreamCodec<FriendlyByteBuf, UseTimeDragonAbility1Packet> STREAM_CODEC = 
        StreamCodec.unit(new UseTimeDragonAbility1Packet());
    
    private static final int EFFECT_DURATION_TICKS = 400; // 20 seconds
    private static final int RESISTANCE_AMPLIFIER = 1; // Resistance II
    /**
     * This is the unscaled value of 520 ticks; the ABILITY_COOLDOWN_PERCENT rule scales it further
     * down.
     */
    private static final long BASE_COOLDOWN_TICKS = 26 * 20L; // 26 seconds
    private static final int SLOWNESS_DURATION_TICKS = 320; // 16 seconds for slowed enemies
    private static final int SLOWNESS_AMPLIFIER = 1; // Slowness II
    /**
     * The radius is used twice: as half the side of the search cube, and as the true distance
     * limit applied after the search.
     */
    private static final double SLOWNESS_RADIUS = 22.0;
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseTimeDragonAbility1Packet packet, IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread, so player data, effects and the
        // level change in step with the game tick.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Any player that is not a ServerPlayer, or whose class is not TIME_DRAGON, gets no
            // effect and no message.
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON) {
                    boolean requireAdvancements = player.level().getGameRules()
                        .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    
                    // The locked message is sent whatever SHOW_CLASS_NOTIFICATIONS says, and
                    // returning here leaves the cooldown untouched.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete advancement to unlock."));
                        return;
                    }
                    
                    long currentTime = player.level().getGameTime();
                    // The stored value is the absolute game-time tick at which the ability becomes
                    // usable again, not a count of remaining ticks.
                    long cooldownEnd = cap.getAbilityCooldown();
                    
                    // A request made during the cooldown does nothing and sends no message.
                    // Example: with cooldownEnd at 1520, a request at tick 1519 is ignored and one
                    // at tick 1520 goes ahead.
                    if (currentTime >= cooldownEnd) {
                        // Grant Slow Falling (1 level)
                        player.addEffect(new MobEffectInstance(
                            MobEffects.SLOW_FALLING,
                            EFFECT_DURATION_TICKS,
                            0, // Level 1
                            false,
                            true
                        ));
                        
                        // Grant Resistance II
                        player.addEffect(new MobEffectInstance(
                            MobEffects.DAMAGE_RESISTANCE,
                            EFFECT_DURATION_TICKS,
                            RESISTANCE_AMPLIFIER, // Level 2
                            false,
                            true
                        ));
                        
                        // Apply Slowness II to nearby living entities within the radius
                        AABB areaOfEffect = new AABB(
                            player.getX() - SLOWNESS_RADIUS,
                            player.getY() - SLOWNESS_RADIUS,
                            player.getZ() - SLOWNESS_RADIUS,
                            player.getX() + SLOWNESS_RADIUS,
                            player.getY() + SLOWNESS_RADIUS,
                            player.getZ() + SLOWNESS_RADIUS
                        );
                        // The predicate leaves out the caster and dead entities, so neither is
                        // slowed or counted.
                        List<LivingEntity> entities = player.level().getEntitiesOfClass(
                            LivingEntity.class,
                            areaOfEffect,
                            e -> e != player && e.isAlive()
                        );
                        int affectedCount = 0;
                        for (LivingEntity entity : entities) {
                            // The cube's corners lie about 38 blocks away, so this check trims the
                            // cube to a sphere around the caster. Example: an entity 15 east and
                            // 15 up is about 21.2 away and is slowed, while one 20 east and 20 up
                            // is about 28.3 away and is skipped.
                            if (entity.distanceTo(player) <= SLOWNESS_RADIUS) {
                                entity.addEffect(new MobEffectInstance(
                                    MobEffects.MOVEMENT_SLOWDOWN,
                                    SLOWNESS_DURATION_TICKS,
                                    SLOWNESS_AMPLIFIER,
                                    false,
                                    true
                                ));
                                // Only entities inside the sphere are counted, so the reported
                                // number matches the sphere rather than the cube.
                                affectedCount++;
                            }
                        }
                        
                        boolean showNotifications = player.level().getGameRules()
                            .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        // This rule gates only the report; the effects and the cooldown apply
                        // either way.
                        if (showNotifications) {
                            player.sendSystemMessage(Component.literal("§e[SLOW TIME]§r §fGranted §bSlow Falling§f and §9Resistance II§f for 20 seconds! Applied §7Slowness II§f to " + affectedCount + " entities."));
                        }
                        
                        // Apply cooldown reduction
                        int cooldownPercent = player.level().getGameRules()
                            .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                            BASE_COOLDOWN_TICKS, cooldownPercent);
                        
                        // The new end is the current tick plus the scaled cooldown. Example: at
                        // tick 1000 with an adjusted 520, the stored end is 1520.
                        cap.setAbilityCooldown(currentTime + adjustedCooldown);
                        
                        // All five cooldowns are sent, not just this one, so the client replaces
                        // its whole set at once.
                        ModNetworking.sendToPlayer(new com.welmelia.network.SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                        ), player);
                    }
                }
            }
        });
    }
}
