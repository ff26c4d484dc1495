/*
 * Carries a single cooldown end value and passes it to ClientPacketHandler on the main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncContractTeleportCooldownPacket(long cooldownEnd) implements CustomPacketPayload {

    public static final Type<SyncContractTeleportCooldownPacket> TYPE = new Type<>(WelmeliaMod.id("sync_contract_teleport_cooldown"));

    /**
     * A one-field composite. The long is written as a variable-length value, so its size on the
     * wire grows with its magnitude, up to ten bytes for large or negative numbers.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncContractTeleportCooldownPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, SyncContractTeleportCooldownPacket::cooldownEnd,
                    SyncContractTeleportCooldownPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncContractTeleportCooldownPacket packet, IPayloadContext context) {
        // enqueueWork runs the update on the main thread rather than on the thread that decoded
        // the packet.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncContractTeleportCooldown(packet.cooldownEnd);
        });
    }
}
