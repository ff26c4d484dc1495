/*
 * Sends the void sight on/off state to the client as one boolean byte and passes it to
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

public record SyncVoidSightPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<SyncVoidSightPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_void_sight"));

    /**
     * Encode reads the flag through the enabled accessor, and decode rebuilds the record from that
     * single byte via the canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncVoidSightPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncVoidSightPacket::enabled,
            SyncVoidSightPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncVoidSightPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncVoidSight(packet.enabled());
        });
    }
}
