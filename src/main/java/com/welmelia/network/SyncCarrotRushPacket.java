/*
 * Carries an on/off flag and an end time, and passes both to ClientPacketHandler on the main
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

public record SyncCarrotRushPacket(boolean active, long endTime) implements CustomPacketPayload {

    public static final Type<SyncCarrotRushPacket> TYPE = new Type<>(WelmeliaMod.id("sync_carrot_rush"));

    /**
     * The end time uses a variable-length long, so small non-negative values take fewer than eight
     * bytes while negative ones take the full ten. The order here must match the record's
     * components.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncCarrotRushPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncCarrotRushPacket::active,
                    ByteBufCodecs.VAR_LONG, SyncCarrotRushPacket::endTime,
                    SyncCarrotRushPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncCarrotRushPacket packet, IPayloadContext context) {
        // Deferred to the main thread because the payload handler may run on the network thread.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncCarrotRush(packet.active, packet.endTime);
        });
    }
}
