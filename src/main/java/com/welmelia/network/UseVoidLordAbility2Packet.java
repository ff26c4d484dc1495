package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.List;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Void Lord Ability 2 (Void Strike): Teleport behind target and strike.
 * Cooldown: 17 seconds
 * Effect: Teleport player to position behind targeted entity. Damage + Nausea for 6 seconds.
 *
 * This record implements {@link CustomPacketPayload} to send ability trigger data from client to server.
 */
public record UseVoidLordAbility2Packet() implements CustomPacketPayload {
    /**
     * Packet identifier for network registration.
     */
    public static final CustomPacketPayload.Type<UseVoidLordAbility2Packet> TYPE = new CustomPacketPayload.Type<>(WelmeliaMod.id("use_void_lord_ability2"));

    /**
     * Stream codec for serializing/deserializing this packet over the network.
     */
    public static final StreamCodec<FriendlyByteBuf, UseVoidLordAbility2Packet> STREAM_CODEC = StreamCodec.unit(new UseVoidLordAbility2Packet());

    /**
     * Maximum range to find target entity.
     */
    private static final double MAX_RANGE = 50.0;

    /**
     * Damage dealt to target.
     */
    private static final float DAMAGE = 6.0F;

    /**
     * Nausea duration: 6 seconds = 120 ticks.
     */
    private static final int NAUSEA_DURATION_TICKS = 120;

    /**
     * Base cooldown: 17 seconds = 340 ticks.
     * Modified by ABILITY_COOLDOWN_PERCENT game rule.
     */
    private static final long BASE_COOLDOWN_TICKS = 340L;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handles the ability trigger on the server side.
     */
    public static void handle(UseVoidLordAbility2Packet packet, IPayloadContext context) {
        // Runs on the main server thread, because the handler teleports the player, damages the
        // target and changes player data.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Only use if player is Void Lord
                if (cap.getPlayerClass() != PlayerClass.VOID_LORD) {
                    return;
                }

                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules().getBoolean(
                    ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES
                );
                if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete advancement to unlock."));
                    return;
                }

                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility2Cooldown();

                // Check cooldown
                if (currentTime >= cooldownEnd) {
                    ServerLevel serverLevel = player.serverLevel();

                    // Find target entity in the look direction
                    LivingEntity target = findTargetEntity(player, MAX_RANGE);

                    // A miss returns before the cooldown is set, so looking at nothing costs no
                    // cooldown.
                    if (target == null) {
                        // No target found
                        boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        if (showNotifications) {
                            player.sendSystemMessage(Component.literal("§5[VOID STRIKE]§r §fNo target found! Look at an entity within 50 blocks."));
                        }
                        return;
                    }

                    // Calculate position behind target
                    Vec3 targetPos = target.position();
                    // The offset uses the target's full look vector, including its vertical part.
                    // A target at (10, 64, 10) facing +Z gives (10, 64, 8.5). A target looking
                    // straight down puts the spot 1.5 blocks above it.
                    Vec3 targetLookDir = target.getLookAngle().normalize();
                    // Position behind = target position - look direction * 1.5
                    Vec3 behindPos = targetPos.subtract(targetLookDir.scale(1.5));

                    // Find safe Y level
                    double safeY = findSafeY(serverLevel, behindPos.x, behindPos.y, behindPos.z);

                    // Particles at player's position
                    double px = player.getX();
                    double py = player.getY();
                    double pz = player.getZ();

                    for (int i = 0; i < 30; i++) {
                        double offsetX = (player.getRandom().nextDouble() - 0.5) * 2.0;
                        double offsetY = player.getRandom().nextDouble() * 2.0;
                        double offsetZ = (player.getRandom().nextDouble() - 0.5) * 2.0;
                        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, px + offsetX, py + offsetY, pz + offsetZ, 1, 0, 0, 0, 0.05);
                    }

                    serverLevel.playSound(null, px, py, pz,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                            1.0F, 0.5F);

                    // Teleport player behind target
                    player.teleportTo(behindPos.x, safeY, behindPos.z);

                    // Look toward target
                    Vec3 toTarget = targetPos.subtract(player.position()).normalize();
                    // This is computed after the teleport, so player.position() is the new spot.
                    // The result follows Minecraft's yaw convention: a target straight along +Z
                    // gives 0 degrees, and one along -X gives 90. Pitch is levelled to 0.
                    float yaw = (float) (Math.atan2(-toTarget.x, toTarget.z) * (180.0 / Math.PI));
                    player.setYRot(yaw);
                    player.setXRot(0);

                    // Particles at new location
                    for (int i = 0; i < 40; i++) {
                        double offsetX = (player.getRandom().nextDouble() - 0.5) * 2.0;
                        double offsetY = player.getRandom().nextDouble() * 2.0;
                        double offsetZ = (player.getRandom().nextDouble() - 0.5) * 2.0;
                        serverLevel.sendParticles(ParticleTypes.PORTAL, behindPos.x + offsetX, safeY + offsetY, behindPos.z + offsetZ, 1, 0, 0, 0, 0.1);
                    }

                    serverLevel.playSound(null, behindPos.x, safeY, behindPos.z,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                            1.0F, 1.5F);

                    // Deal damage to target
                    target.hurt(serverLevel.damageSources().playerAttack(player), DAMAGE);

                    // Apply Nausea effect
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, NAUSEA_DURATION_TICKS, 0));

                    // Particles at target
                    for (int i = 0; i < 20; i++) {
                        // The spread covers the target's bounding box: plus or minus half its
                        // width sideways and up to its full height.
                        double pOffsetX = (player.getRandom().nextDouble() - 0.5) * target.getBbWidth();
                        double pOffsetY = player.getRandom().nextDouble() * target.getBbHeight();
                        double pOffsetZ = (player.getRandom().nextDouble() - 0.5) * target.getBbWidth();
                        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, targetPos.x + pOffsetX, targetPos.y + pOffsetY, targetPos.z + pOffsetZ, 1, 0, 0, 0, 0.02);
                    }

                    // targetPos was captured before the hit, so the sound plays where the target
                    // stood even if it was knocked back.
                    serverLevel.playSound(null, targetPos.x, targetPos.y, targetPos.z,
                            SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
                            1.0F, 0.8F);

                    // Notification
                    boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                    if (showNotifications) {
                        // The message hard-codes 6 damage and must be kept in step with DAMAGE.
                        String targetName = target.getName().getString();
                        player.sendSystemMessage(Component.literal(
                            "§5[VOID STRIKE]§r §fTeleported behind §e" + targetName + "§f! Dealt §c6 damage§f and applied §dNausea§f."
                        ));
                    }

                    // Set cooldown with GameRule adjustment
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);
                    // Ability 2 uses its own cooldown slot. The other slots are only re-sent.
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
     * Finds the closest living entity the player is looking at within max range.
     * Uses a narrow cone check around the look direction.
     */
    private static LivingEntity findTargetEntity(ServerPlayer player, double maxRange) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(maxRange));

        // Get all entities in the search area
        AABB searchBox = player.getBoundingBox().expandTowards(lookVec.scale(maxRange)).inflate(1.0);
        // Only entities inside the box, swept 50 blocks along the look vector and widened by 1,
        // are ever considered. The player is excluded here as well.
        List<Entity> entities = player.level().getEntities(player, searchBox, e -> e instanceof LivingEntity && e != player);

        LivingEntity closestTarget = null;
        // Starting at maxRange means only entities strictly closer than 50 blocks, eye to body
        // center, can qualify.
        double closestDistance = maxRange;

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity living) {
                AABB entityBox = entity.getBoundingBox().inflate(0.3);

                // Vector from the eyes to the entity's center
                Vec3 toEntity = entity.position().add(0, entity.getBbHeight() / 2.0f, 0).subtract(eyePos);
                double distance = toEntity.length();

                // distance > 0 keeps a zero vector out of normalize.
                if (distance > 0 && distance < closestDistance) {
                    // Check if entity is roughly in look direction
                    Vec3 toEntityNorm = toEntity.normalize();
                    double dot = lookVec.dot(toEntityNorm);

                    // The threshold is the angle from the look axis, acos(0.96) ≈ 16.3 degrees. At
                    // 50 blocks this allows about 14 blocks of sideways offset.
                    if (dot > 0.96) { // Roughly within a 16-degree cone
                        // Each nearer match replaces the previous one, so the nearest entity in
                        // the cone wins. Blocks in between are not checked. The method returns
                        // null when nothing qualifies.
                        closestTarget = living;
                        closestDistance = distance;
                    }
                }
            }
        }

        return closestTarget;
    }

    /**
     * Finds a safe Y level for teleport (checks for solid block below and air at feet/head).
     */
    private static double findSafeY(ServerLevel level, double x, double y, double z) {
        // Math.floor, not a cast, so -0.5 maps to block -1. If no safe spot is found within 5
        // blocks, the original unfloored y is returned unchanged.
        int blockX = (int) Math.floor(x);
        int blockY = (int) Math.floor(y);
        int blockZ = (int) Math.floor(z);

        // Try to find safe position by checking nearby Y levels
        for (int offset = 0; offset <= 5; offset++) {
            // Try below
            int checkY = blockY - offset;
            // Offsets run from 0 to 5, trying below before above, so at equal distance the lower
            // spot wins. The bounds keep the ground block (y - 1) at or above the minimum build
            // height and the head block inside the world.
            if (checkY > level.getMinBuildHeight() && checkY < level.getMaxBuildHeight() - 2) {
                if (isSafePosition(level, blockX, checkY, blockZ)) {
                    return checkY;
                }
            }
            // Try above
            checkY = blockY + offset;
            if (checkY > level.getMinBuildHeight() && checkY < level.getMaxBuildHeight() - 2) {
                if (isSafePosition(level, blockX, checkY, blockZ)) {
                    return checkY;
                }
            }
        }

        // Default: use the original Y
        return y;
    }

    /**
     * Checks if a position is safe for teleportation (solid ground, air at feet and head).
     */
    private static boolean isSafePosition(ServerLevel level, int x, int y, int z) {
        BlockPos groundPos = new BlockPos(x, y - 1, z);
        BlockPos feetPos = new BlockPos(x, y, z);
        BlockPos headPos = new BlockPos(x, y + 1, z);

        // A non-solid block, such as water, counts as clear at the feet and head but does not
        // count as ground.
        boolean solidGround = level.getBlockState(groundPos).isSolid();
        boolean feetClear = !level.getBlockState(feetPos).isSolid();
        boolean headClear = !level.getBlockState(headPos).isSolid();

        return solidGround && feetClear && headClear;
    }
}
