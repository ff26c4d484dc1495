/*
 * Runs the Krystell class's first ability on the server: a radial push that also raises a
 * temporary ring of pointed dripstone. handle runs on the server thread and checks class, unlock
 * state and the absolute-tick cooldown. It then calls performForcePush before storing the new
 * cooldown end and syncing all cooldowns to the client. performForcePush damages and launches
 * living entities within 18 blocks and ends by calling spawnDripstoneSpikes, which the pull
 * ability in this package also uses. Each placed block is recorded in DripstoneSpikeSavedData with
 * a wall-clock removal time, and tickDripstoneSpikes passes expiry to that saved data.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.DripstoneSpikeSavedData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to Server: Krystell Ability 1 (FORCE PUSH)
 * Knockback mit Schaden + DripStone Spikes im Umkreis
 */
public record UseKrystellAbility1Packet() implements CustomPacketPayload {
    public static final Type<UseKrystellAbility1Packet> TYPE = new Type<>(WelmeliaMod.id("use_krystell_ability1"));

    public static final StreamCodec<FriendlyByteBuf, UseKrystellAbility1Packet> STREAM_CODEC = StreamCodec.unit(
            new UseKrystellAbility1Packet()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseKrystellAbility1Packet packet, IPayloadContext context) {
        // The request ends for a non-server player, another class or a locked ability, and only
        // the locked case tells the player why.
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
                if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("\u00a7cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                    return;
                }

                // Check cooldown
                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbilityCooldown();

                // The push runs before the cooldown is written, so the effect and the new cooldown
                // are based on the same currentTime. While on cooldown, the request is ignored
                // without feedback.
                if (currentTime >= cooldownEnd) {
                    // Perform Force Push
                    performForcePush(player);

                    // Set cooldown - 7 seconds (140 ticks), adjusted by cooldown percent
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(140, cooldownPercent);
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
        });
    }

    private static void performForcePush(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 playerPos = player.position();

        // Apply knockback and damage to all entities in 18 block radius
        double radius = 18.0;
        // The search box is a cube with an 18-block half-width; the distance test below trims its
        // corners so only a sphere counts.
        AABB searchBox = new AABB(
            playerPos.x - radius,
            playerPos.y - radius,
            playerPos.z - radius,
            playerPos.x + radius,
            playerPos.y + radius,
            playerPos.z + radius
        );

        // Passing the player as the excluded entity keeps the caster out of the list.
        List<Entity> entities = level.getEntities(player, searchBox);
        int pushedCount = 0;

        for (Entity entity : entities) {
            // Only living entities are hurt and pushed; items and other non-living entities in
            // range are left alone.
            if (entity instanceof LivingEntity livingEntity) {
                Vec3 entityPos = entity.position();
                // The distance > 0 test below skips an entity standing exactly on the caster's
                // position, where no push direction exists.
                double distance = entityPos.distanceTo(playerPos);

                // Only affect entities within radius
                if (distance <= radius && distance > 0) {
                    // Register damage
                    ClassAbilityHandler.registerAbilityDamage(player, livingEntity);

                    // Apply damage (6 damage points = 3 hearts)
                    livingEntity.hurt(level.damageSources().playerAttack(player), 6.0f);

                    // Calculate knockback direction (away from player)
                    Vec3 knockbackDir = entityPos.subtract(playerPos).normalize();

                    // Apply knockback with upward component
                    double knockbackStrength = 3.5;
                    // Horizontal speed comes from the normalised 3D offset, so a height difference
                    // shrinks it. An entity offset by (3, 4, 0) gets direction (0.6, 0.8, 0) and
                    // velocity (2.1, 0.8, 0), while one level with the caster gets the full 3.5.
                    Vec3 knockbackVelocity = new Vec3(
                        knockbackDir.x * knockbackStrength,
                        0.8, // Upward force
                        knockbackDir.z * knockbackStrength
                    );

                    entity.setDeltaMovement(knockbackVelocity);
                    entity.hurtMarked = true; // Force velocity update

                    pushedCount++;

                    // Visual effect on affected entity
                    level.sendParticles(ParticleTypes.CLOUD,
                        entityPos.x, entityPos.y + entity.getBbHeight() / 2, entityPos.z,
                        10, 0.3, 0.3, 0.3, 0.05);
                }
            }
        }

        // Sound effect - powerful wind blast
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.0f, 0.8f);

        // Particle effects
        // Create expanding ring of particles
        for (int i = 0; i < 30; i++) {
            // Thirty points spaced 12 degrees apart trace the 18-block edge of the affected area,
            // one block above the caster's feet.
            double angle = (Math.PI * 2 * i) / 30.0;
            double x = playerPos.x + Math.cos(angle) * radius;
            double z = playerPos.z + Math.sin(angle) * radius;

            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                x, playerPos.y + 1.0, z,
                1, 0, 0, 0, 0);
        }

        // Center burst
        level.sendParticles(ParticleTypes.EXPLOSION,
            playerPos.x, playerPos.y + 1.0, playerPos.z,
            5, 0.5, 0.5, 0.5, 0);

        // DripStone-Spikes im Umkreis spawnen
        spawnDripstoneSpikes(level, playerPos, radius);
    }
    
    /**
     * Erstellt Pointed Dripstone-Spikes im Kreisring um den Spieler
     */
    static void spawnDripstoneSpikes(ServerLevel level, Vec3 playerPos, double radius) {
        // The removal time is kept in wall-clock milliseconds, unlike the tick-based cooldowns,
        // and all spikes from one cast share it.
        long removeTimeMs = System.currentTimeMillis() + 5000; // 5 Sekunden

        int centerX = (int) Math.floor(playerPos.x);
        int centerZ = (int) Math.floor(playerPos.z);
        // The loops scan a square one block wider than the rounded radius, so every column whose
        // distance lands within half a block of the radius is found.
        int r = (int) Math.round(radius);

        // Alle Positionen in einem Kreisring berechnen
        Set<BlockPos> ringPositions = new HashSet<>();
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // For radius 18, offset (18, 0) at distance 18 and (13, 13) at about 18.38 are
                // kept, while (19, 0) at 19 is not, giving a band about one block thick.
                if (dist >= radius - 0.5 && dist <= radius + 0.5) {
                    // Only X and Z of these entries are read later; the set drops duplicate
                    // columns.
                    ringPositions.add(new BlockPos(centerX + dx, 0, centerZ + dz));
                }
            }
        }

        DripstoneSpikeSavedData savedData = DripstoneSpikeSavedData.get(level);

        for (BlockPos ringPos : ringPositions) {
            int spikeX = ringPos.getX();
            int spikeZ = ringPos.getZ();

            // Oberste solide Flaeche suchen
            int surfaceY = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spikeX, spikeZ);
            // The heightmap height is the first free Y above the highest motion-blocking, non-leaf
            // block, so the base segment sits on that surface.
            BlockPos basePos = new BlockPos(spikeX, surfaceY, spikeZ);

            // Platz fuer die Spitze pruefen (4 Bloecke hoch)
            boolean canPlace = true;
            // All four cells must be air or pointed dripstone, or the whole column is skipped, so
            // the code never starts a spike it cannot finish.
            for (int h = 0; h < 4; h++) {
                BlockState existing = level.getBlockState(basePos.above(h));
                if (!existing.isAir() && !existing.is(Blocks.POINTED_DRIPSTONE)) {
                    canPlace = false;
                    break;
                }
            }
            if (!canPlace) continue;

            // 4-Segment Pointed Dripstone: BASE -> MIDDLE -> FRUSTUM -> TIP
            placeAndTrack(level, savedData, basePos,
                    Blocks.POINTED_DRIPSTONE.defaultBlockState()
                            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.BASE),
                    removeTimeMs);
            // Each segment is registered on its own with the same removal time, so the four blocks
            // of one spike are tracked as separate entries.
            placeAndTrack(level, savedData, basePos.above(1),
                    Blocks.POINTED_DRIPSTONE.defaultBlockState()
                            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.MIDDLE),
                    removeTimeMs);
            placeAndTrack(level, savedData, basePos.above(2),
                    Blocks.POINTED_DRIPSTONE.defaultBlockState()
                            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.FRUSTUM),
                    removeTimeMs);
            placeAndTrack(level, savedData, basePos.above(3),
                    Blocks.POINTED_DRIPSTONE.defaultBlockState()
                            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP),
                    removeTimeMs);
        }
    }

    static void placeAndTrack(ServerLevel level, DripstoneSpikeSavedData savedData,
                               BlockPos pos, BlockState state, long removeTimeMs) {
        level.setBlock(pos, state, 3); // Flag 3: Update + Neighbors
        // The position is stored as an immutable copy, so a mutable position passed by a caller
        // cannot later change the tracked key.
        savedData.addSpike(pos.immutable(), removeTimeMs);
    }

    /**
     * Entfernt abgelaufene DripStone-Bloecke.
     */
    public static void tickDripstoneSpikes(ServerLevel level, long currentTime) {
        // Fetches this level's spike data and hands the expiry pass to it.
        DripstoneSpikeSavedData savedData = DripstoneSpikeSavedData.get(level);
        savedData.tickAndRemoveExpired(level);
    }
}
