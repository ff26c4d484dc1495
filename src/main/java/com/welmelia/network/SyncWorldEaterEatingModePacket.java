/*
 * Sends the world eater's eating mode to the client as a four-byte int and passes it to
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

public record SyncWorldEaterEatingModePacket(int eatingMode) implements CustomPacketPayload {

    public static final Type<SyncWorldEaterEatingModePacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_world_eater_eating_mode"));

    /**
     * The mode number passes through unchecked, so any int, including negative or out-of-range
     * values, reaches the handler.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncWorldEaterEatingModePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncWorldEaterEatingModePacket::eatingMode,
                    SyncWorldEaterEatingModePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncWorldEaterEatingModePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncWorldEaterEatingMode(packet.eatingMode());
        });
    }
}
