package com.welmelia.event;

import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Tracks custom End Crystal explosion timers from abilities
 */
public class EndCrystalTracker {

    // Store crystal data with owner UUID
    private static class CrystalData {
        /**
         * Game time in ticks at or after which the crystal detonates.
         */
        public final long explosionTime;
        public final UUID ownerUUID; // null for non-player crystals

        public CrystalData(long explosionTime, UUID ownerUUID) {
            this.explosionTime = explosionTime;
            this.ownerUUID = ownerUUID;
        }
    }

    /**
     * Keyed by crystal UUID, so tracking the same crystal again replaces its timer and owner.
     */
    private static final Map<UUID, CrystalData> CRYSTAL_DATA = new HashMap<>();

    // Track which entities were caught in End Crystal explosions
    private static final Set<UUID> END_CRYSTAL_DAMAGED_ENTITIES = new HashSet<>();

    // Explosions collected during tracking, triggered later in the same tick
    private static class PendingExplosion {
        public final ServerLevel level;
        public final Vec3 position;
        public final UUID ownerUUID;
        public final EndCrystal crystal;

        public PendingExplosion(ServerLevel level, Vec3 position, UUID ownerUUID, EndCrystal crystal) {
            this.level = level;
            this.position = position;
            this.ownerUUID = ownerUUID;
            this.crystal = crystal;
        }
    }

    /**
     * Register a custom End Crystal with its explosion timing and owner
     */
    public static void trackCrystal(EndCrystal crystal, long explosionGameTime, UUID ownerUUID) {
        CRYSTAL_DATA.put(crystal.getUUID(), new CrystalData(explosionGameTime, ownerUUID));
    }

    /**
     * Register a custom End Crystal without owner (for monsters, etc.)
     */
    public static void trackCrystal(EndCrystal crystal, long explosionGameTime) {
        CRYSTAL_DATA.put(crystal.getUUID(), new CrystalData(explosionGameTime, null));
    }

    /**
     * Check server tick for crystals that need to explode
     * Collects explosions to trigger, then detonates them after iterating the tracked crystals
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Explosions are collected first and fired after the loop, so the tracking map is not
        // touched by explosion side effects while it is being iterated.
        List<PendingExplosion> pendingExplosions = new ArrayList<>();

        // Find all crystals that should explode
        Iterator<Map.Entry<UUID, CrystalData>> iterator = CRYSTAL_DATA.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, CrystalData> entry = iterator.next();
            UUID crystalUUID = entry.getKey();
            CrystalData data = entry.getValue();

            // Find the crystal entity by UUID
            EndCrystal crystal = findCrystalByUUID(event.getServer().getAllLevels(), crystalUUID);

            // If crystal doesn't exist or is dead, remove from tracking
            if (crystal == null || crystal.isRemoved() || !crystal.isAlive()) {
                iterator.remove();
                continue;
            }

            // Check if it's time to explode
            long currentGameTime = crystal.level().getGameTime();
            // Time is read from the crystal's own level, so crystals in different dimensions use
            // their own clock.
            if (currentGameTime >= data.explosionTime) {
                // The entry is removed even if the level is not a ServerLevel, so a crystal never
                // explodes twice.
                if (crystal.level() instanceof ServerLevel serverLevel) {
                    // Queue for explosion this tick
                    pendingExplosions.add(new PendingExplosion(serverLevel, crystal.position(), data.ownerUUID, crystal));
                }
                // Remove from tracking (will discard the crystal after triggering explosion)
                iterator.remove();
            }
        }

        // Now trigger all the explosions
        for (PendingExplosion explosion : pendingExplosions) {
            ServerLevel serverLevel = explosion.level;
            Vec3 explosionPos = explosion.position;

            // Get the owner if we have UUID
            Player owner = null;
            if (explosion.ownerUUID != null) {
                // Null when the owner is offline; the explosion then has no attributed source and
                // no ability damage is registered.
                owner = serverLevel.getServer().getPlayerList().getPlayer(explosion.ownerUUID);
            }

            // Base explosion power, also used as the affected radius
            float explosionPower = 18.0F;

            // Register ability damage for all living entities in radius
            AABB explosionArea = new AABB(explosionPos, explosionPos).inflate(explosionPower);
            // The box spans the power value in every direction, e.g. 18 blocks each way, a
            // 36-block cube rather than a sphere.
            for (Entity entity : serverLevel.getEntities(null, explosionArea)) {
                if (entity instanceof LivingEntity livingEntity) {
                    END_CRYSTAL_DAMAGED_ENTITIES.add(entity.getUUID());

                    // Register ability damage when the crystal has an online owner
                    if (owner != null) {
                        ClassAbilityHandler.registerAbilityDamage(owner, livingEntity);
                    }
                }
            }

            // Create explosion WITHOUT fire
            // Check if ability block destruction is enabled
            boolean destroyBlocks = serverLevel.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

            // Explosion power reduced by the owner's explosion power reduction (min 3)
            float actualPower = calculateExplosionPower(owner, explosionPower);

            // The owner is passed as the explosion source so damage and kills are attributed to
            // that player when online.
            serverLevel.explode(
                owner,
                explosionPos.x,
                explosionPos.y,
                explosionPos.z,
                actualPower,
                destroyBlocks
                    ? Level.ExplosionInteraction.BLOCK
                    : Level.ExplosionInteraction.NONE
            );

            // Discard the crystal after explosion (no drops)
            if (explosion.crystal != null && !explosion.crystal.isRemoved()) {
                // Discarding removes the crystal without its normal destruction behavior and
                // drops.
                explosion.crystal.discard();
            }
        }
    }

    /**
     * Find a crystal entity by UUID across all levels
     */
    private EndCrystal findCrystalByUUID(Iterable<ServerLevel> levels, UUID uuid) {
        for (ServerLevel level : levels) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof EndCrystal crystal) {
                return crystal; // Return the crystal entity
            }
        }
        return null;
    }

    /**
     * Calculate explosion power based on the owner's explosion power reduction
     *
     * @param owner The player who caused the explosion
     * @param basePower The base explosion power
     * @return Reduced explosion power (basePower - reduction, at least 3)
     */
    private static float calculateExplosionPower(Player owner, float basePower) {
        if (owner instanceof ServerPlayer serverPlayer) {
            PlayerClassData cap = serverPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            int enchantLevel = cap.getExplosionPowerReduction();
            // Example: reduction 5 gives power 13; reduction 20 would give -2, clamped to 3.
            return Math.max(3.0F, basePower - enchantLevel);
        }
        // Without an online owner the full base power is used.
        return basePower;
    }

    /**
     * Removes the damaged entity from the End Crystal tracking set
     */
    @SubscribeEvent
    public void onEntityDamage(LivingIncomingDamageEvent event) {
        // Any incoming damage clears the mark, so an entity stays flagged only until its next
        // damage event.
        END_CRYSTAL_DAMAGED_ENTITIES.remove(event.getEntity().getUUID());
    }
}
