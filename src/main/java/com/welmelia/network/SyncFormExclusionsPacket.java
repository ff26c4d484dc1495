/*
 * Carries five per-form exclusion flags and, on the main thread, turns them into an array indexed
 * by form number for ClientPacketHandler.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncFormExclusionsPacket(
    boolean form1, boolean form2, boolean form3, boolean form4, boolean form5
) implements CustomPacketPayload {

    public static final Type<SyncFormExclusionsPacket> TYPE = new Type<>(WelmeliaMod.id("sync_form_exclusions"));

    /**
     * One byte per flag, written from form1 to form5. The constructor takes them back in that same
     * order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncFormExclusionsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncFormExclusionsPacket::form1,
                    ByteBufCodecs.BOOL, SyncFormExclusionsPacket::form2,
                    ByteBufCodecs.BOOL, SyncFormExclusionsPacket::form3,
                    ByteBufCodecs.BOOL, SyncFormExclusionsPacket::form4,
                    ByteBufCodecs.BOOL, SyncFormExclusionsPacket::form5,
                    SyncFormExclusionsPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncFormExclusionsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The array has six slots so that form numbers 1 to 5 index it directly. Slot 0 is
            // never assigned and stays false. For example, form3 true with the rest false gives
            // [false, false, false, true, false, false].
            boolean[] formExcluded = new boolean[6];
            formExcluded[1] = packet.form1;
            formExcluded[2] = packet.form2;
            formExcluded[3] = packet.form3;
            formExcluded[4] = packet.form4;
            formExcluded[5] = packet.form5;
            ClientPacketHandler.handleSyncFormExclusions(formExcluded);
        });
    }
}
