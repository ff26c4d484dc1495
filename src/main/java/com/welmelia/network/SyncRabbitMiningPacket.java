/*
 * Sends the rabbit mining on/off state to the client as a single boolean byte and hands it to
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
 * Server -> Client: Synchronisiert Rabbit Mining-Status.
 */
public record SyncRabbitMiningPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<SyncRabbitMiningPacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_rabbit_mining"));

    /**
     * The composite codec binds the one BOOL field to the enabled accessor and rebuilds the record
     * from it, so the wire form is exactly one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRabbitMiningPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncRabbitMiningPacket::enabled,
                    SyncRabbitMiningPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncRabbitMiningPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncRabbitMining(packet.enabled);
        });
    }
}
