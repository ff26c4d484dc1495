/*
 * Teleports a RABBIT-class player to block coordinates typed on the client. The three ints are
 * decoded in order x, y, z, and the work runs on the game thread. It checks the player's class,
 * any active stun, the Y value against the level's build limits, and the X/Z block centre against
 * the world border. A failed check stops before any effect is played. Otherwise it plays portal
 * effects at the starting point, moves the player within the current dimension, and plays arrival
 * effects and a confirmation message.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Block coordinates: 0.5 is added to X and Z to land in the block centre, and Y is used as given,
 * which puts the feet at the block's bottom face.
 */
public record RabbitTeleportToCoordinatesPacket(int x, int y, int z) implements CustomPacketPayload {
    public static final Type<RabbitTeleportToCoordinatesPacket> TYPE =
            new Type<>(WelmeliaMod.id("rabbit_teleport_coords"));

    /**
     * Three INT fields, written and read in x, y, z order.
     */
    public static final StreamCodec<FriendlyByteBuf, RabbitTeleportToCoordinatesPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, RabbitTeleportToCoordinatesPacket::x,
            ByteBufCodecs.INT, RabbitTeleportToCoordinatesPacket::y,
            ByteBufCodecs.INT, RabbitTeleportToCoordinatesPacket::z,
            RabbitTeleportToCoordinatesPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RabbitTeleportToCoordinatesPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();

            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // Check if player is Rabbit
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Players of other classes are ignored silently.
            if (cap.getPlayerClass() != PlayerClass.RABBIT) return;

            // Check if stunned
            if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                player.sendSystemMessage(Component.literal("§cYou are stunned and cannot teleport!"));
                return;
            }

            // Check if Y coordinate is valid
            ServerLevel level = player.serverLevel();
            // Both bounds are inclusive. For a level spanning -64 to 320, y=320 passes and y=321
            // is refused.
            if (packet.y() < level.getMinBuildHeight() || packet.y() > level.getMaxBuildHeight()) {
                player.sendSystemMessage(Component.literal("§cInvalid Y coordinate! Must be between " +
                    level.getMinBuildHeight() + " and " + level.getMaxBuildHeight()));
                return;
            }

            // Check if X/Z coordinates are inside the world border
            if (!level.getWorldBorder().isWithinBounds(packet.x() + 0.5, packet.z() + 0.5)) {
                player.sendSystemMessage(Component.literal("§cInvalid coordinates! Destination is outside the world border."));
                return;
            }

            // Send particles at origin
            level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 50, 0.5, 1.0, 0.5, 0.3);
            // A null player means the sound goes to everyone nearby, the teleporter included.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

            // Teleport player
            player.teleportTo(packet.x() + 0.5, packet.y(), packet.z() + 0.5);

            // Send particles at destination
            level.sendParticles(ParticleTypes.PORTAL, packet.x() + 0.5, packet.y() + 1, packet.z() + 0.5, 50, 0.5, 1.0, 0.5, 0.3);
            // END_ROD particles and a higher sound pitch of 1.2 mark the arrival, against 1.0 on
            // departure.
            level.sendParticles(ParticleTypes.END_ROD, packet.x() + 0.5, packet.y() + 1, packet.z() + 0.5, 20, 0.3, 0.5, 0.3, 0.05);
            level.playSound(null, packet.x() + 0.5, packet.y(), packet.z() + 0.5, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);

            // Message
            player.sendSystemMessage(Component.literal("§a§lTeleported to §e" + packet.x() + ", " + packet.y() + ", " + packet.z()));
        });
    }
}
