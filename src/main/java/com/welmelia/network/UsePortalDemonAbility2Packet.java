/*
 * Fires a Portal Demon sonic beam on the server when a client sends this packet, which has no
 * fields. The handler runs on the main thread and reads the sender's PlayerClassData. It checks
 * stun, class, Ghost Form, the advancement lock and the cooldown, in that order, and only then
 * calls performSonicBoom. After the beam it grants invisibility, stores a new ability 2 cooldown
 * end tick and sends all five cooldowns back to the player. A request that arrives while the
 * cooldown is running is dropped without a message.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UsePortalDemonAbility2Packet() implements CustomPacketPayload {

    public static final Type<UsePortalDemonAbility2Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_portal_demon_ability2"));

    /**
     * Nothing is written or read; each decoded packet is the same shared instance, because only
     * the packet's arrival matters.
     */
    public static final StreamCodec<FriendlyByteBuf, UsePortalDemonAbility2Packet> STREAM_CODEC =
            StreamCodec.unit(new UsePortalDemonAbility2Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UsePortalDemonAbility2Packet packet, IPayloadContext context) {
        // enqueueWork moves the checks and world changes off the network thread onto the main
        // server thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is stunned
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    // Both conditions must hold, so a stun flag whose end tick has already passed
                    // no longer blocks the ability.
                    return; // Stunned - cannot use ability
                }

                // Verify player is Portal Demon
                if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                    // Ability 2 locked in Ghost Form - cannot use abilities 1-3 while ghost
                    if (cap.getBodyForm() == 5) {
                        // Body form 5 is rejected before the lock and cooldown checks, so no
                        // cooldown is spent.
                        player.sendSystemMessage(Component.literal("§cCannot use abilities 1, 2, and 3 while in Ghost Form!"));
                        return;
                    }

                    // Check if ability is usable based on advancement requirement
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility2Cooldown();

                    // Cooldowns are stored as absolute game-tick end times, so the ability is
                    // ready once world time reaches the stored value.
                    if (currentTime >= cooldownEnd) {
                        // Perform Sonic Boom ability
                        performSonicBoom(player);

                        // Apply invisibility effect (6 seconds)
                        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 120, 0)); // 6 seconds

                        // Set cooldown (8 seconds base, scaled by gamerule percentage)
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // 160 ticks is 8 seconds at 20 ticks per second; the gamerule percentage
                        // scales it, and the result is added to the current tick.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(160, cooldownPercent);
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
     * Plays the sound, draws particles along a 30 block line from the eyes, and damages and pushes
     * each living entity whose mid-height point lies within 1.5 blocks of that line and ahead of
     * the player.
     */
    private static void performSonicBoom(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        Vec3 eyePos = player.getEyePosition(1.0f);
        Vec3 lookVec = player.getLookAngle();

        // Sound effect at player position
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 3.0F, 1.0F);

        // Beam parameters
        double reach = 30.0; // 30 block range
        Vec3 endPos = eyePos.add(lookVec.scale(reach));

        // Spawn particle beam along the line of sight, one particle every half block
        for (double i = 0; i <= reach; i += 0.5) {
            // i steps by 0.5 from 0 to 30 inclusive, so 61 particles are sent.
            Vec3 particlePos = eyePos.add(lookVec.scale(i));

            level.sendParticles(ParticleTypes.SONIC_BOOM,
                    particlePos.x, particlePos.y, particlePos.z,
                    1, 0.0, 0.0, 0.0, 0.0);
        }

        // Damage entities in the beam path
        double hitRadius = 1.5; // Radius around the beam to check for hits
        // The search box is the player's bounding box grown by 30 in every direction, with the
        // player excluded; its corners reach past 30 blocks, so the distance test below trims it
        // to a sphere.
        List<Entity> entities = level.getEntities(player,
                player.getBoundingBox().inflate(reach));

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity target && entity != player) {
                // Check if entity is in the beam path
                Vec3 toEntity = entity.position().add(0, entity.getEyeHeight() * 0.5, 0)
                        .subtract(eyePos);
                double distance = toEntity.length();

                if (distance <= reach) {
                    // Check if entity is close to the beam line
                    Vec3 projection = lookVec.scale(toEntity.dot(lookVec));
                    // When lookVec has unit length, toEntity.dot(lookVec) is the distance along
                    // the beam, so closestPoint is the nearest point on the beam line. Example: an
                    // aim point 10 blocks ahead and 1 block to the side gives distanceToBeam 1,
                    // which counts as a hit.
                    Vec3 closestPoint = eyePos.add(projection);
                    Vec3 toTarget = entity.position().add(0, entity.getEyeHeight() * 0.5, 0)
                            .subtract(closestPoint);

                    double distanceToBeam = toTarget.length();

                    // projection.dot(lookVec) is negative for entities behind the caster; without
                    // it, entities near the backward extension of the line would be hit too.
                    if (distanceToBeam <= hitRadius && projection.dot(lookVec) >= 0) {
                        // Deal damage (5 hearts = 10 damage)
                        float damage = 10.0f;
                        ClassAbilityHandler.registerAbilityDamage(player, target);
                        DamageSource sonicDamage = level.damageSources().sonicBoom(player);
                        target.hurt(sonicDamage, damage);

                        // Knockback away from player
                        Vec3 knockbackDir = toEntity.normalize().scale(0.5);
                        // The push uses half of the horizontal part of the unit direction toward
                        // the target, plus a fixed 0.4 upward.
                        target.push(knockbackDir.x, 0.4, knockbackDir.z);
                        // hurtMarked makes the server send the target's new velocity to clients.
                        target.hurtMarked = true;
                    }
                }
            }
        }
    }
}
