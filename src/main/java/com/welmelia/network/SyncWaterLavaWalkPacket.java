/*
 * Sends the water and lava walking on/off state to the client as one boolean byte and passes it to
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

/**
 * Server -> Client: Synchronisiert Wasser/Lava-Walk-Status.
 */
public record SyncWaterLavaWalkPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<SyncWaterLavaWalkPacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_water_lava_walk"));

    /**
     * The payload is a single byte. Any added field must go into this composite in the same order
     * as the constructor parameters, since the codec's order sets both the wire order and the
     * constructor arguments.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncWaterLavaWalkPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncWaterLavaWalkPacket::enabled,
                    SyncWaterLavaWalkPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncWaterLavaWalkPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncWaterLavaWalk(packet.enabled);
        });
    }
}
