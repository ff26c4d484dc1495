package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientCooldownData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> Client: Sync particle aura preference.
 */
public record SyncParticleAuraPacket(boolean enabled) implements CustomPacketPayload {

    /**
     * The id passed to WelmeliaMod.id must differ from every other payload's, since the type
     * is what routes incoming bytes to this codec.
     */
    public static final Type<SyncParticleAuraPacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_particle_aura"));

    public static final StreamCodec<FriendlyByteBuf, SyncParticleAuraPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncParticleAuraPacket::enabled,
                    SyncParticleAuraPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncParticleAuraPacket packet, IPayloadContext context) {
        // Deferred to the main client thread so that client state is not touched from the network
        // thread.
        context.enqueueWork(() -> {
            ClientCooldownData.setParticleAuraEnabled(packet.enabled);
        });
    }
}
