/*
 * Sends a player's disguise state to the client and, while it is active, the disguise target's
 * UUID, name, class id and body form. The codec always writes the player UUID and the active flag,
 * and the four target fields follow only when active is true. Decode branches on the same flag and
 * fills in defaults for an inactive packet. handle passes all six values to ClientPacketHandler on
 * the client's main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: Synchronisiert Void Lord Disguise-Status.
 * Enthält bei aktiver Tarnung UUID, Name, Klasse und Körperform des Ziels.
 */
public record SyncVoidLordDisguisePacket(
    UUID playerUUID,
    boolean active,
    UUID targetUUID,
    String targetName,
    int targetClassId,
    int targetBodyForm
) implements CustomPacketPayload {

    public static final Type<SyncVoidLordDisguisePacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_void_lord_disguise"));

    public static final StreamCodec<FriendlyByteBuf, SyncVoidLordDisguisePacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public SyncVoidLordDisguisePacket decode(FriendlyByteBuf buf) {
                UUID playerUUID = buf.readUUID();
                boolean active = buf.readBoolean();
                // When active is false, none of the four target reads happen, so an inactive
                // packet decodes to a null target UUID, an empty name and zeros for class and body
                // form.
                UUID targetUUID = active ? buf.readUUID() : null;
                String targetName = active ? buf.readUtf() : "";
                int targetClassId = active ? buf.readInt() : 0;
                int targetBodyForm = active ? buf.readInt() : 0;
                return new SyncVoidLordDisguisePacket(
                    playerUUID, active, targetUUID, targetName, targetClassId, targetBodyForm
                );
            }

            @Override
            public void encode(FriendlyByteBuf buf, SyncVoidLordDisguisePacket packet) {
                buf.writeUUID(packet.playerUUID);
                buf.writeBoolean(packet.active);
                // When active is true, targetUUID and targetName must be non-null for these
                // writes. When it is false, the target fields are not sent, so an inactive packet
                // whose targetClassId was 3 decodes with 0.
                if (packet.active) {
                    buf.writeUUID(packet.targetUUID);
                    buf.writeUtf(packet.targetName);
                    buf.writeInt(packet.targetClassId);
                    buf.writeInt(packet.targetBodyForm);
                }
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncVoidLordDisguisePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncVoidLordDisguise(
                packet.playerUUID, packet.active, packet.targetUUID, packet.targetName, packet.targetClassId, packet.targetBodyForm
            );
        });
    }
}
