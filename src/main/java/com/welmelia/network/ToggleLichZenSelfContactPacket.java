/*
 * Receives a slot number from the client and, on the server thread, flips that Self Contact slot
 * for a LICH_ZEN player. It then applies slot-specific side effects and reports the result back to
 * the sender. The toggle runs before any side effect, so the checks below read the state this
 * packet just produced. Slot 1 turning off clamps the soul count, and slot 2 turning on empties it
 * and strips buffs. Every accepted packet ends by sending the whole slot state to the sender.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-bound packet with which a LICH_ZEN player toggles one of the "Self Contact" slots (ids 1 to 6).
 */
public record ToggleLichZenSelfContactPacket(int contactId) implements CustomPacketPayload {

    public static final Type<ToggleLichZenSelfContactPacket> TYPE =
            new Type<>(WelmeliaMod.id("toggle_lich_zen_self_contact"));

    /**
     * Encodes only the raw int, so any value can arrive; the range check in handle is what rejects
     * bad ids.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleLichZenSelfContactPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT,
                    ToggleLichZenSelfContactPacket::contactId,
                    ToggleLichZenSelfContactPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleLichZenSelfContactPacket packet, IPayloadContext context) {
        // Work is queued onto the main server thread, so the attachment changes in step with
        // ticking code rather than on the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) return;

                int id = packet.contactId();
                // Ids outside 1 to 6, such as 0 or 7, return before anything changes and get no
                // reply.
                if (id < 1 || id > 6) return;

                cap.toggleLichZenSelfContact(id);

                // Enforce: soul count max is 100 while slot 1 is inactive
                if (id == 1 && !cap.isLichZenSelfContactActive(1)) {
                    // Clamps only when over the cap: 250 becomes 100 and the client is told, while
                    // 80 stays as it is and no soul sync is sent.
                    if (cap.getSoulCount() > 100) {
                        cap.setSoulCount(100);
                        ModNetworking.sendToPlayer(new SyncSoulCountPacket(100), player);
                    }
                }

                // Slot 2 ON: drain soul count to 0 immediately
                if (id == 2 && cap.isLichZenSelfContactActive(2)) {
                    cap.setSoulCount(0);
                    ModNetworking.sendToPlayer(new SyncSoulCountPacket(0), player);
                    // Strip all LICH_ZEN buffs immediately when slot 2 turns on
                    com.welmelia.event.ClassAbilityHandler.removeAllLichZenBuffs(player);
                }

                // Send the updated bitfield back to the client
                ModNetworking.sendToPlayer(
                        new SyncLichZenSelfContactsPacket(cap.getLichZenSelfContacts()),
                        player);
            }
        });
    }
}
