/*
 * Sends a silent-stun end time to the client as a single long and passes it to ClientPacketHandler
 * on the client's main thread.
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
 * Unlike SyncStunPacket there is no stunned flag, only the end time, so any meaning of the value
 * is decided by the handler.
 */
public record SyncSilentStunPacket(long stunEndTime) implements CustomPacketPayload {

    public static final Type<SyncSilentStunPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_silent_stun"));

    /**
     * VAR_LONG stores seven bits per byte, so small non-negative values stay short: 100 takes one
     * byte and 20000 takes three, while any negative value takes the full ten.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncSilentStunPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, SyncSilentStunPacket::stunEndTime,
            SyncSilentStunPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncSilentStunPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncSilentStun(packet.stunEndTime);
        });
    }
}
