/*
 * Carries one integer mining mode and passes it to ClientPacketHandler on the main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncKrystellMiningModePacket(int miningMode) implements CustomPacketPayload {

    public static final Type<SyncKrystellMiningModePacket> TYPE = new Type<>(WelmeliaMod.id("sync_krystell_mining_mode"));

    /**
     * The mode travels as a fixed four-byte int. No range check is made here, so whatever int was
     * sent reaches the handler.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncKrystellMiningModePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncKrystellMiningModePacket::miningMode,
                    SyncKrystellMiningModePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncKrystellMiningModePacket packet, IPayloadContext context) {
        // Deferred to the main thread before the handler runs.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncKrystellMiningMode(packet.miningMode);
        });
    }
}
