/*
 * Teleports a RABBIT-class player to their respawn point within the current dimension. The request
 * carries no data, and the handler runs on the game thread. It checks the player's class and any
 * active stun, and refuses if the respawn dimension differs from the current one. If no respawn
 * block is set, it falls back to the current level's shared spawn. Then it plays departure
 * effects, moves the player to the block centre, and plays arrival effects.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * An empty record, because the destination comes from the player's own respawn data on the server.
 */
public record RabbitTeleportToRespawnPacket() implements CustomPacketPayload {
    public static final Type<RabbitTeleportToRespawnPacket> TYPE =
            new Type<>(WelmeliaMod.id("rabbit_teleport_respawn"));

    /**
     * The unit codec sends nothing and always yields this one instance.
     */
    public static final StreamCodec<FriendlyByteBuf, RabbitTeleportToRespawnPacket> STREAM_CODEC =
            StreamCodec.unit(new RabbitTeleportToRespawnPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RabbitTeleportToRespawnPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();

            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // Check if player is Rabbit
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Players of other classes are ignored without a message.
            if (cap.getPlayerClass() != PlayerClass.RABBIT) return;

            // Check if stunned
            if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                player.sendSystemMessage(Component.literal("§cYou are stunned and cannot teleport!"));
                return;
            }

            // Get respawn position from player's spawn point (bed or world spawn)
            ServerLevel currentLevel = player.serverLevel();
            // This is the saved bed or anchor block, or null when none is set.
            BlockPos respawnPos = player.getRespawnPosition();
            ResourceKey<Level> respawnDimension = player.getRespawnDimension();

            // Check if respawn point is in same dimension
            if (respawnDimension != currentLevel.dimension()) {
                player.sendSystemMessage(Component.literal("§cYour respawn point is in a different dimension! Can only teleport within the same dimension."));
                return;
            }

            // If no bed set, use world spawn
            if (respawnPos == null) {
                // Shared spawn of the current level, which is the same dimension the check above
                // just confirmed.
                respawnPos = currentLevel.getSharedSpawnPos();
                player.sendSystemMessage(Component.literal("§7No bed found, teleporting to world spawn..."));
            }

            // Send particles at origin
            currentLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 50, 0.5, 1.0, 0.5, 0.3);
            currentLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

            // Teleport player
            double targetX = respawnPos.getX() + 0.5;
            double targetY = respawnPos.getY();
            double targetZ = respawnPos.getZ() + 0.5;
            player.teleportTo(targetX, targetY, targetZ);

            // Send particles at destination
            currentLevel.sendParticles(ParticleTypes.PORTAL, targetX, targetY + 1, targetZ, 50, 0.5, 1.0, 0.5, 0.3);
            // HAPPY_VILLAGER particles mark arrival at the respawn point, alongside the usual
            // portal burst.
            currentLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, targetX, targetY + 1, targetZ, 20, 0.3, 0.5, 0.3, 0.05);
            currentLevel.playSound(null, targetX, targetY, targetZ, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);

            // Message
            player.sendSystemMessage(Component.literal("§a§lTeleported to respawn point!"));
        });
    }
}
