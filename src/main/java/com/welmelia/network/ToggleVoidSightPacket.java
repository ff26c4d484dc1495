/*
 * Assigns the Void Sight flag of a VOID_LORD player to the boolean the client sent and echoes that
 * value back to the same client. Because the value is set rather than toggled, repeating a packet
 * does not change the result.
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
 * Packet for Void Lord to toggle Void Sight
 */
public record ToggleVoidSightPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<ToggleVoidSightPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_void_sight"));

    /**
     * Encodes the single requested boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleVoidSightPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    ToggleVoidSightPacket::enabled,
                    ToggleVoidSightPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleVoidSightPacket packet, IPayloadContext context) {
        // Runs the update on the server thread rather than the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has Void Lord class
                if (cap.getPlayerClass() != PlayerClass.VOID_LORD) {
                    // Other classes are dropped silently; their flag is left as it was and no sync
                    // is sent.
                    return;
                }
                
                // Set void sight state
                cap.setVoidSightEnabled(packet.enabled);
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new SyncVoidSightPacket(packet.enabled), player);
            }
        });
    }
}
