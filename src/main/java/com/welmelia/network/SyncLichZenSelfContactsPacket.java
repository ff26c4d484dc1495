/*
 * Carries one integer self-contact count and passes it to ClientPacketHandler on the main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncLichZenSelfContactsPacket(int selfContacts) implements CustomPacketPayload {

    public static final Type<SyncLichZenSelfContactsPacket> TYPE = new Type<>(WelmeliaMod.id("sync_lich_zen_self_contacts"));

    /**
     * Encoded as a fixed four-byte int and rebuilt through the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncLichZenSelfContactsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SyncLichZenSelfContactsPacket::selfContacts,
                    SyncLichZenSelfContactsPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncLichZenSelfContactsPacket packet, IPayloadContext context) {
        // Runs on the main thread. The value is read through the accessor, which returns the same
        // component that the other packets read as a field.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncLichZenSelfContacts(packet.selfContacts());
        });
    }
}
