/*
 * Sends one player's rabbit variant number to the client, keyed by that player's UUID. The
 * composite codec writes the UUID as sixteen bytes and then the variant as a fixed four-byte int,
 * 20 bytes in all. It rebuilds the record through the canonical constructor in that field order.
 * handle passes both values to ClientPacketHandler on the client's main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: Synchronize a player's Rabbit variant.
 */
public record SyncPlayerRabbitVariantPacket(
    UUID playerUUID,
    int variant
) implements CustomPacketPayload {

    public static final Type<SyncPlayerRabbitVariantPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_player_rabbit_variant"));

    /**
     * Unlike SyncPlayerClassPacket, there is no presence flag here, so playerUUID must be non-null
     * when encoding.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncPlayerRabbitVariantPacket> STREAM_CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SyncPlayerRabbitVariantPacket::playerUUID,
            ByteBufCodecs.INT, SyncPlayerRabbitVariantPacket::variant,
            SyncPlayerRabbitVariantPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncPlayerRabbitVariantPacket packet, IPayloadContext context) {
        // enqueueWork runs the handler on the main thread rather than the network thread that
        // decoded the packet.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncPlayerRabbitVariant(packet.playerUUID, packet.variant);
        });
    }
}
