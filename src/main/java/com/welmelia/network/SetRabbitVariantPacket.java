/*
 * Lets a Rabbit-class player choose one of nine rabbit textures, numbered 0 to 8. The int travels
 * through a composite codec. On the server thread, handle checks the class and range, stores the
 * variant in the class attachment, sends one sync packet to the player and a UUID-tagged one to
 * tracking clients, and confirms in chat using getVariantName.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client→Server: Change rabbit variant
 */
public record SetRabbitVariantPacket(int variant) implements CustomPacketPayload {

    public static final Type<SetRabbitVariantPacket> TYPE = new Type<>(
        WelmeliaMod.id("set_rabbit_variant")
    );

    public static final StreamCodec<FriendlyByteBuf, SetRabbitVariantPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT, SetRabbitVariantPacket::variant,
        SetRabbitVariantPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SetRabbitVariantPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Only allow rabbit class players to change their texture
                if (cap.getPlayerClass() != PlayerClass.RABBIT) {
                    return;
                }

                // Out-of-range values are dropped silently with no message, so 9 or -1 changes
                // nothing.
                if (packet.variant < 0 || packet.variant > 8) {
                    return;
                }

                cap.setRabbitVariant(packet.variant);

                // Sync to client and all tracking clients
                ModNetworking.sendToPlayer(new SyncRabbitVariantPacket(packet.variant), player);
                // Tracking clients get a different packet type that also carries this player's
                // UUID, unlike the sender's own packet, which holds only the variant.
                ModNetworking.sendToAllTracking(new SyncPlayerRabbitVariantPacket(player.getUUID(), packet.variant), player);

                // §a is a chat formatting code that colors the rest of the line.
                player.sendSystemMessage(Component.literal("§aRabbit texture changed to: " + getVariantName(packet.variant)));
            }
        });
    }

    /**
     * Maps the stored number to its chat label. handle only calls it after the 0 to 8 check, so
     * "Unknown" is not reached from there.
     */
    private static String getVariantName(int variant) {
        return switch (variant) {
            case 0 -> "Brown";
            case 1 -> "White";
            case 2 -> "Black";
            case 3 -> "Black & White";
            case 4 -> "Gold";
            case 5 -> "Salt & Pepper";
            case 6 -> "Killer Bunny";
            case 7 -> "Toast";
            case 8 -> "Zen Rabbit";
            default -> "Unknown";
        };
    }
}
