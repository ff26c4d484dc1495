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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client request for the Rabbit's first ability, the Kick; it carries no data.
 */
public record UseRabbitAbility1Packet() implements CustomPacketPayload {

    public static final Type<UseRabbitAbility1Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_rabbit_ability1"));

    public static final StreamCodec<FriendlyByteBuf, UseRabbitAbility1Packet> STREAM_CODEC =
            StreamCodec.unit(new UseRabbitAbility1Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseRabbitAbility1Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is stunned
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    return; // Stunned - cannot use ability
                }

                // Verify player is Rabbit
                if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                    // Check if ability is usable based on advancement requirement
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbilityCooldown();

                    if (currentTime >= cooldownEnd) {
                        // Perform Kick ability
                        performKick(player, cap);

                        // Set cooldown (10 seconds base, scaled by gamerule percentage)
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // The gamerule scaling is applied first, then the Carrot Rush multiplier;
                        // the cast to long truncates, so for example 200 × 0.75 gives 150.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(200, cooldownPercent); // 200 ticks = 10 seconds base

                        // Apply Carrot Rush cooldown multiplier
                        adjustedCooldown = (long)(adjustedCooldown * com.welmelia.event.ClassAbilityHandler.getCarrotRushCooldownMultiplier(player));

                        // Cooldown starts even when performKick found no target, so a miss still
                        // uses up the ability.
                        cap.setAbilityCooldown(currentTime + adjustedCooldown);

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

    private static void performKick(ServerPlayer player, PlayerClassData cap) {
        Vec3 lookVec = player.getLookAngle();
        Vec3 eyePos = player.getEyePosition(1.0f);

        // Find target in 5-block reach
        double kickRange = 5.0;
        Vec3 endPos = eyePos.add(lookVec.scale(kickRange));

        // Use inflated AABB for more generous hitbox to find targets
        AABB searchBox = new AABB(
                Math.min(eyePos.x, endPos.x) - 2.0, Math.min(eyePos.y, endPos.y) - 2.0, Math.min(eyePos.z, endPos.z) - 2.0,
                Math.max(eyePos.x, endPos.x) + 2.0, Math.max(eyePos.y, endPos.y) + 2.0, Math.max(eyePos.z, endPos.z) + 2.0
        );

        // The search box is the segment's bounding box padded by 2 blocks; the distance and cone
        // checks below make the real selection.
        List<Entity> candidates = player.level().getEntities(player, searchBox,
                e -> e instanceof LivingEntity);

        // Find closest entity within reach that's roughly in front of player
        LivingEntity target = null;
        double closestDist = Double.MAX_VALUE;

        for (Entity entity : candidates) {
            // Measure to the middle of the bounding box height rather than the feet.
            Vec3 entityPos = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            Vec3 toEntity = entityPos.subtract(eyePos);
            double dist = toEntity.length();

            if (dist > kickRange) continue;

            // Check if entity is roughly in front (dot product >= 0.5 for ~60 degree cone)
            double dot = toEntity.normalize().dot(lookVec.normalize());
            // A dot product of at least 0.5 is a cone of 60 degrees either side of the look
            // direction; the closest such entity wins.
            if (dot >= 0.5 && dist < closestDist) {
                closestDist = dist;
                target = (LivingEntity) entity;
            }
        }

        if (target == null) {
            player.sendSystemMessage(Component.literal("§cNo target within 5 blocks in front!"));
            return;
        }

        // Launch the target along the look direction without damage
        final LivingEntity finalTarget = target;
        double launchSpeed = 0.8;
        Vec3 launchVelocity = lookVec.normalize().scale(launchSpeed);

        // Set the target's velocity directly (launches them immediately)
        finalTarget.setDeltaMovement(launchVelocity);
        // Without this flag the server-side velocity change would not reach the client.
        finalTarget.hurtMarked = true; // Mark for velocity update sync with client

        // Spawn kick particles
        if (player.level() instanceof ServerLevel serverLevel) {
            Vec3 pos = finalTarget.position();
            // Crit particles for the kick impact
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    pos.x, pos.y + 1.0, pos.z,
                    15, 0.3, 0.3, 0.3, 0.1);

            // Additional sweep attack particles
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    pos.x, pos.y + 1.0, pos.z,
                    5, 0.2, 0.2, 0.2, 0.1);
        }

        // Schedule collision detection for the launched entity
        com.welmelia.event.ClassAbilityHandler.scheduleKickCollisionCheck(
                player, finalTarget, lookVec.normalize(), 10);

        // 10% chance for Lucky Rush on successful kick
        if (player.level().random.nextFloat() < 0.10f) {
            com.welmelia.event.ClassAbilityHandler.triggerLuckyRush(player, cap);
        }
    }
}
