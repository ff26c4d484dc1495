/*
 * Stores the on/off value the client asks for as the LICH_ZEN water and lava walking setting,
 * echoes it back to that client and confirms it in chat. The value is assigned, not flipped, so
 * resending the same value leaves the state unchanged.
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
 * Packet for Lich Zen to toggle Water/Lava Walking passive
 */
public record ToggleLichZenWaterWalkPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<ToggleLichZenWaterWalkPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_lich_zen_water_walk"));

    /**
     * The payload is a single boolean, the requested state itself.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleLichZenWaterWalkPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    ToggleLichZenWaterWalkPacket::enabled,
                    ToggleLichZenWaterWalkPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleLichZenWaterWalkPacket packet, IPayloadContext context) {
        // Queued so the attachment is written on the server thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has Lich Zen class
                if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    // Players of any other class are ignored without a sync or a chat message.
                    return;
                }
                
                // Set water/lava walking state
                cap.setWaterLavaWalkEnabled(packet.enabled);
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new com.welmelia.network.SyncWaterLavaWalkPacket(packet.enabled), player);
                
                // The § codes are Minecraft chat formatting: §a green for enabled, §c red for
                // disabled, and §6 puts the surrounding text in gold.
                String status = packet.enabled ? "§aenabled" : "§cdisabled";
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "§6Water/Lava Walking is now " + status + "§6."));
            }
        });
    }
}
