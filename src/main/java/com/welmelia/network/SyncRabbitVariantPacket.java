/*
 * Sends a bare rabbit variant number to the client with no player UUID attached, unlike
 * SyncPlayerRabbitVariantPacket. It passes the number to ClientPacketHandler on the client's main
 * thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: Synchronize Rabbit variant.
 */
public record SyncRabbitVariantPacket(int variant) implements CustomPacketPayload {

    public static final Type<SyncRabbitVariantPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_rabbit_variant"));

    /**
     * The variant is written as a fixed four-byte int, so every value, negative ones included,
     * costs the same 4 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRabbitVariantPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.INT, SyncRabbitVariantPacket::variant,
            SyncRabbitVariantPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncRabbitVariantPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncRabbitVariant(packet.variant);
        });
    }
}
