package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * CYBORG Ability 4
 * - 5 waves of fireball rain, 40 ticks apart
 * - Each wave: large fireballs fall onto rings around the player (radius 4 to 40, step 4)
 * - Cooldown: 1200 ticks (scaled by the cooldown game rule)
 */
public record UseCyborgAbility4Packet() implements CustomPacketPayload {
    
    // Track pending wave sequences: playerUUID -> list of scheduled tick times for each wave
    public static final Map<UUID, List<Long>> PENDING_WAVES = new HashMap<>();

    /**
     * Channel id for this payload; the client must register the same id or the packet is rejected.
     */
    public static final Type<UseCyborgAbility4Packet> TYPE = new Type<>(
            WelmeliaMod.id("use_cyborg_ability4"));

    public static final StreamCodec<FriendlyByteBuf, UseCyborgAbility4Packet> STREAM_CODEC = StreamCodec.unit(new UseCyborgAbility4Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseCyborgAbility4Packet packet, IPayloadContext context) {
        // Runs on the server thread, where the static wave map is also read, so both run on one
        // thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Only works for CYBORG class
            if (cap.getPlayerClass() != PlayerClass.CYBORG) {
                return;
            }

            // Check if ability is locked
            boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility4Cooldown();

            if (currentTime >= cooldownEnd) {
                // Schedule 5 waves with 2 second delays (40 ticks each)
                long currentTick = player.getServer().getTickCount();
                List<Long> waveTimes = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    // The first wave sits at the current tick, so it fires on the next
                    // tickPendingWaves run; the last follows 160 ticks later.
                    waveTimes.add(currentTick + (i * 40L)); // 2 seconds = 40 ticks per wave
                }
                // put replaces any waves still pending for this player, though the 1200 tick
                // cooldown normally outlasts the 160 tick sequence.
                PENDING_WAVES.put(player.getUUID(), waveTimes);

                // Set cooldown with scaling (base 1200 ticks)
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                long cooldownDuration = ModGameRules.calculateAdjustedCooldown(1200L, cooldownPercent);
                cap.setAbility4Cooldown(currentTime + cooldownDuration);

                // Sync to client
                ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                ), player);
            }
        });
    }
    
    /**
     * Fires every scheduled wave whose tick has been reached
     */
    public static void tickPendingWaves(MinecraftServer server) {
        // Must be called every server tick; waves due in a skipped call still fire late, because
        // the test is at or after the tick, not exact.
        long currentTick = server.getTickCount();
        
        // Process all pending wave sequences
        PENDING_WAVES.entrySet().removeIf(entry -> {
            UUID playerUUID = entry.getKey();
            List<Long> waveTimes = entry.getValue();
            
            // Check if any waves need to fire this tick
            waveTimes.removeIf(waveTime -> {
                if (currentTick >= waveTime) {
                    // The player is looked up by UUID each wave, so a player who logs out loses
                    // the rest of the waves while the entry still drains.
                    ServerPlayer player = server.getPlayerList().getPlayer(playerUUID);
                    if (player != null) {
                        castGhastFireballs(player);
                    }
                    return true; // Remove fired wave
                }
                return false;
            });
            
            // Remove entry if all waves have fired
            return waveTimes.isEmpty();
        });
    }

    private static void castGhastFireballs(ServerPlayer player) {
        Vec3 playerPos = player.position();

        // Configuration
        double startDistance = 4.0;
        double endDistance = 40.0;
        double distanceStep = 4.0;

        // Generate fireball positions in rings around the player
        // Start from the closest ring and expand outward
        for (int distance = (int) startDistance; distance <= endDistance; distance += (int) distanceStep) {
            // Calculate number of fireballs for this ring (more for outer rings)
            int fireballCount = Math.max(8, (int) (2 * Math.PI * distance / 3.0));

            // Spawn fireballs in a circle at this distance
            for (int i = 0; i < fireballCount; i++) {
                double angle = (2 * Math.PI * i) / fireballCount;
                double offsetX = Math.cos(angle) * distance;
                double offsetZ = Math.sin(angle) * distance;

                Vec3 targetPos = new Vec3(
                    playerPos.x + offsetX,
                    playerPos.y + 1.0, // Slightly above ground level
                    playerPos.z + offsetZ
                );

                spawnGhastFireball(player, targetPos, angle);
            }
        }
    }

    private static void spawnGhastFireball(ServerPlayer player, Vec3 targetPos, double angle) {
        // Spawn high above the target position
        double heightAboveTarget = 10;
        // Each fireball starts 10 blocks straight above its target, so the direction is always
        // straight down.
        Vec3 spawnPos = new Vec3(targetPos.x, targetPos.y + heightAboveTarget, targetPos.z);

        // Calculate direction to target
        Vec3 directionToTarget = targetPos.subtract(spawnPos).normalize();

        // Create large fireball
        LargeFireball fireball = new LargeFireball(
                player.level(),
                player,
                directionToTarget,
                2 // Explosion power
        );

        fireball.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        // Set velocity for fast descent
        double fallSpeed = 4.0; // Fast fall speed
        fireball.setDeltaMovement(directionToTarget.scale(fallSpeed));

        player.level().addFreshEntity(fireball);
    }
}
