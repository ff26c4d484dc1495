/*
 * Transfers a skin byte array for one numbered form, with an optional player UUID, from server to
 * client. The codec writes a UUID presence flag, the UUID if present, the form as a four-byte int,
 * and the bytes as a length-prefixed array. Decode mirrors that order and caps the array length.
 * handle forwards all three values to ClientPacketHandler on the client's main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPortalDemonFormSkinsPacket(@Nullable UUID playerUUID, int form, byte[] skinData) implements CustomPacketPayload {

    public static final Type<SyncPortalDemonFormSkinsPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_portal_demon_form_skins"));

    // Maximale Byte-Größe der Skin-Daten pro Transfer
    private static final int MAX_SKIN_SIZE = 100 * 1024; // 100 KB

    public static final StreamCodec<FriendlyByteBuf, SyncPortalDemonFormSkinsPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public SyncPortalDemonFormSkinsPacket decode(FriendlyByteBuf buf) {
                boolean hasUUID = buf.readBoolean();
                UUID playerUUID = hasUUID ? buf.readUUID() : null;
                int form = buf.readInt();
                // readByteArray rejects a length prefix above 102,400 (100 * 1024), so larger
                // skins fail to decode on the receiver and senders must stay within that size.
                byte[] data = buf.readByteArray(MAX_SKIN_SIZE);
                return new SyncPortalDemonFormSkinsPacket(playerUUID, form, data);
            }

            @Override
            public void encode(FriendlyByteBuf buf, SyncPortalDemonFormSkinsPacket packet) {
                buf.writeBoolean(packet.playerUUID != null);
                if (packet.playerUUID != null) buf.writeUUID(packet.playerUUID);
                buf.writeInt(packet.form);
                // A null array is sent as length zero, so after decoding the receiver always gets
                // a non-null array, possibly an empty one.
                buf.writeByteArray(packet.skinData != null ? packet.skinData : new byte[0]);
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncPortalDemonFormSkinsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncPortalDemonFormSkins(packet.playerUUID(), packet.form(), packet.skinData());
        });
    }
}
