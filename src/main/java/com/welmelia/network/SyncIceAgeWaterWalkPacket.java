/*
 * Carries a single enabled flag and passes it to ClientPacketHandler on the main thread. The body
 * is one byte.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncIceAgeWaterWalkPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<SyncIceAgeWaterWalkPacket> TYPE = new Type<>(WelmeliaMod.id("sync_ice_age_water_walk"));

    /**
     * The single boolean field is encoded as one byte and decoded straight into the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncIceAgeWaterWalkPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncIceAgeWaterWalkPacket::enabled,
                    SyncIceAgeWaterWalkPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncIceAgeWaterWalkPacket packet, IPayloadContext context) {
        // enqueueWork moves the call off the network thread and onto the main thread.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncIceAgeWaterWalk(packet.enabled);
        });
    }
}
