/*
 * Carries a remaining-book count and stores it directly in ClientCooldownData on the main thread,
 * without going through ClientPacketHandler.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientCooldownData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncLavadonBooksPacket(int remainingBooks) implements CustomPacketPayload {

    public static final Type<SyncLavadonBooksPacket> TYPE = new Type<>(WelmeliaMod.id("sync_lavadon_books"));

    /**
     * A hand-written codec with the same layout a single INT composite would give. It is exactly
     * four bytes, read back with readInt in the order they were written.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncLavadonBooksPacket> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, SyncLavadonBooksPacket>() {
                @Override
                public SyncLavadonBooksPacket decode(FriendlyByteBuf buf) {
                    return new SyncLavadonBooksPacket(buf.readInt());
                }

                @Override
                public void encode(FriendlyByteBuf buf, SyncLavadonBooksPacket packet) {
                    buf.writeInt(packet.remainingBooks);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncLavadonBooksPacket packet, IPayloadContext context) {
        // Queued onto the main thread, so the client-side store is only written there.
        context.enqueueWork(() -> {
            ClientCooldownData.setLavadonRemainingBooks(packet.remainingBooks);
        });
    }
}
