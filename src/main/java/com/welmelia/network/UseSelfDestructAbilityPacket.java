package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for Explosion Master Class Ability 4 (Big Explosion).
 * Creates a large explosion centered on the player and knocks back nearby entities.
 * 40 second base cooldown (800 ticks).
 */
public record UseSelfDestructAbilityPacket() implements CustomPacketPayload {

    // Entities caught in a self-destruct explosion
    private static final Set<UUID> SELF_DESTRUCT_DAMAGED_ENTITIES = new HashSet<>();
    
    /**
     * Check if an entity was caught in a self-destruct explosion.
     * If so, remove it from the tracking set and return true.
     */
    public static boolean isSelfDestructEntity(UUID entityUUID) {
        // Removal makes each recorded hit consumable once; a second query for the same UUID
        // returns false until it is caught again.
        return SELF_DESTRUCT_DAMAGED_ENTITIES.remove(entityUUID);
    }

    /**
     * Identifier shared by client and server for this payload.
     */
    public static final CustomPacketPayload.Type<UseSelfDestructAbilityPacket> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_self_destruct_ability"));

    /**
     * No fields; decode always yields the same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseSelfDestructAbilityPacket> STREAM_CODEC =
            StreamCodec.unit(new UseSelfDestructAbilityPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseSelfDestructAbilityPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Unlike the other abilities, no stun check is made before this one.
                if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                    // Check if ability is unlocked (based on gamerule)
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility4Cooldown();

                    if (currentTime >= cooldownEnd) {
                        // Trigger self-destruct
                        selfDestruct(player);

                        // Get cooldown percentage from gamerule and apply adjusted cooldown
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // 800 ticks is 40 seconds at 20 ticks per second before the gamerule
                        // percentage.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(800, cooldownPercent); // 40 seconds base (20 TPS)

                        // Set cooldown
                        cap.setAbility4Cooldown(currentTime + adjustedCooldown);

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
     * Large explosion centered on the player with a 16 block search radius,
     * followed by extra knockback for all nearby entities.
     */
    private static void selfDestruct(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Get player's center position for the explosion
        Vec3 explosionPos = new Vec3(player.getX(), player.getY() + 0.5, player.getZ());

        // Radius of 16
        double explosionRadius = 16.0;

        // Create bounding box for the explosion area
        AABB searchBox = new AABB(explosionPos, explosionPos).inflate(explosionRadius);

        // Get all entities in the explosion radius
        List<Entity> nearbyEntities = level.getEntities(player, searchBox);
        
        // Remember all nearby entities and register living ones for ability damage tracking
        for (Entity entity : nearbyEntities) {
            // getEntities already excludes the player, so this check only guards against the same
            // entity being passed in.
            if (entity != player) {
                // Remember every caught entity
                SELF_DESTRUCT_DAMAGED_ENTITIES.add(entity.getUUID());
                
                // For LivingEntities, also register for ability damage tracking
                if (entity instanceof LivingEntity livingEntity) {
                    // Registered before the explosion so deaths caused by it can be credited to
                    // this player.
                    ClassAbilityHandler.registerAbilityDamage(player, livingEntity);
                }
            }
        }
        
        // Use level.explode() to create the explosion
        // Check if block destruction is allowed by the gamerule
        boolean canDestroyBlocks = level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

        // Get explosion power reduced by the player's explosion power reduction
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Base 16 minus the stored reduction, floored at 3; a reduction of 10 gives power 6.
        float explosionPower = calculateExplosionPower(cap, 16.0f);

        // BLOCK interaction destroys blocks without the TNT drop rules; NONE leaves terrain
        // intact.
        level.explode(player, player.getX(), player.getY() + 0.5, player.getZ(),
            explosionPower, canDestroyBlocks ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
        
        // Apply 2x knockback to all affected entities (stacks with existing explosion knockback)
        for (Entity entity : nearbyEntities) {
            // Entities killed by the blast are skipped so dead bodies are not pushed.
            if (entity != player && entity.isAlive()) {
                // Calculate direction from explosion center to entity
                Vec3 entityPos = entity.position();
                // An entity exactly at the centre gives a zero vector, which normalizes to zero
                // and receives no push.
                Vec3 direction = entityPos.subtract(explosionPos).normalize();
                
                // Calculate distance-based strength (closer = stronger knockback)
                double distance = entityPos.distanceTo(explosionPos);
                // Linear falloff: at 4 blocks distance strength is (16-4)/16 = 0.75, giving 0.75 *
                // 8 * 2 = 12 velocity; beyond 16 blocks it is 0.
                double knockbackStrength = Math.max(0.0, (explosionRadius - distance) / explosionRadius);
                
                // Base knockback multiplier
                double knockbackMultiplier = 8.0 * knockbackStrength;
                
                // Apply 2x amplification
                knockbackMultiplier *= 2.0;

                // Apply knockback vector
                Vec3 knockback = direction.scale(knockbackMultiplier);
                // Added to the current velocity, so it stacks with the explosion's own knockback.
                entity.setDeltaMovement(entity.getDeltaMovement().add(knockback));
                // Marks the entity so the server sends the new velocity to clients this tick.
                entity.hurtMarked = true;
            }
        }
    }

    /**
     * Calculate explosion power minus the player's explosion power reduction.
     * Minimum explosion power is 3.
     */
    private static float calculateExplosionPower(PlayerClassData cap, float basePower) {
        // A negative reduction would raise the power above the base, since only a lower bound is
        // applied.
        int reduction = cap.getExplosionPowerReduction();
        float adjustedPower = basePower - reduction;
        // Minimum explosion power of 3 to still have some effect
        return Math.max(3.0f, adjustedPower);
    }
}
