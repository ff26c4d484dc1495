/*
 * Carries a player's class id and whether class selection is finished from server to client, with
 * an optional player UUID. The hand-written codec writes a presence flag, then the UUID only when
 * present, then a fixed four-byte int and a boolean. Decode reads the same fields in the same
 * order. handle runs the ClientPacketHandler call on the client's main thread via enqueueWork.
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

/**
 * Server → Client: Synchronisiert Spielerklasse und Auswahlstatus.
 *
 * Feld {@code hasSelected}: ob die Klassenauswahl abgeschlossen ist.
 * {@code playerUUID} ist optional und wird mit einem vorangestellten Flag kodiert.
 */
public record SyncPlayerClassPacket(
    @Nullable UUID playerUUID,
    int classId,
    boolean hasSelected
) implements CustomPacketPayload {

    public static final Type<SyncPlayerClassPacket> TYPE =
        new Type<>(WelmeliaMod.id("sync_player_class"));

    public static final StreamCodec<FriendlyByteBuf, SyncPlayerClassPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public SyncPlayerClassPacket decode(FriendlyByteBuf buf) {
                // The flag tells decode whether sixteen UUID bytes follow. Reading them
                // unconditionally would shift classId and hasSelected and misread the rest of the
                // packet.
                boolean hasUUID = buf.readBoolean();
                UUID uuid = hasUUID ? buf.readUUID() : null;
                int classId = buf.readInt();
                boolean hasSelected = buf.readBoolean();
                return new SyncPlayerClassPacket(uuid, classId, hasSelected);
            }

            @Override
            public void encode(FriendlyByteBuf buf, SyncPlayerClassPacket packet) {
                // A null UUID costs only the false flag byte, so a packet of (null, 2, true) is 1
                // + 4 + 1 = 6 bytes, while one with a UUID is 1 + 16 + 4 + 1 = 22 bytes.
                buf.writeBoolean(packet.playerUUID != null);
                if (packet.playerUUID != null) buf.writeUUID(packet.playerUUID);
                buf.writeInt(packet.classId);
                buf.writeBoolean(packet.hasSelected);
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncPlayerClassPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncPlayerClass(
                packet.playerUUID,
                packet.classId,
                packet.hasSelected
            );
        });
    }
}
