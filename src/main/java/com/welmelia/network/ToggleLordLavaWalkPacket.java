/*
 * Sets the lava walking flag of a LORD_OF_THE_BURNING_SKIES player to the boolean the client sent
 * and echoes that value to the same client so its view matches the server. Unlike the Lich Zen
 * water walk toggle, no chat message is sent.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for Lord of the Burning Skies to toggle Lava Walking passive
 */
public record ToggleLordLavaWalkPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<ToggleLordLavaWalkPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_lord_lava_walk"));

    /**
     * One boolean on the wire; it is the requested state, not a flip request, so a duplicate
     * packet has no further effect.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleLordLavaWalkPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    ToggleLordLavaWalkPacket::enabled,
                    ToggleLordLavaWalkPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleLordLavaWalkPacket packet, IPayloadContext context) {
        // Deferred to the server thread before reading or writing player data.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has Lord of the Burning Skies class
                if (cap.getPlayerClass() != PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                    // A sender of any other class gets no sync reply and no change.
                    return;
                }
                
                // Set lava walking state
                cap.setLordLavaWalkEnabled(packet.enabled);
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new com.welmelia.network.SyncLordLavaWalkPacket(packet.enabled), player);
            }
        });
    }
}
