/*
 * Carries a World Eater mining mode number from the server to a client. The codec encodes it as a
 * single int, and on arrival it is handed to the client packet handler.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncWorldEaterMiningModePacket(int miningMode) implements CustomPacketPayload {

    public static final Type<SyncWorldEaterMiningModePacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_world_eater_mining_mode"));

    public static final StreamCodec<FriendlyByteBuf, SyncWorldEaterMiningModePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncWorldEaterMiningModePacket::miningMode,
                    SyncWorldEaterMiningModePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Nur Client-Handler
    public static void handle(SyncWorldEaterMiningModePacket packet, IPayloadContext context) {
        // Payload handlers can run on the network thread, so the update is queued onto the main
        // thread before the client handler touches game state.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncWorldEaterMiningMode(packet.miningMode);
        });
    }
}
