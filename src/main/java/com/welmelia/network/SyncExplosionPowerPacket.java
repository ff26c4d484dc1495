/*
 * Carries one integer power reduction and passes it to ClientPacketHandler on the main thread. The
 * packet body is exactly four bytes.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncExplosionPowerPacket(int powerReduction) implements CustomPacketPayload {

    public static final Type<SyncExplosionPowerPacket> TYPE = new Type<>(WelmeliaMod.id("sync_explosion_power"));

    /**
     * Encoded as a fixed four-byte int, so negative values cost no more than positive ones.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncExplosionPowerPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncExplosionPowerPacket::powerReduction,
                    SyncExplosionPowerPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncExplosionPowerPacket packet, IPayloadContext context) {
        // The handler call is deferred to the main thread with the decoded value unchanged.
        context.enqueueWork(() -> ClientPacketHandler.handleSyncExplosionPower(packet.powerReduction));
    }
}
