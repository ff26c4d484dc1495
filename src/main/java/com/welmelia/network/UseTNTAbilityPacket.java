package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for Explosion Master Class Ability 2.
 * Spawns an explosion at the crosshair position.
 * 8 second cooldown (160 ticks).
 */
public record UseTNTAbilityPacket() implements CustomPacketPayload {

    /**
     * Identifier shared by client and server for this payload.
     */
    public static final CustomPacketPayload.Type<UseTNTAbilityPacket> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_tnt_ability"));

    /**
     * No fields; decode always yields the same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseTNTAbilityPacket> STREAM_CODEC =
            StreamCodec.unit(new UseTNTAbilityPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseTNTAbilityPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is stunned
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    return; // Player is stunned, cannot use abilities
                }

                if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                    // Check if ability is unlocked (based on gamerule)
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    // Locked ability exits before the cooldown is touched.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility2Cooldown();

                    if (currentTime >= cooldownEnd) {
                        // Trigger explosion at crosshair
                        triggerExplosionAtCrosshair(player);

                        // Get cooldown percentage from gamerule and apply adjusted cooldown
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // 160 ticks is 8 seconds at 20 ticks per second before the gamerule
                        // percentage.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(160, cooldownPercent); // 8 seconds base (20 TPS)

                        // Set cooldown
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
            }
        });
    }

    /**
     * Trigger an explosion at the crosshair position
     */
    private static void triggerExplosionAtCrosshair(ServerPlayer player) {
        // Raycast to find where player is looking (max 100 blocks)
        Vec3 eyePos = player.getEyePosition();
        // The ray uses the server's view of the look direction, not anything sent by the client.
        Vec3 lookVec = player.getLookAngle();
        // If nothing is hit within 100 blocks the explosion happens in mid-air at this end point.
        Vec3 endPos = eyePos.add(lookVec.scale(100.0)); // Max distance 100 blocks

        // Raycast for blocks
        ClipContext raycastContext = new ClipContext(
            eyePos, endPos,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            player
        );
        
        // OUTLINE uses block selection shapes and fluids are ignored, so the blast lands on the
        // block the player would see selected, passing through water.
        BlockHitResult blockHit = player.level().clip(raycastContext);
        
        // Determine explosion position: use hit block or max distance
        Vec3 explosionPos = blockHit.getType() != HitResult.Type.MISS
            ? blockHit.getLocation()
            : endPos;

        // Power 4 matches vanilla TNT.
        Level level = player.level();
        float explosionPower = 4.0f; // TNT-like explosion

        // Track all entities caught in the explosion for damage kill tracking
        if (level instanceof ServerLevel serverLevel) {
            // Define explosion radius (approximately explosionPower * 2)
            AABB explosionRadius = new AABB(explosionPos, explosionPos).inflate(explosionPower * 2.0f);
            
            // Get all entities in the explosion radius and register them for kill tracking
            for (Entity entity : serverLevel.getEntities(player, explosionRadius)) {
                // Entities are registered before exploding so kills can be credited; the box is a
                // cube of half-width 8, so corners reach beyond the blast's actual range.
                if (entity instanceof LivingEntity livingEntity) {
                    // Register this entity for ability damage tracking
                    ClassAbilityHandler.registerAbilityDamage(player, livingEntity);
                }
            }
        }

        // Check if block destruction is allowed by the gamerule
        boolean canDestroyBlocks = level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

        // The player is the source entity, so damage is attributed to the player; TNT interaction
        // makes destroyed blocks drop as TNT would.
        level.explode(
            player, // Source entity
            explosionPos.x, explosionPos.y, explosionPos.z,
            explosionPower,
            canDestroyBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE // Block destruction toggle based on gamerule
        );
    }
}
