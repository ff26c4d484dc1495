/*
 * Carries two jump counts and two end values for double jumping, and forwards all four to
 * ClientPacketHandler on the main thread.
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
 * Packet to sync double jump state from server to client.
 * Contains remaining jumps, max jumps, cooldown end, and landing cooldown end.
 */
public record SyncDoubleJumpPacket(
        int remainingJumps,
        int maxJumps,
        long cooldownEnd,
        long landingCooldownEnd
) implements CustomPacketPayload {

    public static final Type<SyncDoubleJumpPacket> TYPE = new Type<>(WelmeliaMod.id("sync_double_jump"));

    /**
     * The two counts use fixed four-byte ints, while the two end values use variable-length longs.
     * The order of pairs fixes both the wire layout and the constructor arguments. For example,
     * counts 1 and 2 with end values 0 and 0 encode to 4 + 4 + 1 + 1 = 10 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncDoubleJumpPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncDoubleJumpPacket::remainingJumps,
                    ByteBufCodecs.INT, SyncDoubleJumpPacket::maxJumps,
                    ByteBufCodecs.VAR_LONG, SyncDoubleJumpPacket::cooldownEnd,
                    ByteBufCodecs.VAR_LONG, SyncDoubleJumpPacket::landingCooldownEnd,
                    SyncDoubleJumpPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncDoubleJumpPacket packet, IPayloadContext context) {
        // Queued onto the main thread, with the arguments passed in the same order as the record
        // components.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncDoubleJump(
                    packet.remainingJumps,
                    packet.maxJumps,
                    packet.cooldownEnd,
                    packet.landingCooldownEnd
            );
        });
    }
}
