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

public record SyncLordLavaWalkPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<SyncLordLavaWalkPacket> TYPE = new Type<>(WelmeliaMod.id("sync_lord_lava_walk"));

    /**
     * One boolean component: its accessor supplies the value to encode, and the constructor takes
     * it back on decode.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncLordLavaWalkPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncLordLavaWalkPacket::enabled,
                    SyncLordLavaWalkPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncLordLavaWalkPacket packet, IPayloadContext context) {
        // enqueueWork defers the update so it runs on the main thread instead of the network
        // thread.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncLordLavaWalk(packet.enabled);
        });
    }
}
