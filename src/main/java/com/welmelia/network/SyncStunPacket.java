/*
 * Sends a stunned flag together with a stun end time to the client and passes both to
 * ClientPacketHandler on the client's main thread. On the wire this is one boolean byte followed
 * by a variable-length long.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncStunPacket(boolean stunned, long stunEndTime) implements CustomPacketPayload {

    public static final Type<SyncStunPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_stun"));

    /**
     * The field order, BOOL then VAR_LONG, fixes the byte order, and both directions use this one
     * codec, so they cannot drift apart. The end time is sent even when stunned is false.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncStunPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncStunPacket::stunned,
            ByteBufCodecs.VAR_LONG, SyncStunPacket::stunEndTime,
            SyncStunPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncStunPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncStun(packet.stunned, packet.stunEndTime);
        });
    }
}
