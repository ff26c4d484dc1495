/*
 * Sends an optional player UUID with a body form number and forwards both to ClientPacketHandler
 * on the main thread. The codec is written by hand because the UUID may be null, which the format
 * marks with a leading presence flag.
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

public record SyncBodyFormPacket(@Nullable UUID playerUUID, int bodyForm) implements CustomPacketPayload {

    public static final Type<SyncBodyFormPacket> TYPE = new Type<>(WelmeliaMod.id("sync_body_form"));

    public static final StreamCodec<FriendlyByteBuf, SyncBodyFormPacket> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, SyncBodyFormPacket>() {

                @Override
                public SyncBodyFormPacket decode(FriendlyByteBuf buf) {
                    // Reads must mirror encode exactly: the flag, then the 16-byte UUID only if
                    // the flag was true, then the 4-byte form.
                    boolean hasUUID = buf.readBoolean();
                    UUID uuid = hasUUID ? buf.readUUID() : null;
                    int bodyForm = buf.readInt();
                    return new SyncBodyFormPacket(uuid, bodyForm);
                }

                @Override
                public void encode(FriendlyByteBuf buf, SyncBodyFormPacket packet) {
                    // A null UUID costs one byte instead of seventeen. For example, a null UUID
                    // with form 2 encodes to 5 bytes, while a set UUID gives 21.
                    buf.writeBoolean(packet.playerUUID != null);
                    if (packet.playerUUID != null) {
                        buf.writeUUID(packet.playerUUID);
                    }
                    buf.writeInt(packet.bodyForm);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncBodyFormPacket packet, IPayloadContext context) {
        // The UUID is passed on as-is, so the handler receives null when none was sent.
        context.enqueueWork(() -> ClientPacketHandler.handleSyncBodyForm(packet.playerUUID, packet.bodyForm));
    }
}
