/*
 * Runs the Rabbit class's second ability on the server when the client sends this empty payload.
 * handle checks, in order, the player's stun window, class, the unlock gamerule and the ability-2
 * cooldown tick, and stops at the first check that fails; only the lock check tells the player
 * why. getTargetEntity picks the nearest living entity along the look ray, and comparing its
 * health with the player's picks the effect and the base cooldown. The final cooldown tick is
 * stored in the player's PlayerClassData, and all five cooldowns are sent back to the client.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for Rabbit Class Ability 2.
 * Compares the player's health with the targeted entity's health:
 * - Target has more HP: Lucky Rush (300s base cooldown)
 * - Player has more or equal HP: RABBIT SUPERIORITY (full heal + target HP as absorption, 30s base cooldown)
 * - No target: 10s base cooldown
 */
public record UseRabbitAbility2Packet() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UseRabbitAbility2Packet> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_rabbit_ability2"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to this one instance, so the packet
     * carries no data; the target, health values and time are all read on the server.
     */
    public static final StreamCodec<FriendlyByteBuf, UseRabbitAbility2Packet> STREAM_CODEC =
            StreamCodec.unit(new UseRabbitAbility2Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseRabbitAbility2Packet packet, IPayloadContext context) {
        // enqueueWork runs the body on the server's main thread, where the player, the level and
        // the attachment data are read and changed.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is stunned
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    return; // Player is stunned, cannot use abilities
                }

                if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                    // Check if ability is unlocked (based on gamerule)
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    // When isAbilityUsable returns false, the player gets the locked message and
                    // no cooldown is set.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility2Cooldown();

                    // The cooldown is an absolute game tick, so the ability is ready once the
                    // current tick reaches it; before that the request is dropped with no message
                    // and no sync.
                    if (currentTime >= cooldownEnd) {
                        // Get cooldown percentage from gamerule
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);

                        // Raycast to find target entity (32 block range)
                        LivingEntity target = getTargetEntity(player, 32.0);

                        // Each of the three branches below assigns a base cooldown in ticks (200,
                        // 6000 or 600) before the gamerule percentage is applied.
                        long adjustedCooldown;

                        if (target == null) {
                            // No target found - still goes on cooldown
                            adjustedCooldown = ModGameRules.calculateAdjustedCooldown(200, cooldownPercent);
                            // A miss still sets the 200-tick base cooldown, so presses without a
                            // target are limited too.
                            player.sendSystemMessage(Component.literal("§cNo target in crosshair!"));
                        } else {
                            // LUCKY RUSH - Compare health
                            float playerHp = player.getHealth();
                            float targetHp = target.getHealth();

                            // Ties go to the second branch: if both have 20 HP, the player is
                            // healed instead of getting Lucky Rush.
                            if (targetHp > playerHp) {
                                // PATH 1: Target has more HP - Lucky Rush effect
                                ClassAbilityHandler.triggerLuckyRush(player, cap);
                                // 300s base cooldown
                                adjustedCooldown = ModGameRules.calculateAdjustedCooldown(6000, cooldownPercent);
                            } else {
                                // PATH 2: Player has more or equal HP - RABBIT SUPERIORITY!
                                player.setHealth(player.getMaxHealth());
                                // The effect lasts 6000 ticks. Its amplifier is ceil(targetHp / 4)
                                // - 1, clamped at 0, and each level holds 4 HP: a targetHp of 20
                                // gives level 4 (20 HP), 10 gives level 2 (12 HP), and 1 gives
                                // level 0 (4 HP).
                                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300 * 20, Math.max(0, (int)Math.ceil(targetHp / 4.0) - 1) ));
                                
                                // This runs after addEffect, so the exact targetHp replaces the
                                // rounded-up amount the effect granted, for example 10 instead of
                                // 12.
                                player.setAbsorptionAmount(targetHp);

                                // Message
                                player.sendSystemMessage(Component.literal("§a§lRABBIT SUPERIORITY! §fFull heal + §e" + (int)targetHp + "§f absorption HP!"));

                                // Particles
                                if (player.level() instanceof ServerLevel serverLevel) {
                                    // sendParticles belongs to ServerLevel and sends the particles
                                    // to nearby clients: 15 hearts and 20 enchant particles,
                                    // spread 0.5 blocks around a point one block above the feet.
                                    serverLevel.sendParticles(ParticleTypes.HEART,
                                        player.getX(), player.getY() + 1, player.getZ(),
                                        15, 0.5, 0.5, 0.5, 0.1);
                                    serverLevel.sendParticles(ParticleTypes.ENCHANT,
                                        player.getX(), player.getY() + 1, player.getZ(),
                                        20, 0.5, 0.5, 0.5, 0.1);
                                }

                                // 30s base cooldown
                                adjustedCooldown = ModGameRules.calculateAdjustedCooldown(600, cooldownPercent);
                            }
                        }

                        // Apply Carrot Rush cooldown multiplier if active
                        adjustedCooldown = (long)(adjustedCooldown * ClassAbilityHandler.getCarrotRushCooldownMultiplier(player));

                        // Set cooldown
                        cap.setAbility2Cooldown(currentTime + adjustedCooldown);

                        // Sync cooldown to client
                        ModNetworking.sendToPlayer(new SyncCooldownPacket(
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

    /**
     * Get the closest living entity in the crosshair within reach
     */
    private static LivingEntity getTargetEntity(ServerPlayer player, double reach) {
        // A partial tick of 1.0 takes the eye position at the end of the tick. endPos lies reach
        // blocks along the unit look vector, which gives the ray segment that clip tests.
        Vec3 eyePos = player.getEyePosition(1.0f);
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(reach));

        // Check for entities only
        LivingEntity closest = null;
        // Starting at reach means only entities strictly closer than reach qualify, and each
        // accepted hit lowers the limit, so the nearest one wins.
        double closestDistance = reach;

        // The search box is the player's box grown by reach on every side, and the player itself
        // is excluded.
        for (Entity entity : player.level().getEntities(player, player.getBoundingBox().inflate(reach))) {
            if (entity instanceof LivingEntity livingEntity) {
                // The distance and angle tests aim at a point half the eye height above the
                // entity's feet.
                Vec3 entityPos = entity.position().add(0, entity.getEyeHeight() * 0.5, 0);
                Vec3 toEntity = entityPos.subtract(eyePos);
                double distance = toEntity.length();

                if (distance < closestDistance) {
                    double dotProduct = lookVec.dot(toEntity.normalize());

                    // A cosine above 0.99 keeps only entities within about 8 degrees of the look
                    // direction.
                    if (dotProduct > 0.99) {
                        var entityBox = entity.getBoundingBox();
                        // An entity can pass the angle test while the ray misses its box, so clip
                        // requires the eye-to-endPos segment to enter the bounding box.
                        var clipResult = entityBox.clip(eyePos, endPos);
                        if (clipResult.isPresent()) {
                            closestDistance = distance;
                            closest = livingEntity;
                        }
                    }
                }
            }
        }

        // Returns null when no entity passes, and handle treats that as the no-target case.
        return closest;
    }
}
