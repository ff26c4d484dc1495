package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.ai.goal.CopyOwnerTargetGoal;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.entity.MeteorProjectile;
import com.welmelia.entity.ModEntities;
import com.welmelia.entity.SummonedGhast;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when Lavadon uses Ability 3
 * 
 * FIRE ELEMENTAL MODES:
 * - melee_fire mode: "Fire Detonate" - Detonates all burning entities in 15 block range. 22s cooldown. RANGE: 15 blocks.
 * - fire_ranged mode: "Meteor Strike" - Calls down a meteor. 35s cooldown. RANGE: 100 blocks
 * - summon mode: "Ghast Summon" - Summons 2 Ghasts for 35 seconds. 30s cooldown. SUMMON OFFSET: 3.0 blocks horizontally, SUMMON HEIGHT: 10.0 blocks above
 * - enchantment mode: "Shield Buff" - Applies Absorption XII for 60 seconds. 80s cooldown.
 */
public record UseLavadonAbility3Packet() implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<UseLavadonAbility3Packet> TYPE = 
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_lavadon_ability3"));
    
    /**
     * The packet has no fields, so the codec always decodes to one new empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLavadonAbility3Packet> STREAM_CODEC = 
            StreamCodec.unit(new UseLavadonAbility3Packet());
    
    // Lavadon mode constants
    private static final int MELEE_FIRE_MODE = 0;
    /**
     * These mode values must match what getLavadonMode() stores, because the switch in handle
     * dispatches on them directly.
     */
    private static final int FIRE_RANGED_MODE = 1;
    private static final int SUMMON_MODE = 2;
    private static final int ENCHANTMENT_MODE = 3;
    
    // Ghast summoning
    private static final int GHAST_COUNT = 2;
    /**
     * The ghast spawn height is measured from the player's feet, and the smoke column below uses
     * the same value.
     */
    private static final double GHAST_SPAWN_HEIGHT = 10.0; // Blocks above player
    /**
     * The summons last 35 seconds at 20 ticks per second, and this lifetime is longer than the
     * 30-second cooldown.
     */
    private static final int GHAST_DESPAWN_TICKS = 700; // 35 seconds
    private static final long GHAST_SUMMON_COOLDOWN_TICKS = 600; // 30 seconds
    
    // Summoned Ghast tracking for auto-despawn
    public static class SummonData {
        /**
         * The UUID is stored instead of the entity reference, so the ghast can be found again
         * after it unloads or the level reloads.
         */
        public final UUID entityUUID;
        /**
         * The despawn time is an absolute game-time tick, compared against getGameTime().
         */
        public final long despawnTime;
        
        public SummonData(UUID entityUUID, long despawnTime) {
            this.entityUUID = entityUUID;
            this.despawnTime = despawnTime;
        }
    }
    // UUID -> List of SummonData
    public static final Map<UUID, List<SummonData>> SUMMONED_GHASTS = new HashMap<>();
    
    // Fire detonate
    private static final double DETONATE_RADIUS = 15.0;
    /**
     * Each base cooldown is scaled by the ABILITY_COOLDOWN_PERCENT game rule in setCooldown before
     * it is stored.
     */
    private static final long DETONATE_COOLDOWN_TICKS = 440; // 22 seconds
    
    // Meteor strike
    private static final double METEOR_HEIGHT_ABOVE = 30.0; // Spawn meteors 30 blocks above target
    /**
     * This is the maximum meteor aiming range. The ray stops at block colliders and passes through
     * fluids.
     */
    private static final double MAX_RAYCAST_DISTANCE = 100.0; // Maximum distance to raycast to find ground
    private static final long METEOR_COOLDOWN_TICKS = 700; // 35 seconds
    
    // Shield buff
    private static final int SHIELD_DURATION_TICKS = 1200; // 60 seconds
    /**
     * MobEffectInstance amplifiers start at 0 for level I, so 11 means level XII. Each level adds
     * 2 absorption points, which is 24 points or 12 hearts.
     */
    private static final int SHIELD_AMPLIFIER = 11; // ABSORPTION XII
    private static final long SHIELD_COOLDOWN_TICKS = 1600; // 80 seconds
    
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseLavadonAbility3Packet packet, IPayloadContext context) {
        // The work is queued on the server thread because the payload handler can run off the game
        // thread, and everything below touches the level, entities and attachment data.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            
            // The packet carries no data, so the sender from the context is the only input;
            // anything that is not a ServerPlayer is ignored.
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                    // Check if abilities are enabled (require advancements)
                    boolean requireAdvancements = player.level().getGameRules()
                            .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    
                    // The lock check comes before the cooldown check, so a locked player always
                    // gets the locked message, even while a cooldown would block the ability
                    // anyway.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete advancement to unlock."));
                        return;
                    }
                    
                    int currentMode = cap.getLavadonMode();
                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility3Cooldown();
                    
                    // Each mode's method sets the next cooldown itself, so while the cooldown is
                    // still running the request does nothing and the player gets no message.
                    if (currentTime >= cooldownEnd) {
                        switch (currentMode) {
                            case MELEE_FIRE_MODE:
                                activateFireDetonate(player, cap, currentTime);
                                break;
                            case FIRE_RANGED_MODE:
                                activateMeteorStrike(player, cap, currentTime);
                                break;
                            case SUMMON_MODE:
                                activateGhastSummon(player, cap, currentTime);
                                break;
                            case ENCHANTMENT_MODE:
                                activateShieldBuff(player, cap, currentTime);
                                break;
                            // Any mode value outside 0 to 3 lands here; no cooldown is set, so the
                            // player can retry at once.
                            default:
                                // Other modes have no ability 3
                                String modeName = cap.getLavadonModeName();
                                player.sendSystemMessage(Component.literal("§c[LAVADON]§r §fAbility 3 not yet implemented for §e" + modeName + "§f mode."));
                                break;
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Mode 0 (MELEE_FIRE_MODE): Fire Detonate
     * 
     * - RANGE: Instantly detonates all burning entities in 15 block radius
     * - COOLDOWN: 22 seconds (DETONATE_COOLDOWN_TICKS = 440)
     * - Deals damage based on fire duration
     * 
     * @param player Server player
     * @param cap Player class data
     * @param currentTime Current game time
     */
    private static void activateFireDetonate(ServerPlayer player, PlayerClassData cap, long currentTime) {
        ServerLevel level = player.serverLevel();
        
        // Find all entities in radius with fire
        AABB areaOfEffect = new AABB(
                player.getX() - DETONATE_RADIUS, player.getY() - DETONATE_RADIUS, player.getZ() - DETONATE_RADIUS,
                player.getX() + DETONATE_RADIUS, player.getY() + DETONATE_RADIUS, player.getZ() + DETONATE_RADIUS
        );
        
        List<LivingEntity> burningEntities = level.getEntitiesOfClass(
                LivingEntity.class,
                areaOfEffect,
                entity -> {
                    // The caster never counts as a target, even when the caster is burning.
                    if (entity == player) return false;
                    
                    // Check distance (must be within spherical radius)
                    double distance = entity.distanceTo(player);
                    // The AABB query returns a cube, so this distance check trims it to a sphere
                    // of radius 15. A target at the cube corner, about 26 blocks away, is left
                    // out.
                    if (distance > DETONATE_RADIUS) return false;
                    
                    // Check if entity is on fire
                    return entity.isOnFire();
                }
        );
        
        // Play massive explosion sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
        
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5F, 0.5F);
        
        // The source uses ON_FIRE with the player attached as the attacker, so kills and aggro are
        // credited to the caster.
        DamageSource fireSource = level.damageSources().source(DamageTypes.ON_FIRE, player);
        
        int detonatedCount = 0;
        float totalDamageDealt = 0.0F;
        
        // Detonate all burning entities
        for (LivingEntity target : burningEntities) {
            // Calculate damage based on fire duration (1 damage per second of fire)
            int fireTicks = target.getRemainingFireTicks();
            // Remaining fire ticks become damage at 20 ticks per point. For example, 100 ticks
            // left gives 5.0 damage, which is 2.5 hearts.
            float fireDamage = (float) fireTicks / 20.0F; // 1 damage per second
            
            // Minimum damage
            if (fireDamage < 1.0F) {
                // A target that just caught fire, with fewer than 20 ticks left, still takes 1
                // point, so every detonated target takes at least 1.0.
                fireDamage = 1.0F;
            }
            
            double targetX = target.getX();
            // Effects are centred on the middle of the target's bounding box rather than at its
            // feet. The position is read before hurt(), so it stays where the target was hit.
            double targetY = target.getY() + target.getBbHeight() / 2;
            double targetZ = target.getZ();
            
            // Remove fire before damaging
            target.clearFire();
            
            // Deal fire damage
            target.hurt(fireSource, fireDamage);
            
            // Create explosion at target location
            level.sendParticles(ParticleTypes.FLAME, targetX, targetY, targetZ,
                    30, 0.5, 0.5, 0.5, 0.15);
            level.sendParticles(ParticleTypes.LAVA, targetX, targetY, targetZ,
                    10, 0.3, 0.3, 0.3, 0.1);
            level.sendParticles(ParticleTypes.SMOKE, targetX, targetY, targetZ,
                    15, 0.4, 0.4, 0.4, 0.05);
            level.sendParticles(ParticleTypes.EXPLOSION, targetX, targetY, targetZ,
                    1, 0.0, 0.0, 0.0, 0.0);
            
            level.playSound(null, targetX, targetY, targetZ,
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.5F, 0.8F);
            
            detonatedCount++;
            totalDamageDealt += fireDamage;
        }
        
        // Visual effect for the center
        for (int i = 0; i < 40; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * DETONATE_RADIUS;
            double particleX = player.getX() + Math.cos(angle) * distance;
            double particleY = player.getY() + 0.5 + Math.random();
            double particleZ = player.getZ() + Math.sin(angle) * distance;
            
            double velX = Math.cos(angle) * 0.1;
            double velZ = Math.sin(angle) * 0.1;
            
            level.sendParticles(ParticleTypes.FLAME, particleX, particleY, particleZ,
                    1, velX, 0.05, velZ, 0.02);
        }
        
        // The notification game rule only hides chat messages; the damage, particles and cooldown
        // happen regardless.
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        
        if (detonatedCount > 0) {
            // Damage points become hearts at 2 points per heart. For example, 7.0 total damage is
            // shown as "3.5 hearts".
            float heartsDealt = totalDamageDealt / 2.0F;
            if (showNotifications) {
                player.sendSystemMessage(Component.literal("§c[FIRE DETONATE]§r §fDetonated §e" + detonatedCount +
                        "§f target(s)! Total damage: §c" + String.format("%.1f", heartsDealt) + " hearts§f!"));
            }
        } else {
            if (showNotifications) {
                player.sendSystemMessage(Component.literal("§c[FIRE DETONATE]§r §7No burning targets in range."));
            }
            
            // Visual smoke effect if no targets
            for (int i = 0; i < 20; i++) {
                double angle = Math.random() * Math.PI * 2;
                // The fallback smoke uses a fixed 3-block radius instead of DETONATE_RADIUS, so it
                // stays close to the caster.
                double distance = Math.random() * 3.0;
                double particleX = player.getX() + Math.cos(angle) * distance;
                double particleY = player.getY() + 1.0;
                double particleZ = player.getZ() + Math.sin(angle) * distance;
                
                level.sendParticles(ParticleTypes.SMOKE, particleX, particleY, particleZ,
                        1, 0.0, 0.1, 0.0, 0.01);
            }
        }
        
        // Set cooldown (22 seconds)
        setCooldown(player, cap, currentTime, DETONATE_COOLDOWN_TICKS);
    }
    
    /**
     * Mode 1 (FIRE_RANGED_MODE): Meteor Strike
     * 
     * - RANGE: Calls down a meteor where the player is looking
     * - COOLDOWN: 35 seconds (METEOR_COOLDOWN_TICKS = 700)
     * 
     * @param player Server player
     * @param cap Player class data
     * @param currentTime Current game time
     */
    private static void activateMeteorStrike(ServerPlayer player, PlayerClassData cap, long currentTime) {
        ServerLevel level = player.serverLevel();
        
        // Raycast to find ground where player is looking
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(MAX_RAYCAST_DISTANCE));
        
        BlockHitResult hitResult = level.clip(new ClipContext(
                eyePos,
                endPos,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        
        // Get target ground position
        Vec3 targetPos;
        // A miss, such as looking at the sky or at nothing within 100 blocks, still fires the
        // meteor at the far end of the ray, so the ability is never wasted.
        if (hitResult.getType() == HitResult.Type.BLOCK) {
            // Hit ground block
            BlockPos hitBlock = hitResult.getBlockPos();
            // Hitting a block aims at the centre of the block's top face. For example, a hit on
            // block (10, 64, -3) targets (10.5, 65, -2.5).
            targetPos = new Vec3(hitBlock.getX() + 0.5, hitBlock.getY() + 1, hitBlock.getZ() + 0.5);
        } else {
            // Fallback to far end of raycast
            targetPos = endPos;
        }
        
        // Spawn position for the meteor (30 blocks above target)
        double spawnX = targetPos.x;
        // The meteor always starts 30 blocks straight above the target, so the target point
        // decides where it lands, not the player's position.
        double spawnY = targetPos.y + METEOR_HEIGHT_ABOVE;
        double spawnZ = targetPos.z;
        
        // Play dramatic charging sound at target location
        level.playSound(null, spawnX, spawnY, spawnZ,
                SoundEvents.GHAST_WARN, SoundSource.PLAYERS, 3.0F, 0.5F);
        
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5F, 0.5F);
        
        // Launch direction directly downward
        Vec3 direction = new Vec3(0.0, -1.0, 0.0);
        
        // Create meteor projectile at calculated spawn position
        MeteorProjectile meteor = new MeteorProjectile(
                ModEntities.METEOR_PROJECTILE.get(),
                level
        );
        
        meteor.setOwner(player);
        meteor.setPos(spawnX, spawnY, spawnZ);
        // Movement is straight down at 0.5 blocks per tick. It is set before addFreshEntity so the
        // first tick already falls.
        meteor.setDeltaMovement(direction.scale(0.5));
        level.addFreshEntity(meteor);
        
        // Visual effect - dramatic explosion indicator at target
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * Math.PI * 2;
            double radius = Math.random() * 5.0;
            double particleX = targetPos.x + Math.cos(angle) * radius;
            double particleZ = targetPos.z + Math.sin(angle) * radius;
            
            level.sendParticles(ParticleTypes.FLAME, particleX, targetPos.y + 0.5, particleZ,
                    1, 0.0, 0.3, 0.0, 0.05);
            
            level.sendParticles(ParticleTypes.LAVA, particleX, targetPos.y + 0.2, particleZ,
                    1, 0.0, 0.1, 0.0, 0.02);
        }
        
        // Particle trail from sky
        for (int i = 0; i < 30; i++) {
            // The trail runs downward from the spawn point in 0.5-block steps, covering 30 × 0.5 =
            // 15 blocks, which is half the drop height.
            double partY = spawnY - i * 0.5;
            level.sendParticles(ParticleTypes.FLAME, spawnX, partY, spawnZ,
                    3, 0.5, 0.5, 0.5, 0.02);
        }
        
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        if (showNotifications) {
            player.sendSystemMessage(Component.literal("§c[METEOR STRIKE]§r §fSummoned a massive meteor!"));
        }
        
        // Set cooldown (35 seconds)
        setCooldown(player, cap, currentTime, METEOR_COOLDOWN_TICKS);
    }
    
    /**
     * Mode 2 (SUMMON_MODE): Ghast Summon
     * 
     * - SUMMONS: 2 Ghasts above the player
     * - DURATION: 35 seconds, then they despawn
     * - COOLDOWN: 30 seconds (GHAST_SUMMON_COOLDOWN_TICKS = 600)
     * 
     * @param player Server player
     * @param cap Player class data
     * @param currentTime Current game time
     */
    private static void activateGhastSummon(ServerPlayer player, PlayerClassData cap, long currentTime) {
        ServerLevel level = player.serverLevel();
        
        // Play summoning sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GHAST_AMBIENT, SoundSource.PLAYERS, 2.0F, 0.7F);
        
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0F, 0.8F);
        
        // Every ghast from one cast shares one absolute despawn tick, 700 ticks after the cast.
        // Because the 600-tick cooldown is shorter, a second cast can overlap the first pair for
        // up to 100 ticks.
        long despawnTime = currentTime + GHAST_DESPAWN_TICKS;
        // Entries are keyed by the summoner's UUID and only ever appended to here; whatever reads
        // despawnTime elsewhere has to remove the expired entries.
        List<SummonData> summonList = SUMMONED_GHASTS.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        
        int summonedCount = 0;
        
        // Spawn Ghasts
        for (int i = 0; i < GHAST_COUNT; i++) {
            // Calculate spawn position (above player, spread out horizontally)
            double offsetX = (i == 0) ? -3.0 : 3.0; // Left and right
            // With GHAST_COUNT at 2, this gives one ghast 3 blocks to the west (negative X) and
            // one 3 blocks to the east. Any extra ghasts would also go to +3 and overlap the
            // second.
            double spawnX = player.getX() + offsetX;
            double spawnY = player.getY() + GHAST_SPAWN_HEIGHT;
            double spawnZ = player.getZ();
            
            // Create Ghast entity using custom SummonedGhast
            SummonedGhast ghast = new SummonedGhast(
                    ModEntities.SUMMONED_GHAST.get(),
                    level
            );
            
            if (ghast != null) {
                ghast.setPos(spawnX, spawnY, spawnZ);
                
                // Configure summoned Ghast
                ghast.setSummoner(player.getUUID());
                // The tag and owner tag are strings on the entity, so other code can recognise
                // minions without reading SUMMONED_GHASTS.
                ghast.addTag("LavadonMinion"); // Tag for team identification
                ghast.addTag("LavadonOwner:" + player.getUUID().toString()); // Owner-specific tag
                // Persistence keeps the normal mob despawn from removing the ghast before its
                // tracked despawn time.
                ghast.setPersistenceRequired(); // Don't despawn naturally
                
                // Spawn the Ghast
                level.addFreshEntity(ghast);
                
                // Add custom targeting goal to make Ghast follow player's attack target
                ghast.targetSelector.addGoal(1, new CopyOwnerTargetGoal(ghast, player.getUUID()));
                
                // Track for despawning
                summonList.add(new SummonData(ghast.getUUID(), despawnTime));
                
                // Spawn effect - smoke and fire burst
                level.sendParticles(ParticleTypes.SMOKE, spawnX, spawnY, spawnZ,
                        40, 2.0, 2.0, 2.0, 0.1);
                level.sendParticles(ParticleTypes.FLAME, spawnX, spawnY, spawnZ,
                        25, 1.5, 1.5, 1.5, 0.08);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, spawnX, spawnY, spawnZ,
                        15, 1.0, 1.0, 1.0, 0.05);
                
                summonedCount++;
            }
        }
        
        // Additional visual effect above player
        for (int i = 0; i < 60; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * 4.0;
            double particleX = player.getX() + Math.cos(angle) * distance;
            // The smoke column spans from the player's feet up to the ghast spawn height, which
            // links the player to the summons.
            double particleY = player.getY() + Math.random() * GHAST_SPAWN_HEIGHT;
            double particleZ = player.getZ() + Math.sin(angle) * distance;
            
            level.sendParticles(ParticleTypes.SMOKE, particleX, particleY, particleZ,
                    1, 0.0, 0.2, 0.0, 0.03);
        }
        
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        if (showNotifications) {
            player.sendSystemMessage(Component.literal("§c[GHAST SUMMON]§r §fSummoned §e" + summonedCount +
                    "§f Ghasts above you! (35s duration)"));
        }
        
        // Set cooldown (30 seconds)
        setCooldown(player, cap, currentTime, GHAST_SUMMON_COOLDOWN_TICKS);
    }
    
    /**
     * Mode 3 (ENCHANTMENT_MODE): Shield Buff
     * 
     * - EFFECT: Applies Absorption for 60 seconds (1200 ticks)
     * - AMPLIFIER: 11 (ABSORPTION XII)
     * - COOLDOWN: 80 seconds (SHIELD_COOLDOWN_TICKS = 1600)
     * 
     * @param player Server player
     * @param cap Player class data
     * @param currentTime Current game time
     */
    private static void activateShieldBuff(ServerPlayer player, PlayerClassData cap, long currentTime) {
        ServerLevel level = player.serverLevel();
        
        // Apply Absorption effect with amplifier 11 (ABSORPTION XII)
        player.addEffect(new MobEffectInstance(
                MobEffects.ABSORPTION,
                SHIELD_DURATION_TICKS, // 60 seconds
                SHIELD_AMPLIFIER, // ABSORPTION XII
                false, // Not ambient
                true // Show particles
        ));
        
        // Play activation sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2F, 0.8F);
        
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        
        // Visual effect - rising fire and heart particles
        for (int i = 0; i < 40; i++) {
            double angle = Math.random() * Math.PI * 2;
            // Flames form a ring 0.8 to 1.3 blocks from the player's centre, so they stay outside
            // the player's own hitbox.
            double distance = 0.8 + Math.random() * 0.5;
            double particleX = player.getX() + Math.cos(angle) * distance;
            double particleY = player.getY() + Math.random() * 2.0;
            double particleZ = player.getZ() + Math.sin(angle) * distance;
            
            level.sendParticles(ParticleTypes.FLAME, particleX, particleY, particleZ,
                    1, 0.0, 0.05, 0.0, 0.01);
        }
        
        // Heart particles
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * 1.0;
            double particleX = player.getX() + Math.cos(angle) * distance;
            double particleY = player.getY() + 1.0 + Math.random();
            double particleZ = player.getZ() + Math.sin(angle) * distance;
            
            level.sendParticles(ParticleTypes.HEART, particleX, particleY, particleZ,
                    1, 0.0, 0.2, 0.0, 0.05);
        }
        
        // Shield aura effect (enchant particles)
        for (int ring = 0; ring < 3; ring++) {
            double ringRadius = 1.0 + ring * 0.3;
            double ringHeight = 0.5 + ring * 0.8;
            
            for (int i = 0; i < 12; i++) {
                // Each ring has 12 evenly spaced points, 30 degrees apart, and the three rings
                // grow from a radius of 1.0 to 1.6 and a height of 0.5 to 2.1.
                double angle = (i / 12.0) * Math.PI * 2;
                double particleX = player.getX() + Math.cos(angle) * ringRadius;
                double particleY = player.getY() + ringHeight;
                double particleZ = player.getZ() + Math.sin(angle) * ringRadius;
                
                level.sendParticles(ParticleTypes.ENCHANT, particleX, particleY, particleZ,
                        3, 0.1, 0.1, 0.1, 0.02);
            }
        }
        
        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
        if (showNotifications) {
            player.sendSystemMessage(Component.literal("§c[SHIELD BUFF]§r §fGranted §6Absorption XII§f (12 golden hearts) for 60 seconds!"));
        }
        
        // Set cooldown (80 seconds)
        setCooldown(player, cap, currentTime, SHIELD_COOLDOWN_TICKS);
    }
    
    /**
     * Helper method to set ability cooldown
     */
    private static void setCooldown(ServerPlayer player, PlayerClassData cap, long currentTime, long baseCooldown) {
        // The game-rule percentage is read on every use, so changing the rule affects the very
        // next cooldown without a restart.
        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(baseCooldown, cooldownPercent);
        
        // The stored value is an absolute game-time tick, not a remaining duration. It is compared
        // against getGameTime() in handle, e.g. using it at tick 10000 with a 440-tick cooldown
        // allows the next use at tick 10440 or later.
        cap.setAbility3Cooldown(currentTime + adjustedCooldown);
        
        // Sync cooldown to client
        ModNetworking.sendToPlayer(new com.welmelia.network.SyncCooldownPacket(
                cap.getAbilityCooldown(),
                cap.getAbility2Cooldown(),
                cap.getAbility3Cooldown(),
                cap.getAbility4Cooldown(),
                cap.getDashCooldown()
        ), player);
    }
}
