package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * lord_of_the_burning_skies - Ability 1: Lightning Cone
 * Spawns a cone of lightning in front of the player (up to 80 blocks, expanding diagonally)
 */
public record UseLordAbility1Packet() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UseLordAbility1Packet> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_lord_ability1"));

    /**
     * The payload carries no fields, so the codec writes nothing and always decodes to the same
     * empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLordAbility1Packet> STREAM_CODEC =
            StreamCodec.unit(new UseLordAbility1Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLordAbility1Packet packet, IPayloadContext context) {
        // The handler runs on the network thread; enqueueWork moves the body onto the server
        // thread before touching player data or the level.
        context.enqueueWork(() -> {
            var contextPlayer = context.player();

            if (contextPlayer instanceof ServerPlayer player) {
                var cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {

                    // Check if player has max level slowness
                    if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                        var slowness = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                        // Only an amplifier of 255 or higher blocks the ability; weaker slowness
                        // still allows casting.
                        if (slowness != null && slowness.getAmplifier() >= 255) {
                            return;
                        }
                    }

                    // Check if ability is unlocked (if advancement requirements are enabled)
                    boolean requireAdvancements = player.level().getGameRules()
                            .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);

                    // When the gamerule is off, the ability works even if its unlock flag is
                    // false.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(
                                net.minecraft.network.chat.Component.literal(
                                        "§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."
                                )
                        );
                        return;
                    }

                    // Check if ability is on cooldown
                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbilityCooldown();

                    // The cooldown holds an absolute game-time tick, so a stored value of 0 or any
                    // past tick means the ability is ready.
                    if (currentTime >= cooldownEnd) {
                        // Ability is ready
                        spawnLightningCone(player);

                        // Calculate cooldown with gamerule adjustment
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // The base cooldown is 160 ticks (8 seconds), scaled by the
                        // cooldown-percent gamerule.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(160L, cooldownPercent);

                        // Set cooldown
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
            }
        });
    }

    /**
     * Lord Ability 1: Spawn a cone of lightning bolts in front of the player
     * Cone shape expands diagonally from player to 80 blocks away
     */
    private static void spawnLightningCone(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Get player's look direction
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.position();

        // Create perpendicular vectors for cone spread
        Vec3 rightVec = lookVec.cross(new Vec3(0, 1, 0)).normalize();
        // rightVec is undefined when looking straight up or down, because the look vector is then
        // parallel to the up axis and the cross product is zero before normalizing.
        Vec3 upVec = lookVec.cross(rightVec).normalize();

        // Spawn lightning bolts in expanding cone pattern
        // Starts close (5 blocks), steps outward every 5 blocks
        for (int distance = 5; distance <= 80; distance += 5) {
            // Calculate how wide the cone should be at this distance
            // At distance 80, maximum spread is 15 blocks
            double maxSpread = (distance / 80.0) * 15.0;

            // Number of bolts increases with distance
            int boltsAtDistance = Math.max(1, (int)(distance / 10));

            // Bolt counts per step run 1,1,1,1,2,2,... up to 8 at 80 blocks, since distance/10
            // truncates; the 16 steps total 72 bolts.
            for (int j = 0; j < boltsAtDistance; j++) {
                // Random offset within the cone
                double horizontalSpread = (level.random.nextDouble() - 0.5) * 2.0 * maxSpread;
                // Vertical spread is half the horizontal; at 40 blocks maxSpread is 7.5, so
                // offsets reach ±7.5 sideways and ±3.75 vertically.
                double verticalSpread = (level.random.nextDouble() - 0.5) * 2.0 * maxSpread * 0.5; // Less vertical spread

                // Calculate bolt position
                Vec3 forward = startPos.add(lookVec.scale(distance));
                Vec3 boltPos = forward.add(rightVec.scale(horizontalSpread))
                        .add(upVec.scale(verticalSpread));

                // Find ground level
                BlockPos blockPos = new BlockPos((int)boltPos.x, (int)boltPos.y, (int)boltPos.z);
                BlockPos groundPos = findGroundPosition(level, blockPos);

                EntityType.LIGHTNING_BOLT.spawn(level, groundPos, MobSpawnType.TRIGGERED);
            }
        }
    }

    /**
     * Find the ground level at the given position
     */
    private static BlockPos findGroundPosition(ServerLevel level, BlockPos startPos) {
        BlockPos checkPos = startPos;

        // Check down first
        for (int i = 0; i < 30; i++) {
            // Returns the first non-solid-floored position, which is the block just above
            // something solid.
            if (level.getBlockState(checkPos.below()).isSolid()) {
                return checkPos;
            }
            checkPos = checkPos.below();
        }

        // If nothing found going down, check up
        checkPos = startPos;
        // The upward scan rechecks the start position first, then climbs up to 29 blocks.
        for (int i = 0; i < 30; i++) {
            if (level.getBlockState(checkPos.below()).isSolid()) {
                return checkPos;
            }
            checkPos = checkPos.above();
        }

        // Fallback to original position
        return startPos;
    }
}
