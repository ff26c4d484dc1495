/*
 * Advances a World Eater's eating mode by one step on the server when the client sends an empty
 * request, then tells that client which mode is now set. The client never chooses the mode; the
 * reply carries the number cycleWorldEaterEatingMode returns, so two quick requests advance two
 * steps.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for World Eater to cycle through eating modes
 */
public record ToggleWorldEaterEatingModePacket() implements CustomPacketPayload {

    public static final Type<ToggleWorldEaterEatingModePacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_world_eater_eating_mode"));

    /**
     * Unit codec: nothing is written, and decoding always gives the same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleWorldEaterEatingModePacket> STREAM_CODEC =
            StreamCodec.unit(new ToggleWorldEaterEatingModePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleWorldEaterEatingModePacket packet, IPayloadContext context) {
        // Queued onto the server thread before the attachment is changed.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has World Eater class
                if (cap.getPlayerClass() != PlayerClass.WORLD_EATER) {
                    // Other classes are ignored; no mode changes and no sync is sent.
                    return;
                }
                
                // Cycle to next eating mode
                int newMode = cap.cycleWorldEaterEatingMode();
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new SyncWorldEaterEatingModePacket(newMode), player);
            }
        });
    }
}
