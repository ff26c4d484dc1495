/*
 * Server-side handler for a payload that carries no data, which fires the thunderstorm ability for
 * the sender. handle checks the class, a high-amplifier slowness effect, the unlock gamerule and
 * the cooldown, then runs activateThunderstorm, stores a new cooldown and syncs all five cooldowns
 * to the client. activateThunderstorm first runs releaseShockwave (damage and knockback within 20
 * blocks), then records one timed lightning strike per living target within 50 blocks in the
 * static SCHEDULED_STRIKES map, keyed by the caster's UUID. tickScheduledStrikes must be called
 * each tick for that player, or the recorded strikes never spawn.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * lord_of_the_burning_skies - Ability 2: Thunderstorm
 * - Releases a shockwave that damages and knocks back nearby entities
 * - Targets all living entities in 50 block radius
 * - Spawns lightning at their positions, spread evenly over 80 ticks
 */
public record UseLordAbility2Packet() implements CustomPacketPayload {
    public static final Type<UseLordAbility2Packet> TYPE = new Type<>(WelmeliaMod.id("use_lord_ability2"));
    /**
     * The unit codec writes no bytes, and each decode yields the same shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLordAbility2Packet> STREAM_CODEC = StreamCodec.unit(new UseLordAbility2Packet());

    // Scheduled lightning strikes: UUID -> List of [arrivalTime, blockX, blockY, blockZ]
    private static final java.util.Map<java.util.UUID, java.util.List<long[]>> SCHEDULED_STRIKES = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLordAbility2Packet packet, IPayloadContext context) {
        // enqueueWork moves the handling onto the main server thread, where reading attachments
        // and spawning entities belong.
        context.enqueueWork(() -> {
            var contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {

                    // Check if player has max level slowness
                    if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                        var slowness = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                        // This exit is silent: no message is sent and the cooldown is left
                        // untouched.
                        if (slowness != null && slowness.getAmplifier() >= 255) {
                            return;
                        }
                    }

                    // Check if ability is unlocked (if advancement requirements are enabled)
                    boolean requireAdvancements = player.level().getGameRules()
                            .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);

                    // A locked ability sends a chat message and returns before the cooldown check,
                    // so the cooldown is not consumed.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(
                                net.minecraft.network.chat.Component.literal(
                                        "§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."
                                )
                        );
                        return;
                    }

                    long currentTime = player.level().getGameTime();

                    // Check cooldown
                    if (currentTime < cap.getAbility2Cooldown()) {
                        // The cooldown is stored as an absolute game-time tick, so a request that
                        // arrives early is dropped without feedback.
                        return;
                    }

                    // Activate thunderstorm
                    activateThunderstorm(player);

                    // Set cooldown (16 seconds = 320 ticks) with gamerule adjustment
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    // The 320-tick base is scaled by the cooldown-percent gamerule through
                    // calculateAdjustedCooldown.
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(320L, cooldownPercent);
                    // The end tick is stored, not the duration, so that the next request can
                    // compare it directly with getGameTime.
                    cap.setAbility2Cooldown(currentTime + adjustedCooldown);

                    // Sync to client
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

    /**
     * Activate thunderstorm ability
     */
    private static void activateThunderstorm(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = player.position();
        double radius = 50.0;

        // Shockwave: 4 rings of explosion and flame particles expanding outward + damage and knockback
        releaseShockwave(player, level, pos);

        // Find all entities in 50 block radius
        AABB searchBox = new AABB(
                pos.x - radius, pos.y - radius, pos.z - radius,
                pos.x + radius, pos.y + radius, pos.z + radius
        );

        List<LivingEntity> targets = new ArrayList<>();
        // The search box is a cube and getEntities leaves out the caster, so the distance check
        // below trims the cube to a 50-block sphere.
        for (Entity entity : level.getEntities(player, searchBox)) {
            if (entity instanceof LivingEntity living && entity != player) {
                double dist = entity.position().distanceTo(pos);
                if (dist <= radius) {
                    targets.add(living);
                }
            }
        }

        // With no targets the method returns before the put, so any strikes still pending from an
        // earlier cast are kept rather than cleared.
        if (targets.isEmpty()) return;

        long currentTime = level.getGameTime();
        int count = targets.size();
        List<long[]> strikes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The position is captured now, so each bolt lands where its target stood at cast
            // time, even if the target has moved since.
            BlockPos blockPos = targets.get(i).blockPosition();
            // Multiplying before dividing spreads the strikes across 80 ticks even when there are
            // more than 80 targets: with 3 targets the offsets are 0, 160/3 = 53, and 80/3 = 26,
            // giving 0, 26 and 53, all below 80.
            long arrivalTime = currentTime + i * 80L / count;
            strikes.add(new long[]{arrivalTime, blockPos.getX(), blockPos.getY(), blockPos.getZ()});
        }
        // put replaces any list still pending for this player, so strikes from an earlier cast
        // that have not landed are dropped.
        SCHEDULED_STRIKES.put(player.getUUID(), strikes);
    }

    /**
     * Spawns any scheduled lightning strikes that are due.
     */
    public static void tickScheduledStrikes(ServerPlayer player) {
        java.util.UUID id = player.getUUID();
        // A null or empty list also removes the map entry, so players with nothing pending leave
        // no stale key behind.
        List<long[]> strikes = SCHEDULED_STRIKES.get(id);
        if (strikes == null || strikes.isEmpty()) {
            SCHEDULED_STRIKES.remove(id);
            return;
        }
        long currentTime = player.level().getGameTime();
        ServerLevel level = player.serverLevel();
        // Every strike whose tick has passed spawns and is removed in this pass, so several bolts
        // can land in one tick if ticks were missed.
        strikes.removeIf(strike -> {
            if (currentTime >= strike[0]) {
                // The coordinates were widened to long for storage in the array; the casts turn
                // them back into block coordinates.
                BlockPos pos = new BlockPos((int) strike[1], (int) strike[2], (int) strike[3]);
                EntityType.LIGHTNING_BOLT.spawn(level, pos, MobSpawnType.TRIGGERED);
                return true;
            }
            return false;
        });
        if (strikes.isEmpty()) {
            SCHEDULED_STRIKES.remove(id);
        }
    }

    /**
     * Release 4 shockwave rings from player position with damage + knockback.
     */
    private static void releaseShockwave(ServerPlayer player, ServerLevel level, Vec3 pos) {
        double maxRadius = 20.0;

        // Sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.5f);

        // Shockwave particles: 4 expanding rings
        for (int ring = 1; ring <= 4; ring++) {
            // The rings have radii 5, 10, 15 and 20, with 20, 40, 60 and 80 points, so the points
            // on every ring sit about 2π·r/(4r) ≈ 1.57 blocks apart.
            double r = maxRadius * (ring / 4.0);
            int points = (int) (r * 4);
            for (int i = 0; i < points; i++) {
                double angle = (double) i / points * 2 * Math.PI;
                double px = pos.x + Math.cos(angle) * r;
                double pz = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.EXPLOSION,
                        px, pos.y + 0.5, pz, 1, 0, 0, 0, 0);
                level.sendParticles(ParticleTypes.FLAME,
                        px, pos.y + 0.5, pz, 2, 0.2, 0.2, 0.2, 0.02);
            }
        }

        // Damage + push all living entities in radius except the caster
        AABB box = new AABB(pos.x - maxRadius, pos.y - maxRadius, pos.z - maxRadius,
                pos.x + maxRadius, pos.y + maxRadius, pos.z + maxRadius);

        // The caster is excluded by the getEntities argument, and the distance test below trims
        // the cubic box to a 20-block sphere.
        for (Entity entity : level.getEntities(player, box)) {
            if (!(entity instanceof LivingEntity living)) continue;

            Vec3 entityPos = entity.position();
            double dist = entityPos.distanceTo(pos);
            // Skipping dist <= 0 avoids normalizing a zero vector for an entity standing exactly
            // at the caster's position.
            if (dist > maxRadius || dist <= 0) continue;

            // Track as ability damage for kill count
            ClassAbilityHandler.registerAbilityDamage(player, living);

            // Flat damage regardless of distance
            float damage = 4.0f;
            // The damage is registered before hurt is called, so a kill from this hit is already
            // attributed to the ability.
            living.hurt(level.damageSources().playerAttack(player), damage);

            // Push outward - direction away from player
            Vec3 dir = entityPos.subtract(pos).normalize();
            double strength = 2.5;
            // dir is normalized in 3D, so an entity well above or below the caster gets less than
            // 2.5 horizontal push, while the upward 0.6 stays fixed.
            Vec3 velocity = new Vec3(dir.x * strength, 0.6, dir.z * strength);
            entity.setDeltaMovement(velocity);
            // Setting hurtMarked makes the server send the new velocity to clients, so the
            // knockback is seen on their side.
            entity.hurtMarked = true;

            // Impact particles on entity
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    entityPos.x, entityPos.y + entity.getBbHeight() / 2, entityPos.z,
                    3, 0.3, 0.3, 0.3, 0);
        }
    }
}
