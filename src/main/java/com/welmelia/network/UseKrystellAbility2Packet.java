/*
 * Runs the Krystell class's second ability on the server, dragging living entities toward the
 * caster. handle follows the same order as the other ability packets. It runs on the server thread
 * and checks class, unlock state and the absolute-tick cooldown. It then performs the effect,
 * stores the new cooldown end and syncs all five cooldowns to the client. performPull damages and
 * pulls each living entity between 1 and 60 blocks away and draws smoke and cloud rings out to the
 * edge. It reuses spawnDripstoneSpikes from the first Krystell ability to raise temporary spikes
 * on the 60-block ring.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to Server: Krystell Ability 2 (PULL)
 * Zieht alle Entitäten im ~60 Block Rundumnetz zum Spieler
 */
public record UseKrystellAbility2Packet() implements CustomPacketPayload {
    public static final Type<UseKrystellAbility2Packet> TYPE = new Type<>(WelmeliaMod.id("use_krystell_ability2"));

    public static final StreamCodec<FriendlyByteBuf, UseKrystellAbility2Packet> STREAM_CODEC = StreamCodec.unit(
            new UseKrystellAbility2Packet()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseKrystellAbility2Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is Krystell
                if (cap.getPlayerClass() != PlayerClass.KRYSTELL) {
                    return;
                }

                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules().getBoolean(
                    com.welmelia.ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                // Whether the unlock flag is needed is decided by a game rule read on each
                // request; the locked message is the only feedback this handler gives.
                if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("\u00a7cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                    return;
                }

                // Check cooldown
                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility2Cooldown();

                // A request during cooldown is ignored silently; otherwise the pull happens first
                // and the cooldown is then measured from the same currentTime.
                if (currentTime >= cooldownEnd) {
                    // Perform Pull
                    performPull(player);

                    // Set cooldown - 16 seconds (320 ticks), adjusted by cooldown percent
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(320, cooldownPercent);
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
        });
    }

    private static void performPull(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 playerPos = player.position();
        long currentTime = level.getGameTime();
        
        // Apply pull to all entities in 60 block radius
        double radius = 60.0;
        // A cube of 60-block half-width is searched and then trimmed to a sphere by the distance
        // test, with the caster excluded.
        AABB searchBox = new AABB(
            playerPos.x - radius,
            playerPos.y - radius,
            playerPos.z - radius,
            playerPos.x + radius,
            playerPos.y + radius,
            playerPos.z + radius
        );
        
        // Each living entity that qualifies is registered with registerAbilityDamage before it is
        // hurt, and only then pulled.
        List<Entity> entities = level.getEntities(player, searchBox);
        int pulledCount = 0;
        
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                Vec3 entityPos = entity.position();
                // Entities within one block are skipped, which also avoids normalising a
                // zero-length offset when the positions coincide.
                double distance = entityPos.distanceTo(playerPos);
                
                // Only affect entities within radius
                if (distance <= radius && distance > 1.0) {
                    // Register damage
                    ClassAbilityHandler.registerAbilityDamage(player, livingEntity);
                    
                    // Apply damage (2 hearts = 4 damage points)
                    livingEntity.hurt(level.damageSources().playerAttack(player), 4.0f);
                    
                    // Calculate pull direction (towards player)
                    Vec3 pullDir = playerPos.subtract(entityPos).normalize();
                    
                    // Calculate pull strength based on distance
                    double pullDistance = Math.min(20.0, distance - 2.0); // Don't pull through player
                    // The pull speed grows with distance and caps at 20 blocks. At distance 30 it
                    // is min(20, 28) / 8 = 2.5, and at distance 10 it is 8 / 8 = 1.0. Between 1
                    // and 2 blocks the value turns negative, so the horizontal motion points
                    // slightly away from the caster.
                    double pullStrength = pullDistance / 8.0; // Slower pull speed
                    
                    // Apply pull velocity
                    Vec3 pullVelocity = new Vec3(
                        pullDir.x * pullStrength,
                        pullDir.y * pullStrength + 0.3, // Slight upward force
                        pullDir.z * pullStrength
                    );
                    
                    // The 0.3 lift is added after scaling, so even a weak pull raises the target a
                    // little.
                    entity.setDeltaMovement(pullVelocity);
                    entity.hurtMarked = true; // Force velocity update
                    
                    pulledCount++;
                    
                    // Particle trail from entity to player
                    for (int i = 0; i < 8; i++) {
                        // Eight samples with t from 0 to 7/8 run from the entity toward the
                        // caster, stopping one step short, at a fixed height just above the
                        // entity's feet.
                        double t = i / 8.0;
                        double particleX = entityPos.x + (playerPos.x - entityPos.x) * t;
                        double particleY = entityPos.y + 0.2;
                        double particleZ = entityPos.z + (playerPos.z - entityPos.z) * t;
                        
                        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                            particleX, particleY, particleZ,
                            1, 0.2, 0.1, 0.2, 0.01);
                    }
                }
            }
        }
        
        // Sound effect - smooth, earth-shaking pull
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.0f, 0.5f);
        
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.8f, 0.7f);
        
        // Stylish but gentle particle effect
        // Create expanding rings of smoke
        for (int ring = 4; ring >= 1; ring--) {
            // Rings are drawn from the outside in with radii 60, 45, 30 and 15. The particle count
            // is twice the radius, giving 120, 90, 60 and 30 smoke puffs.
            double ringRadius = ring * 15.0;
            int particlesInRing = (int)(ringRadius * 2);
            
            for (int i = 0; i < particlesInRing; i++) {
                double angle = (Math.PI * 2 * i) / particlesInRing;
                double x = playerPos.x + Math.cos(angle) * ringRadius;
                double z = playerPos.z + Math.sin(angle) * ringRadius;
                
                // Subtle dark smoke for earthly feel
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    x, playerPos.y + 0.5, z,
                    1, 0.3, 0.1, 0.3, 0.02);
                
                // Occasional light particles for depth
                if (i % 3 == 0) {
                    // Every third point (index 0, 3, 6 and so on) adds a cloud, which makes 40,
                    // 30, 20 and 10 clouds for the four rings.
                    level.sendParticles(ParticleTypes.CLOUD,
                        x, playerPos.y + 0.8, z,
                        1, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }
        
        // Central collapse effect
        level.sendParticles(ParticleTypes.EXPLOSION,
            playerPos.x, playerPos.y + 0.5, playerPos.z,
            3, 0.5, 0.3, 0.5, 0.02);
        
        // Ground tremor effect - ring of dust
        for (int i = 0; i < 25; i++) {
            // Twenty-five points 14.4 degrees apart form a small three-block dust ring around the
            // caster, with two particles each.
            double angle = (Math.PI * 2 * i) / 25.0;
            double dustRadius = 3.0;
            double x = playerPos.x + Math.cos(angle) * dustRadius;
            double z = playerPos.z + Math.sin(angle) * dustRadius;
            
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, playerPos.y + 0.2, z,
                2, 0.3, 0.1, 0.3, 0.02);
        }

        // Pointed Dripstone-Spikes am Rand des 60-Block-Radius spawnen
        UseKrystellAbility1Packet.spawnDripstoneSpikes(level, playerPos, 60.0);
    }
}
