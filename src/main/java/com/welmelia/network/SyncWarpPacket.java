/*
 * Sends warp state to the client: whether warp is active, when it ends, and how many charges
 * remain. On the client's main thread it stores these in ClientCooldownData rather than going
 * through ClientPacketHandler.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientCooldownData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: Synchronize Warp state (active, end time, charges).
 */
public record SyncWarpPacket(boolean active, long endTime, int charges) implements CustomPacketPayload {

    public static final Type<SyncWarpPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_warp"));

    /**
     * VAR_LONG and VAR_INT shrink small non-negative values: an endTime of 5000 takes two bytes
     * and 3 charges take one, so such a packet is 1 + 2 + 1 = 4 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncWarpPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncWarpPacket::active,
            ByteBufCodecs.VAR_LONG, SyncWarpPacket::endTime,
            ByteBufCodecs.VAR_INT, SyncWarpPacket::charges,
            SyncWarpPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncWarpPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientCooldownData.setWarpData(packet.active, packet.endTime, packet.charges);
        });
    }
}
