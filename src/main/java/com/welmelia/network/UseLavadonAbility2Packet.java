package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.ai.goal.CopyOwnerTargetGoal;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.entity.FireRainFireball;
import com.welmelia.entity.ModEntities;
import com.welmelia.entity.SummonedBlaze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when Lavadon uses ability 2.
 * Server updates cooldown and triggers mode-specific effects:
 * - Fire Mode: Chaos Fire Drain - Extinguishes all burning entities within 30 blocks,
 *              heals 4 HP (2 hearts) per extinguished entity, triggers on ability 2
 * - Fire Ranged Mode: Apocalypse Fire Rain - Raycast to target, summon 9 falling fireballs
 *                     in 3x3 grid (5 blocks above target, 5 block spacing, downward trajectory)
 */
public record UseLavadonAbility2Packet() implements CustomPacketPayload {

    /**
     * Tracks summoned Blazes for despawn after 30 seconds
     * Maps player UUID -> list of summon data
     */
    public static final Map<UUID, List<SummonData>> SUMMONED_BLAZES = new HashMap<>();

    /**
     * Stores summon data for tracking despawn timing
     */
    public static class SummonData {
        /**
         * UUID of the spawned blaze. Despawn code has to look the entity up by this value, since
         * no entity reference is stored.
         */
        public final java.util.UUID entityUUID;
        public final long despawnTime;

        public SummonData(java.util.UUID entityUUID, long despawnTime) {
            this.entityUUID = entityUUID;
            // Absolute game time in ticks when the blaze should be removed, in the same clock as
            // getGameTime.
            this.despawnTime = despawnTime;
        }
    }

    /**
     * The payload id must match on client and server, or the packet will not be routed.
     */
    public static final CustomPacketPayload.Type<UseLavadonAbility2Packet> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_lavadon_ability2"));

    /**
     * The packet carries no fields, so the codec writes nothing and always decodes to one shared
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLavadonAbility2Packet> STREAM_CODEC =
            StreamCodec.unit(new UseLavadonAbility2Packet());

    // Mode constants
    private static final int MELEE_FIRE_MODE = 0;
    /**
     * These mode numbers must match the values that getLavadonMode returns.
     */
    private static final int FIRE_RANGED_MODE = 1;
    private static final int SUMMON_MODE = 2;
    private static final int ENCHANTMENT_MODE = 3;

    // Chaos Fire Drain constants
    private static final double DRAIN_RADIUS = 30.0; // 30 block radius
    private static final float HEAL_PER_ENTITY = 4.0f; // 2 hearts (4 HP) per entity
    /**
     * Base value only; setCooldown scales it by the ABILITY_COOLDOWN_PERCENT game rule.
     */
    private static final long DRAIN_COOLDOWN_TICKS = 200; // 10 seconds (200 ticks)

    // Apocalypse Fire Rain constants
    private static final double FIREBALL_HEIGHT_ABOVE = 5.0; // 5 blocks above target
    /**
     * The grid spans -5 to +5 blocks on each axis, so the nine fireballs cover an 11x11 block area
     * around the target.
     */
    private static final double FIREBALL_SPACING = 5.0; // 5 blocks between fireballs
    /**
     * When nothing is hit within this distance, the fireballs fall around a point in midair 100
     * blocks along the look direction.
     */
    private static final double MAX_RAYCAST_DISTANCE = 100.0; // Max distance for targeting
    private static final long RAIN_COOLDOWN_TICKS = 200; // 10 seconds (200 ticks)

    // Enchantment mode constants
    private static final int BUFF_DURATION_TICKS = 1200; // 60 seconds in ticks
    /**
     * Amplifier 1 shows as level II, because amplifier 0 is level I.
     */
    private static final int BUFF_AMPLIFIER = 1; // Level II (amplifier 1)
    /**
     * The cooldown is longer than the 60-second buff, so the buff never stays up all the time
     * unless the cooldown percent rule drops it below 1200 ticks.
     */
    private static final long ENCHANTMENT_COOLDOWN_TICKS = 1500; // 75 seconds (1500 ticks)

    // Summon mode constants
    private static final int BLAZE_COUNT = 4; // 4 Blazes per summon
    private static final double BLAZE_SPAWN_RADIUS = 3.0; // Spawn within 3 blocks
    private static final long BLAZE_SUMMON_COOLDOWN_TICKS = 700; // 35 seconds (700 ticks)
    /**
     * At 20 ticks per second this is 30 seconds. It is shorter than the 700-tick summon cooldown,
     * so at base settings one wave is gone before the next can be called.
     */
    private static final int BLAZE_DESPAWN_TICKS = 600; // 30 seconds (600 ticks)

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLavadonAbility2Packet packet, IPayloadContext context) {
        // Runs on the main server thread, because the handlers spawn entities, edit the world and
        // change the attachment data, none of which is safe from the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
        // Only a ServerPlayer is acted on, so a packet with any other sender does nothing.
        if (contextPlayer instanceof ServerPlayer player) {
            // Get player class data
            var classData = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Check if player is Lavadon
            if (classData.getPlayerClass() == PlayerClass.LAVADON) {
                // Check if ability 2 is unlocked
                boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                // When the game rule does not require advancements, an ability 2 that is still
                // locked can be used anyway. The return leaves the queued task only, not the
                // packet handler.
                if (!ModGameRules.isAbilityUsable(classData.isAbility2Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete advancement to unlock."));
                    return;
                }

                // MODE CHECK: Execute different ability 2 based on mode
                int currentMode = classData.getLavadonMode();

                // Check if ability 2 is on cooldown
                long currentTime = player.level().getGameTime();
                long cooldownEnd = classData.getAbility2Cooldown();

                // The cooldown end is an absolute game time. A value of zero or any past tick lets
                // the ability fire. While the cooldown runs, the packet is dropped without any
                // message to the player.
                if (currentTime >= cooldownEnd) {
                    // Only the four known modes set a cooldown. Any other mode value gets only a
                    // chat message and no cooldown.
                    switch (currentMode) {
                        case MELEE_FIRE_MODE:
                            activateFireDrain(player, classData, currentTime);
                            break;

                        case FIRE_RANGED_MODE:
                            activateFireRain(player, classData, currentTime);
                            break;

                        case SUMMON_MODE:
                            activateBlazeSummon(player, classData, currentTime);
                            break;

                        case ENCHANTMENT_MODE:
                            activatePowerBuff(player, classData, currentTime);
                            break;

                        // An unknown mode leaves the cooldown as it was, so pressing again repeats
                        // this message and costs nothing.
                        default:
                            String modeName = classData.getLavadonModeName();
                            player.sendSystemMessage(Component.literal(
                                "§c[LAVADON]§r §fAbility 2 not yet implemented for §e" +
                                modeName + "§f mode."
                            ));
                            break;
                    }
                }
            }
        }
        });
    }

    /**
     * Activate Fire Drain ability for Fire Mode
     * Scans all burning entities within 30 blocks, extinguishes them, and heals the player.
     * Each extinguished entity restores 4 HP (2 hearts).
     * Visual effects: fire extinguishing particles at each burning entity, healing particles on player, ambient fire drops.
     */
    private static void activateFireDrain(ServerPlayer player, PlayerClassData classData, long currentTime) {
        // The search box is a cube. The filter then trims it to a true sphere.
        ServerLevel level = player.serverLevel();

        // Get all entities within 30 block radius
        AABB searchBounds = new AABB(
            player.getX() - DRAIN_RADIUS, player.getY() - DRAIN_RADIUS, player.getZ() - DRAIN_RADIUS,
            player.getX() + DRAIN_RADIUS, player.getY() + DRAIN_RADIUS, player.getZ() + DRAIN_RADIUS
        );

        // Only living entities are drained. Burning items, arrows and other non-living entities
        // are left alone.
        List<LivingEntity> burningEntities = level.getEntitiesOfClass(
            LivingEntity.class,
            searchBounds,
            entity -> {
                // Skip the player themselves
                if (entity == player) return false;

                // Check if within radius
                double distanceToPlayer = entity.distanceTo(player);
                // The distance check removes the corners of the cube. A corner point sits about 52
                // blocks away (30 times the square root of 3).
                if (distanceToPlayer > DRAIN_RADIUS) return false;

                // Check if entity is on fire
                return entity.isOnFire();
            }
        );

        // Fire Drain activation sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.5f, 0.6f);

        // Each entity on fire counts once, with no cap. For example, 5 burning mobs heal 20 HP.
        int extinguishedCount = 0;

        // Extinguish each burning entity and draw visual connection
        for (LivingEntity target : burningEntities) {
            // Calculate entity position for particle effect
            double tx = target.getX();
            // Effects aim at the middle of the entity's height instead of its feet.
            double ty = target.getY() + target.getBbHeight() / 2.0f;
            double tz = target.getZ();

            // Extinguish the entity
            target.clearFire();

            // Spawn fire extinguishing particles at entity's location
            level.sendParticles(ParticleTypes.SMOKE, tx, ty, tz,
                10, 0.3, 0.3, 0.3, 0.02);
            level.sendParticles(ParticleTypes.CLOUD, tx, ty, tz,
                5, 0.2, 0.2, 0.2, 0.01);

            // Draw particle line from extinguished entity to player (visual connection effect)
            drawParticleLine(level, tx, ty, tz, player.getX(), player.getY() + 1.0, player.getZ());

            extinguishedCount++;
        }

        // Heal player for each extinguished entity
        float totalHealing = extinguishedCount * HEAL_PER_ENTITY;
        // Nothing is healed when no entity burns, but the cooldown below is still set, so a miss
        // uses up the ability.
        if (extinguishedCount > 0) {
            // heal clamps at max health, so healing beyond the cap is lost, even though the
            // message still reports the full amount.
            player.heal(totalHealing);

            // Calculate hearts restored for feedback
            float heartsHealed = totalHealing / 2.0f;

            // Success healing sound
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.5f);

            // Healing particles
            level.sendParticles(ParticleTypes.HEART,
                player.getX(), player.getY() + 1.5, player.getZ(),
                (int)Math.min(heartsHealed, 10), 0.5, 0.5, 0.5, 0.1);

            // Ambient fire drops around player
            // Fire extinguishing drains the power of fire into LAVADON
            for (int i = 0; i < 30; i++) {
                // The flame particles start on a ring 1 to 1.5 blocks from the player.
                double angle = Math.random() * Math.PI * 2.0;
                double distance = 1.0 + Math.random() * 0.5;
                double px = player.getX() + Math.cos(angle) * distance;
                double py = player.getY() + 0.5 + Math.random() * 1.5;
                double pz = player.getZ() + Math.sin(angle) * distance;

                // Particles move toward player (draining effect)
                double vx = (player.getX() - px) * 0.1;
                // Velocity is 10% of the offset to a point 1 block above the player's feet, so the
                // flames drift inward.
                double vy = (player.getY() + 1.0 - py) * 0.1;
                double vz = (player.getZ() - pz) * 0.1;

                level.sendParticles(ParticleTypes.FLAME,
                    px, py, pz,
                    1, vx, vy, vz, 0.02);
            }

            // Optional: Send feedback to player
            boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
            if (showNotifications) {
                player.sendSystemMessage(Component.literal("§c[FIRE DRAIN]§r §fExtinguished §e" + extinguishedCount +
                    "§f target(s)! Healed §a" + String.format("%.1f", heartsHealed) + " hearts§f!"));
            }
        } else {
            // No burning entities found
            boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
            if (showNotifications) {
                player.sendSystemMessage(Component.literal("§c[FIRE DRAIN]§r §7No burning targets in range."));
            }

            // Minimal visual feedback - faint smoke
            for (int i = 0; i < 20; i++) {
                double angle = Math.random() * Math.PI * 2.0;
                double distance = Math.random() * 5.0;
                double px = player.getX() + Math.cos(angle) * distance;
                double py = player.getY() + 1.0;
                double pz = player.getZ() + Math.sin(angle) * distance;

                level.sendParticles(ParticleTypes.SMOKE, px, py, pz,
                    1, 0.0, 0.1, 0.0, 0.01);
            }
        }

        // Set Fire Drain cooldown (10 seconds with GameRules modifiers)
        setCooldown(player, classData, currentTime, DRAIN_COOLDOWN_TICKS);
    }

    /**
     * Activate Fire Rain ability for Fire Ranged Mode
     * Raycasts from player crosshair to find target area, then summons 9 fireballs
     * in a 3x3 grid, 5 blocks above target, falling downward.
     * Visual effects: ghast warning and firecharge use sounds on cast, flame and smoke particles at each spawn point.
     */
    private static void activateFireRain(ServerPlayer player, PlayerClassData classData, long currentTime) {
        // The raycast starts at the eyes, so the target matches the crosshair.
        ServerLevel level = player.serverLevel();

        // Raycast from player eyes
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(MAX_RAYCAST_DISTANCE));

        // Ray trace to find target block
        BlockHitResult hitResult = level.clip(new ClipContext(
            eyePos,
            endPos,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));

        Vec3 targetPos;
        if (hitResult.getType() == HitResult.Type.BLOCK) {
            BlockPos hitBlock = hitResult.getBlockPos();
            // The target is the top centre of the block that was hit. The hit face is ignored, so
            // a wall hit still targets above that block.
            targetPos = new Vec3(hitBlock.getX() + 0.5, hitBlock.getY() + 1, hitBlock.getZ() + 0.5);
        } else {
            // No block hit - use max distance position
            targetPos = endPos;
        }

        // Spawn 9 fireballs in 3x3 grid pattern at 5 blocks above target
        double spawnY = targetPos.y + FIREBALL_HEIGHT_ABOVE;

        // Cast sounds - ghast warning at target, firecharge use at player
        level.playSound(null, targetPos.x, spawnY, targetPos.z,
            SoundEvents.GHAST_WARN, SoundSource.PLAYERS, 2.0f, 1.0f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);

        int fireballCount = 0;
        // The 3x3 loop always makes exactly nine fireballs, so fireballCount ends at 9.
        for (int gridX = -1; gridX <= 1; gridX++) {
            for (int gridZ = -1; gridZ <= 1; gridZ++) {
                // Calculate spawn position in 3x3 grid
                double spawnX = targetPos.x + (gridX * FIREBALL_SPACING);
                double spawnZ = targetPos.z + (gridZ * FIREBALL_SPACING);

                // Create fireball with custom entity type
                FireRainFireball fireball = new FireRainFireball(
                    ModEntities.FIRE_RAIN_FIREBALL.get(),
                    level
                );

                // Set owner to player
                fireball.setOwner(player);

                // Set position
                fireball.setPos(spawnX, spawnY, spawnZ);

                // Set downward trajectory (0, -0.5, 0) = straight down
                fireball.setDeltaMovement(0, -0.5, 0);

                // Add fireball to world
                level.addFreshEntity(fireball);

                // Spawn particles at spawn location
                level.sendParticles(ParticleTypes.FLAME,
                    spawnX, spawnY, spawnZ,
                    10, 0.3, 0.3, 0.3, 0.05);
                level.sendParticles(ParticleTypes.SMOKE,
                    spawnX, spawnY, spawnZ,
                    5, 0.2, 0.2, 0.2, 0.02);

                fireballCount++;
            }
        }

        // Ambient ground particles at target location
        for (int i = 0; i < 30; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            // The flames spread up to 7.5 blocks, which reaches past the outer fireball columns.
            double radius = Math.random() * (FIREBALL_SPACING * 1.5);
            double px = targetPos.x + Math.cos(angle) * radius;
            double pz = targetPos.z + Math.sin(angle) * radius;

            level.sendParticles(ParticleTypes.FLAME,
                px, targetPos.y + 0.5, pz,
                1, 0.0, 0.2, 0.0, 0.02);
        }

        // Optional: Send feedback to player
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        if (showNotifications) {
            player.sendSystemMessage(Component.literal("§c[FIRE RAIN]§r §fSummoned §e" + fireballCount +
                "§f fireballs!"));
        }

        // Set Fire Rain cooldown (10 seconds with GameRules modifiers)
        setCooldown(player, classData, currentTime, RAIN_COOLDOWN_TICKS);
    }

    /**
     * Activate Power Buff ability for Enchantment Mode
     * Grants the player Jump Boost II and Strength II for 60 seconds.
     * Visual effects: fire buff aura, happy villager particles swirling around player.
     */
    private static void activatePowerBuff(ServerPlayer player, PlayerClassData classData, long currentTime) {
        ServerLevel level = player.serverLevel();

        // Apply Jump Boost II
        player.addEffect(new MobEffectInstance(
            MobEffects.JUMP,
            BUFF_DURATION_TICKS,  // 1200 ticks = 60 seconds
            BUFF_AMPLIFIER,       // Level II (amplifier 1)
            false,                // Not ambient
            true                  // Visible (shows particles)
        ));

        // Apply Strength II (MobEffects.DAMAGE_BOOST is Strength)
        player.addEffect(new MobEffectInstance(
            MobEffects.DAMAGE_BOOST,
            BUFF_DURATION_TICKS,  // 1200 ticks = 60 seconds
            BUFF_AMPLIFIER,       // Level II (amplifier 1)
            false,                // Not ambient
            true                  // Visible (shows particles)
        ));

        // Activation sound - power surge
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 0.5f, 1.2f);

        // Fire buff aura particles around player
        for (int i = 0; i < 30; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double distance = 0.5 + Math.random() * 1.0;
            double px = player.getX() + Math.cos(angle) * distance;
            double py = player.getY() + Math.random() * 2.0;
            double pz = player.getZ() + Math.sin(angle) * distance;

            level.sendParticles(ParticleTypes.FLAME, px, py, pz,
                1, 0.0, 0.1, 0.0, 0.02);
        }

        // Happy villager particles swirling in a spiral around player
        for (int i = 0; i < 25; i++) {
            // Two full turns over 25 steps, rising 2.5 blocks.
            double angle = (i / 25.0) * Math.PI * 4.0; // Two full rotations
            double height = (i / 25.0) * 2.5;
            double radius = 0.8;
            double px = player.getX() + Math.cos(angle) * radius;
            double py = player.getY() + height;
            double pz = player.getZ() + Math.sin(angle) * radius;

            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, px, py, pz,
                2, 0.1, 0.1, 0.1, 0.02);
        }

        // Optional: Send feedback to player
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        if (showNotifications) {
            player.sendSystemMessage(Component.literal("§c[POWER BUFF]§r §fGranted §aJump Boost II§f and §cStrength II§f for 60 seconds!"));
        }

        // Set Enchantment mode cooldown (75 seconds)
        setCooldown(player, classData, currentTime, ENCHANTMENT_COOLDOWN_TICKS);
    }

    /**
     * Activate Blaze Summon ability for Summon Mode
     * Spawns 4 Blazes around the player that copy the player's target.
     * Each Blaze is tracked with a despawn time 30 seconds after summoning.
     * Visual effects: Mystical summoning particles at each spawn location
     */
    private static void activateBlazeSummon(ServerPlayer player, PlayerClassData classData, long currentTime) {
        // The summon list is per player and is never cleared here. Repeated casts add more entries
        // to it.
        ServerLevel level = player.serverLevel();

        // Summoning sound - mystical fire
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 2.0f, 0.8f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Calculate despawn time
        long despawnTime = currentTime + BLAZE_DESPAWN_TICKS;

        // Spawn Blazes around player in a circle
        List<SummonData> summonList = SUMMONED_BLAZES.computeIfAbsent(
            player.getUUID(), k -> new ArrayList<>()
        );

        int summonedCount = 0;
        for (int i = 0; i < BLAZE_COUNT; i++) {
            // Calculate position in circle around player
            double angle = (i / (double)BLAZE_COUNT) * Math.PI * 2.0;
            double spawnX = player.getX() + Math.cos(angle) * BLAZE_SPAWN_RADIUS;
            double spawnY = player.getY() + 1.0;
            double spawnZ = player.getZ() + Math.sin(angle) * BLAZE_SPAWN_RADIUS;

            // Create custom SummonedBlaze entity
            var blaze = new SummonedBlaze(ModEntities.SUMMONED_BLAZE.get(), level);

            if (blaze != null) {
                // Set position
                blaze.setPos(spawnX, spawnY, spawnZ);

                // Set summoner for ownership tracking
                blaze.setSummoner(player.getUUID());

                // Add tags for easy identification
                blaze.addTag("LavadonMinion");
                // This tag carries the owner UUID, so the owner can be found from the entity
                // alone.
                blaze.addTag("LavadonOwner:" + player.getUUID().toString());

                // Persistence - won't despawn naturally
                blaze.setPersistenceRequired();

                // Add to world
                level.addFreshEntity(blaze);

                // TARGET FOLLOWING: Add CopyOwnerTargetGoal to target whatever player targets
                // Goal priority 1
                blaze.targetSelector.addGoal(1, new CopyOwnerTargetGoal(blaze, player.getUUID()));

                // Track for despawn
                summonList.add(new SummonData(blaze.getUUID(), despawnTime));

                // Summoning particles at spawn location
                // Fire particles rising
                level.sendParticles(ParticleTypes.FLAME,
                    spawnX, spawnY + 0.5, spawnZ,
                    25, 0.5, 0.5, 0.5, 0.1);

                // Smoke puff
                level.sendParticles(ParticleTypes.SMOKE,
                    spawnX, spawnY + 0.5, spawnZ,
                    15, 0.3, 0.3, 0.3, 0.05);

                // Lava drops
                level.sendParticles(ParticleTypes.LAVA,
                    spawnX, spawnY, spawnZ,
                    5, 0.3, 0.2, 0.3, 0.02);

                summonedCount++;
            }
        }

        // Additional ambient particles around player
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double distance = Math.random() * BLAZE_SPAWN_RADIUS;
            double px = player.getX() + Math.cos(angle) * distance;
            double py = player.getY() + Math.random() * 2.0;
            double pz = player.getZ() + Math.sin(angle) * distance;

            level.sendParticles(ParticleTypes.FLAME, px, py, pz,
                1, 0.0, 0.15, 0.0, 0.03);
        }

        // Send feedback to player
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        if (showNotifications) {
            player.sendSystemMessage(Component.literal("§c[BLAZE SUMMON]§r §fSummoned §e" + summonedCount +
                "§f Blazes to fight for you! (30s duration)"));
        }

        // Set Summon mode cooldown (35 seconds)
        setCooldown(player, classData, currentTime, BLAZE_SUMMON_COOLDOWN_TICKS);
    }

    /**
     * Helper method to set cooldown for ability 2 with GameRules support
     * and sync all cooldowns to the client.
     *
     * @param player The player who triggered the ability
     * @param classData The player's class data attachment
     * @param currentTime The current game time
     * @param baseCooldown The base cooldown duration in ticks
     */
    private static void setCooldown(ServerPlayer player, PlayerClassData classData,
                                     long currentTime, long baseCooldown) {
        // The percent comes from the game rule, and calculateAdjustedCooldown scales the base
        // duration. The end tick is absolute.
        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(baseCooldown, cooldownPercent);
        classData.setAbility2Cooldown(currentTime + adjustedCooldown);

        // Sync cooldowns to client
        ModNetworking.sendToPlayer(new SyncCooldownPacket(
            classData.getAbilityCooldown(),
            classData.getAbility2Cooldown(),
            classData.getAbility3Cooldown(),
            classData.getAbility4Cooldown(),
            classData.getDashCooldown()
        ), player);
    }

    /**
     * Helper method to draw particle line from extinguished entity to player.
     * Visual effect for fire energy draining from entities to the Lavadon.
     */
    private static void drawParticleLine(ServerLevel level,
                                          double x1, double y1, double z1,
                                          double x2, double y2, double z2) {
        double distance = Math.sqrt(
            Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2)
        );

        // Two particles per block; an entity 10 blocks away gets 20. The loop stops before the
        // player's own point.
        int particleCount = (int)(distance * 2); // 2 particles per block

        for (int i = 0; i < particleCount; i++) {
            double t = i / (double)particleCount;

            // Linear interpolation
            double px = x1 + (x2 - x1) * t;
            double py = y1 + (y2 - y1) * t;
            double pz = z1 + (z2 - z1) * t;

            // Fire particles flowing to player
            // Use FLAME and SOUL_FIRE_FLAME for visual variety
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.FLAME, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            } else {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
