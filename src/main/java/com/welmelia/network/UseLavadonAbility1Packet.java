package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.entity.ModEntities;
import com.welmelia.entity.SummonedWitherSkeleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when Lavadon uses Ability 1.
 * Mode-dependent functionality:
 * - MELEE/FIRE: Fire Burst (AOE fire damage around player)
 * - FIRE RANGED: Fire Beam (linear fire beam in look direction)
 * - SUMMON: Nether Guard (spawn Wither Skeletons for 25s)
 * - ENCHANTMENT: Enchantment Buff (Haste II + Speed II for 60s)
 */
public record UseLavadonAbility1Packet() implements CustomPacketPayload {

    // Summoned entities tracker
    public static final Map<UUID, List<SummonData>> SUMMONED_WITHER_SKELETONS = new HashMap<>();

    /**
     * Data class to track summoned entities and their despawn time.
     */
    public static class SummonData {
        /**
         * This refers to the summoned entity, not to its owner.
         */
        public final UUID entityUUID;
        /**
         * This is an absolute game-time tick, compared against the level's getGameTime.
         */
        public final long despawnTime;

        public SummonData(UUID entityUUID, long despawnTime) {
            this.entityUUID = entityUUID;
            this.despawnTime = despawnTime;
        }
    }

    public static final CustomPacketPayload.Type<UseLavadonAbility1Packet> TYPE =
        new CustomPacketPayload.Type<>(WelmeliaMod.id("use_lavadon_ability1"));

    /**
     * The packet carries no fields, so the unit codec writes no bytes and decodes to a fresh empty
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLavadonAbility1Packet> STREAM_CODEC =
        StreamCodec.unit(new UseLavadonAbility1Packet());

    // Lavadon mode constants
    private static final int MELEE_FIRE_MODE = 0;
    private static final int FIRE_RANGED_MODE = 1;
    private static final int SUMMON_MODE = 2;
    private static final int ENCHANTMENT_MODE = 3;

    // Fire Burst parameters (Melee/Fire mode)
    private static final double BURST_RADIUS = 8.0;
    private static final float FIRE_DAMAGE = 4.0F; // 2 hearts
    private static final int FIRE_DURATION_SECONDS = 5;
    private static final long BASE_COOLDOWN_TICKS = 80; // 4 seconds

    // Fire Beam parameters (Ranged mode)
    private static final double BEAM_LENGTH = 80.0;
    private static final double BEAM_WIDTH = 3.0;

    // Enchantment Buff parameters (Enchantment mode)
    private static final int BUFF_DURATION_TICKS = 1200; // 60 seconds
    private static final int BUFF_AMPLIFIER = 1; // Level II (0 = I, 1 = II)
    private static final long ENCHANTMENT_COOLDOWN_TICKS = 1400; // ~70 seconds

    // Wither Skeleton Summon parameters (Summon mode)
    private static final int WITHER_SKELETON_COUNT = 6;
    private static final double WITHER_SKELETON_SPAWN_RADIUS = 3.0;
    private static final long NETHER_GUARD_COOLDOWN_TICKS = 600; // 30 seconds
    private static final int WITHER_SKELETON_DESPAWN_TICKS = 500; // 25 seconds

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLavadonAbility1Packet packet, IPayloadContext context) {
        // The work is queued onto the main server thread because the handler changes the world and
        // player data. The player is null-checked by its type test, so only server players take
        // effect.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is using Lavadon class
                if (cap.getPlayerClass() != PlayerClass.LAVADON) {
                    return;
                }

                // Check ability 1 unlock status
                boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                // The unlock is only enforced when the REQUIRE_ADVANCEMENTS_FOR_ABILITIES game
                // rule is on. isAbilityUsable combines both flags.
                if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete advancement to unlock."));
                    return;
                }

                // Get current Lavadon mode
                int currentMode = cap.getLavadonMode();
                long currentTime = player.level().getGameTime();

                // Check cooldown
                long cooldownEnd = cap.getAbilityCooldown();
                // Every mode shares the one ability-1 cooldown slot. A press during the cooldown
                // is dropped without any message.
                if (currentTime < cooldownEnd) {
                    return; // On cooldown
                }

                // Mode-dependent ability activation
                switch (currentMode) {
                    case MELEE_FIRE_MODE:
                        activateFireBurst(player, cap, currentTime);
                        break;

                    case FIRE_RANGED_MODE:
                        activateFireBeam(player, cap, currentTime);
                        break;

                    case SUMMON_MODE:
                        activateNetherGuard(player, cap, currentTime);
                        break;

                    case ENCHANTMENT_MODE:
                        activateEnchantmentBuff(player, cap, currentTime);
                        break;

                    default:
                        String modeName = cap.getLavadonModeName();
                        player.sendSystemMessage(Component.literal("§c[LAVADON]§r §fAbility 1 not yet implemented for §e" + modeName + "§f mode."));
                        break;
                }
            }
        });
    }

    /**
     * Activates Fire Burst (Melee/Fire mode Ability 1).
     * Creates AOE fire damage burst around player - all monsters and players within 8 blocks take 2 hearts fire damage and burn for 5 seconds.
     *
     * @param player Server player instance
     * @param cap Player class data capability
     * @param currentTime Current game time in ticks
     */
    private static void activateFireBurst(ServerPlayer player, PlayerClassData cap, long currentTime) {
        var level = player.serverLevel();

        // Create AABB for 8 block radius around player
        AABB areaOfEffect = new AABB(
            player.getX() - BURST_RADIUS,
            player.getY() - BURST_RADIUS,
            player.getZ() - BURST_RADIUS,
            player.getX() + BURST_RADIUS,
            player.getY() + BURST_RADIUS,
            player.getZ() + BURST_RADIUS
        );

        // Find all valid targets (Monsters + Players, excluding caster and creative/spectator)
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, areaOfEffect, entity -> {
            if (entity == player) return false; // Don't hit self

            // The AABB is a cube, so its corners reach about 13.9 blocks away (8 times the square
            // root of 3). This distance check trims the targets to a sphere of radius 8.
            double distance = entity.distanceTo(player);
            // Distance is measured from entity position to player position, so height offsets
            // count toward the 8 blocks.
            if (distance > BURST_RADIUS) return false; // Must be within 8 blocks

            // Only Monster subclasses and players pass this filter. Passive mobs inside the radius
            // are left unharmed.
            if (entity instanceof Monster) {
                return true; // Hit all monsters
            }

            if (entity instanceof Player otherPlayer) {
                // Hit non-creative/non-spectator players
                return !otherPlayer.isCreative() && !otherPlayer.isSpectator();
            }

            return false;
        });

        // Play fire burst sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5F, 0.8F);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);

        // Spawn flame particles scattered within the burst radius
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * Math.PI * 2;
            // The particle distance is sampled linearly, so particles cluster toward the center of
            // the burst instead of spreading evenly.
            double distance = Math.random() * BURST_RADIUS;
            double px = player.getX() + Math.cos(angle) * distance;
            double py = player.getY() + 1.0 + Math.random() * 2.0; // +1 to +3 blocks
            double pz = player.getZ() + Math.sin(angle) * distance;

            level.sendParticles(ParticleTypes.FLAME,
                px, py, pz, 1, 0.0, 0.1, 0.0, 0.05);
        }

        // Lava particles rising from ground
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * BURST_RADIUS * 0.5;
            double px = player.getX() + Math.cos(angle) * distance;
            double py = player.getY() + 0.5;
            double pz = player.getZ() + Math.sin(angle) * distance;

            level.sendParticles(ParticleTypes.LAVA,
                px, py, pz, 1, 0.0, 0.2, 0.0, 0.0);
        }

        // Create fire damage source
        DamageSource fireSource = level.damageSources().source(DamageTypes.ON_FIRE, player);

        // Apply fire burst to all targets
        int hitCount = 0;
        for (LivingEntity target : targets) {
            // Apply fire damage
            target.hurt(fireSource, FIRE_DAMAGE);

            // Set fire for visual effect (100 ticks = 5 seconds)
            target.setRemainingFireTicks(100);

            // Spawn impact particles
            level.sendParticles(ParticleTypes.FLAME,
                target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(),
                15, 0.3, 0.3, 0.3, 0.05);

            hitCount++;
        }

        // Check if notifications should be shown
        boolean showNotifications = player.level().getGameRules()
            .getBoolean(com.welmelia.ModGameRules.SHOW_CLASS_NOTIFICATIONS);

        if (showNotifications) {
            // Send feedback to player
            if (hitCount > 0) {
                player.sendSystemMessage(Component.literal("§c[FIRE BURST]§r §fIgnited §e" + hitCount + "§f target(s) in flames!"));
            } else {
                player.sendSystemMessage(Component.literal("§c[FIRE BURST]§r §7No targets in range."));
            }
        }

        // Set cooldown (mode-specific)
        setCooldown(player, cap, currentTime);
    }

    /**
     * Activates Fire Beam (Fire Ranged mode Ability 1).
     * Creates a linear fire beam in the player's look direction, damaging all entities in path.
     *
     * @param player Server player instance
     * @param cap Player class data capability
     * @param currentTime Current game time in ticks
     */
    private static void activateFireBeam(ServerPlayer player, PlayerClassData cap, long currentTime) {
        var level = player.serverLevel();

        // Get player's look direction vector
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition();

        // Play beam sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.5F, 1.2F);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 1.5F);

        // Create fire damage source
        DamageSource fireSource = level.damageSources().source(DamageTypes.ON_FIRE, player);

        // Track hit entities to avoid duplicate damage
        java.util.Set<LivingEntity> hitEntities = new java.util.HashSet<>();

        // Create beam particles and detect entities along the path
        Vec3 endPos = startPos.add(lookVec.scale(BEAM_LENGTH));

        // Spawn beam particles
        int particleSteps = 240;
        // There are 240 particle steps over 80 blocks, one every 1/3 block. i never reaches 240,
        // so no particle is sent at the exact endpoint.
        for (int i = 0; i < particleSteps; i++) {
            double t = (double) i / particleSteps;
            double px = startPos.x + (endPos.x - startPos.x) * t;
            double py = startPos.y + (endPos.y - startPos.y) * t;
            double pz = startPos.z + (endPos.z - startPos.z) * t;

            // Flame particles for beam
            level.sendParticles(ParticleTypes.FLAME,
                px, py, pz, 2, 0.1, 0.1, 0.1, 0.01);

            // Occasional lava particles for intensity
            if (i % 5 == 0) {
                level.sendParticles(ParticleTypes.LAVA,
                    px, py, pz, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }

        // Check for entities in beam path and apply damage
        double halfWidth = BEAM_WIDTH / 2.0;
        int checkSteps = 160;

        // The loop uses <= so the endpoint itself is sampled, giving 161 boxes. Steps are 80 / 160
        // = 0.5 blocks apart and each box is 3 blocks wide, so neighbouring boxes overlap heavily.
        // The hitEntities set keeps each target to one hit.
        for (int i = 0; i <= checkSteps; i++) {
            double t = (double) i / checkSteps;
            double checkX = startPos.x + (endPos.x - startPos.x) * t;
            double checkY = startPos.y + (endPos.y - startPos.y) * t;
            double checkZ = startPos.z + (endPos.z - startPos.z) * t;

            // Create small AABB at this position
            AABB checkBox = new AABB(
                checkX - halfWidth, checkY - halfWidth, checkZ - halfWidth,
                checkX + halfWidth, checkY + halfWidth, checkZ + halfWidth
            );

            // Find entities in this section
            List<LivingEntity> entitiesInSection = level.getEntitiesOfClass(
                LivingEntity.class,
                checkBox,
                entity -> {
                    if (entity == player) return false;
                    // This filter only skips entities that earlier steps already hit. Entities
                    // found twice within the same step are skipped by the check in the loop below.
                    if (hitEntities.contains(entity)) return false;

                    // Hit all entities (monsters, passive mobs)
                    if (entity instanceof Player otherPlayer) {
                        return !otherPlayer.isCreative() && !otherPlayer.isSpectator();
                    }

                    // Unlike Fire Burst, the beam is not limited to Monster, so passive mobs and
                    // other non-player living entities are hit too.
                    return true; // Hit all mobs
                }
            );

            // Apply damage to entities in this section
            for (LivingEntity target : entitiesInSection) {
                // Overlapping boxes can return the same entity, and the predicate only sees
                // entities from earlier steps. This check is what keeps a target from being
                // damaged twice in one beam.
                if (hitEntities.contains(target)) continue;

                hitEntities.add(target);

                // Apply fire damage
                target.hurt(fireSource, FIRE_DAMAGE);

                // Set target on fire
                target.setRemainingFireTicks(100); // 5 seconds

                // Spawn impact particles
                level.sendParticles(ParticleTypes.FLAME,
                    target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(),
                    20, 0.4, 0.4, 0.4, 0.08);

                level.sendParticles(ParticleTypes.LAVA,
                    target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(),
                    5, 0.2, 0.2, 0.2, 0.05);
            }
        }

        int hitCount = hitEntities.size();

        // Check if notifications should be shown
        boolean showNotifications = player.level().getGameRules()
            .getBoolean(com.welmelia.ModGameRules.SHOW_CLASS_NOTIFICATIONS);

        if (showNotifications) {
            // Send feedback to player
            if (hitCount > 0) {
                player.sendSystemMessage(Component.literal("§c[FIRE BEAM]§r §fIncinerated §e" + hitCount + "§f target(s)!"));
            } else {
                player.sendSystemMessage(Component.literal("§c[FIRE BEAM]§r §7No targets hit."));
            }
        }

        // Set cooldown (mode-specific)
        setCooldown(player, cap, currentTime);
    }

    /**
     * Activates Enchantment Buff (Enchantment mode Ability 1).
     * Grants Haste II (for better breaking) and Speed II (for better movement) for 60 seconds.
     *
     * @param player Server player instance
     * @param cap Player class data capability
     * @param currentTime Current game time in ticks
     */
    private static void activateEnchantmentBuff(ServerPlayer player, PlayerClassData cap, long currentTime) {
        var level = player.serverLevel();

        // Apply Haste II effect
        player.addEffect(new MobEffectInstance(
            MobEffects.DIG_SPEED,
            BUFF_DURATION_TICKS,
            BUFF_AMPLIFIER,
            false,
            true
        ));

        // Apply Speed II effect
        player.addEffect(new MobEffectInstance(
            MobEffects.MOVEMENT_SPEED,
            BUFF_DURATION_TICKS,
            BUFF_AMPLIFIER,
            false,
            true
        ));

        // Play enchantment activation sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 0.5F, 1.5F);

        // Spawn enchantment particle effects - flames scattered around the player
        for (int i = 0; i < 30; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = 0.5 + Math.random() * 1.0;
            double px = player.getX() + Math.cos(angle) * distance;
            double py = player.getY() + Math.random() * 2.0;
            double pz = player.getZ() + Math.sin(angle) * distance;

            level.sendParticles(ParticleTypes.FLAME,
                px, py, pz, 1, 0.0, 0.1, 0.0, 0.02);
        }

        // Spawn enchantment table particles (book runes) spiraling upward
        for (int i = 0; i < 20; i++) {
            // The angle covers 4π over 20 points, so the runes make two full turns while rising 2
            // blocks.
            double angle = (i / 20.0) * Math.PI * 4;
            double height = (i / 20.0) * 2.0;
            double radius = 1.0;
            double px = player.getX() + Math.cos(angle) * radius;
            double py = player.getY() + height;
            double pz = player.getZ() + Math.sin(angle) * radius;

            level.sendParticles(ParticleTypes.ENCHANT,
                px, py, pz, 2, 0.1, 0.1, 0.1, 0.05);
        }

        // Check if notifications should be shown
        boolean showNotifications = player.level().getGameRules()
            .getBoolean(com.welmelia.ModGameRules.SHOW_CLASS_NOTIFICATIONS);

        if (showNotifications) {
            // Send feedback to player
            player.sendSystemMessage(Component.literal("§c[ENCHANT BUFF]§r §fGranted §eHaste II§f and §bSpeed II§f for 60 seconds!"));
        }

        // Set cooldown (mode-specific longer cooldown)
        setCooldown(player, cap, currentTime, ENCHANTMENT_COOLDOWN_TICKS);
    }

    /**
     * Activates Nether Guard (Summon mode Ability 1).
     * Summons 6 Wither Skeletons with same equipment as player to fight alongside them.
     *
     * @param player Server player instance
     * @param cap Player class data capability
     * @param currentTime Current game time in ticks
     */
    private static void activateNetherGuard(ServerPlayer player, PlayerClassData cap, long currentTime) {
        var level = player.serverLevel();

        // Play summoning sound effects
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.PLAYERS, 2.0F, 0.8F);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0F, 1.2F);

        // Calculate despawn time (25 seconds from now)
        long despawnTime = currentTime + WITHER_SKELETON_DESPAWN_TICKS;

        // Initialize summon list for this player if needed
        List<SummonData> summonList = SUMMONED_WITHER_SKELETONS.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        // Spawn 6 Wither Skeletons in a circle around player
        int summonedCount = 0;
        for (int i = 0; i < WITHER_SKELETON_COUNT; i++) {
            // Calculate spawn position in a circle around player
            double angle = (i / (double) WITHER_SKELETON_COUNT) * Math.PI * 2;
            double spawnX = player.getX() + Math.cos(angle) * WITHER_SKELETON_SPAWN_RADIUS;
            double spawnY = player.getY();
            double spawnZ = player.getZ() + Math.sin(angle) * WITHER_SKELETON_SPAWN_RADIUS;

            // Create wither skeleton entity
            SummonedWitherSkeleton witherSkeleton = new SummonedWitherSkeleton(
                ModEntities.SUMMONED_WITHER_SKELETON.get(),
                level
            );

            if (witherSkeleton != null) {
                witherSkeleton.setPos(spawnX, spawnY, spawnZ);

                // Set summoner link
                witherSkeleton.setSummoner(player.getUUID());

                // Equip with EXACT same items as player (no drops, persistent)
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack playerItem = player.getItemBySlot(slot);
                    // Each item is copied so the skeleton never shares an ItemStack with the
                    // player. A drop chance of 0 keeps duplicated gear from being farmed by
                    // killing the minions.
                    witherSkeleton.setItemSlot(slot, playerItem.copy());
                    witherSkeleton.setDropChance(slot, 0.0F); // Prevent dropping items
                }

                // Add tags for tracking and auto-cleanup
                witherSkeleton.addTag("LavadonMinion");
                // The owner UUID is also stored in a tag, so it stays readable from the entity
                // itself alongside the summoner field.
                witherSkeleton.addTag("LavadonOwner:" + player.getUUID().toString());

                // Enable persistence (won't despawn naturally)
                witherSkeleton.setPersistenceRequired();

                // Spawn the entity
                level.addFreshEntity(witherSkeleton);

                // Add custom goal to target same entities as player attacks
                witherSkeleton.targetSelector.addGoal(1,
                    new com.welmelia.ai.goal.CopyOwnerTargetGoal(witherSkeleton, player.getUUID()));

                // Add to despawn tracking
                summonList.add(new SummonData(witherSkeleton.getUUID(), despawnTime));

                // Spawn dark spawn effect
                level.sendParticles(ParticleTypes.SMOKE,
                    spawnX, spawnY + 1.0, spawnZ, 20, 0.5, 0.5, 0.5, 0.1);

                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    spawnX, spawnY + 0.5, spawnZ, 10, 0.3, 0.3, 0.3, 0.05);

                // This counts only the entities that were constructed, so the message reports the
                // real number of summons.
                summonedCount++;
            }
        }

        // Spawn particle aura around player
        for (int i = 0; i < 40; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * WITHER_SKELETON_SPAWN_RADIUS;
            double px = player.getX() + Math.cos(angle) * distance;
            double py = player.getY() + Math.random() * 2.0;
            double pz = player.getZ() + Math.sin(angle) * distance;

            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                px, py, pz, 1, 0.0, 0.1, 0.0, 0.02);
        }

        // Check if notifications should be shown
        boolean showNotifications = player.level().getGameRules()
            .getBoolean(com.welmelia.ModGameRules.SHOW_CLASS_NOTIFICATIONS);

        if (showNotifications) {
            // Send feedback to player
            player.sendSystemMessage(Component.literal("§c[NETHER GUARD]§r §fSummoned §e" + summonedCount + "§f Wither Skeletons to fight for you! (25s duration)"));
        }

        // Set cooldown (mode-specific longer cooldown)
        setCooldown(player, cap, currentTime, NETHER_GUARD_COOLDOWN_TICKS);
    }

    /**
     * Sets the cooldown for Lavadon Ability 1 with RPG factor adjustment.
     *
     * @param player Server player instance
     * @param cap Player class data capability
     * @param currentTime Current game time in ticks
     */
    private static void setCooldown(ServerPlayer player, PlayerClassData cap, long currentTime) {
        setCooldown(player, cap, currentTime, BASE_COOLDOWN_TICKS);
    }

    /**
     * Sets the cooldown for Lavadon Ability 1 with custom base cooldown and RPG factor adjustment.
     *
     * @param player Server player instance
     * @param cap Player class data capability
     * @param currentTime Current game time in ticks
     * @param baseCooldown Base cooldown in ticks
     */
    private static void setCooldown(ServerPlayer player, PlayerClassData cap, long currentTime, long baseCooldown) {
        // Apply RPG factor adjustment
        int cooldownPercent = player.level().getGameRules()
            .getInt(com.welmelia.ModGameRules.ABILITY_COOLDOWN_PERCENT);

        // The game rule scales every base cooldown, so the 80, 600 and 1400 tick values are only
        // defaults. The rounding and clamping of the result are decided by
        // calculateAdjustedCooldown.
        long adjustedCooldown = com.welmelia.ModGameRules.calculateAdjustedCooldown(
            baseCooldown,
            cooldownPercent
        );

        // The cooldown is stored as an absolute game-time tick, not as a remaining duration.
        // handle compares currentTime against this value, so the ability is usable again on
        // exactly this tick.
        cap.setAbilityCooldown(currentTime + adjustedCooldown);

        // Sync cooldown to client
        com.welmelia.network.ModNetworking.sendToPlayer(
            new com.welmelia.network.SyncCooldownPacket(
                cap.getAbilityCooldown(),
                cap.getAbility2Cooldown(),
                cap.getAbility3Cooldown(),
                cap.getAbility4Cooldown(),
                cap.getDashCooldown()
            ),
            player
        );
    }
}
