/*
 * Bundles five cooldown values, four for abilities plus one for a dash, into one payload and
 * forwards them in that order to ClientPacketHandler on the main thread. The client gets all five
 * values from a single packet.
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
 * Packet to sync ability cooldowns from server to client.
 */
public record SyncCooldownPacket(
        long ability1Cooldown,
        long ability2Cooldown,
        long ability3Cooldown,
        long ability4Cooldown,
        long dashCooldown
) implements CustomPacketPayload {

    public static final Type<SyncCooldownPacket> TYPE = new Type<>(WelmeliaMod.id("sync_cooldown"));

    /**
     * All five longs are variable-length and encoded in component order. The last argument builds
     * the record from them in that same order, so the getter list and the constructor must stay
     * aligned.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncCooldownPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, SyncCooldownPacket::ability1Cooldown,
                    ByteBufCodecs.VAR_LONG, SyncCooldownPacket::ability2Cooldown,
                    ByteBufCodecs.VAR_LONG, SyncCooldownPacket::ability3Cooldown,
                    ByteBufCodecs.VAR_LONG, SyncCooldownPacket::ability4Cooldown,
                    ByteBufCodecs.VAR_LONG, SyncCooldownPacket::dashCooldown,
                    SyncCooldownPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncCooldownPacket packet, IPayloadContext context) {
        // The values go to the handler by position, so swapping two arguments here would attribute
        // one ability's cooldown to another without any error.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncCooldown(
                    packet.ability1Cooldown,
                    packet.ability2Cooldown,
                    packet.ability3Cooldown,
                    packet.ability4Cooldown,
                    packet.dashCooldown
            );
        });
    }
}
