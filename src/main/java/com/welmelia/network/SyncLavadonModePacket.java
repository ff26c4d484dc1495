/*
 * Sends an optional player UUID with a mode number and forwards both to ClientPacketHandler on the
 * main thread. The wire layout is a presence flag, then the UUID when present, then a four-byte
 * int.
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

public record SyncLavadonModePacket(@Nullable UUID playerUUID, int lavadonMode) implements CustomPacketPayload {

    public static final Type<SyncLavadonModePacket> TYPE = new Type<>(WelmeliaMod.id("sync_lavadon_mode"));

    public static final StreamCodec<FriendlyByteBuf, SyncLavadonModePacket> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, SyncLavadonModePacket>() {

                @Override
                public SyncLavadonModePacket decode(FriendlyByteBuf buf) {
                    // The flag decides whether 16 UUID bytes follow. Reading them unconditionally
                    // would shift the mode read onto the wrong bytes.
                    boolean hasUUID = buf.readBoolean();
                    UUID uuid = hasUUID ? buf.readUUID() : null;
                    int mode = buf.readInt();
                    return new SyncLavadonModePacket(uuid, mode);
                }

                @Override
                public void encode(FriendlyByteBuf buf, SyncLavadonModePacket packet) {
                    // Writing the flag first lets a null UUID round-trip as null. For example, a
                    // null UUID with mode 1 takes 1 + 4 = 5 bytes, while a set UUID takes 1 + 16 +
                    // 4 = 21.
                    buf.writeBoolean(packet.playerUUID != null);
                    if (packet.playerUUID != null) {
                        buf.writeUUID(packet.playerUUID);
                    }
                    buf.writeInt(packet.lavadonMode);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncLavadonModePacket packet, IPayloadContext context) {
        // A null UUID arrives at the handler as null, unchanged.
        context.enqueueWork(() -> ClientPacketHandler.handleSyncLavadonMode(packet.playerUUID, packet.lavadonMode));
    }
}
