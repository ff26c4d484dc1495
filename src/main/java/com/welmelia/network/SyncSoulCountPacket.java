/*
 * Sends the current soul count to the client as a four-byte int and passes it to
 * ClientPacketHandler on the client's main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSoulCountPacket(int soulCount) implements CustomPacketPayload {

    public static final Type<SyncSoulCountPacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_soul_count"));

    /**
     * The count is rebuilt through the record constructor with no range check, so zero or negative
     * values arrive unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncSoulCountPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncSoulCountPacket::soulCount,
                    SyncSoulCountPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncSoulCountPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The handler runs inside enqueueWork, after decoding has finished on the network
            // thread.
            ClientPacketHandler.handleSyncSoulCount(packet.soulCount);
        });
    }
}
