/*
 * Sends a RABBIT-class player back to the home point saved in their class attachment. The request
 * has no payload, so the unit codec hands back a fixed instance and handle does all the work on
 * the game thread. It checks the player's class, any active stun, whether a home exists, and
 * whether the saved dimension matches the current one. Then it plays departure effects, teleports,
 * plays arrival effects and confirms in chat.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * An empty record, because the home position comes from server-side data and not from the client.
 */
public record RabbitTeleportToHomePacket() implements CustomPacketPayload {
    public static final Type<RabbitTeleportToHomePacket> TYPE =
            new Type<>(WelmeliaMod.id("rabbit_teleport_home"));

    /**
     * No bytes are written, and every request decodes to the same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, RabbitTeleportToHomePacket> STREAM_CODEC =
            StreamCodec.unit(new RabbitTeleportToHomePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RabbitTeleportToHomePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();

            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // Check if player is Rabbit
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Players of other classes get no reply.
            if (cap.getPlayerClass() != PlayerClass.RABBIT) return;

            // Check if stunned
            if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                player.sendSystemMessage(Component.literal("§cYou are stunned and cannot teleport!"));
                return;
            }

            // Check if home point is set
            if (!cap.hasRabbitHome()) {
                player.sendSystemMessage(Component.literal("§cNo home point set! Use Ability 4 (V key) to set a home point first."));
                return;
            }

            // Home coordinates are doubles and are used exactly as stored, with no block-centre
            // offset.
            ServerLevel currentLevel = player.serverLevel();
            double homeX = cap.getRabbitHomeX();
            double homeY = cap.getRabbitHomeY();
            double homeZ = cap.getRabbitHomeZ();
            String homeDimension = cap.getRabbitHomeDimension();
            // The current dimension is turned into its resource-location string, such as
            // "minecraft:overworld", to compare with the stored string form.
            String currentDimension = currentLevel.dimension().location().toString();

            // Check if in same dimension
            if (!currentDimension.equals(homeDimension)) {
                player.sendSystemMessage(Component.literal("§cYour home is in a different dimension! Can only teleport within the same dimension."));
                return;
            }

            // Send particles at origin
            currentLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 50, 0.5, 1.0, 0.5, 0.3);
            // REVERSE_PORTAL is added only at the origin, on top of the usual 50 PORTAL particles.
            currentLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1, player.getZ(), 30, 0.3, 0.5, 0.3, 0.1);
            currentLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

            // Teleport player
            player.teleportTo(homeX, homeY, homeZ);

            // Send particles at destination
            currentLevel.sendParticles(ParticleTypes.PORTAL, homeX, homeY + 1, homeZ, 50, 0.5, 1.0, 0.5, 0.3);
            // Arrival particles sit one block above the home Y, matching the origin offset.
            currentLevel.sendParticles(ParticleTypes.END_ROD, homeX, homeY + 1, homeZ, 30, 0.3, 0.5, 0.3, 0.1);
            // Arrival sound pitch 1.2, against 1.0 at departure.
            currentLevel.playSound(null, homeX, homeY, homeZ, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);

            // Message
            player.sendSystemMessage(Component.literal("§a§lTeleported Home!"));
        });
    }
}
