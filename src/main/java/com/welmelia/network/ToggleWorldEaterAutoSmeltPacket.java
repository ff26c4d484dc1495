/*
 * Flips the World Eater auto-smelt mining setting on the server in answer to an empty client
 * request, and sends the new state to that client. The client never names a value; the reply
 * carries whatever toggleWorldEaterAutoSmelt returns, so two quick requests flip the setting
 * twice.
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
 * Packet for World Eater to toggle auto-smelt mining mode
 */
public record ToggleWorldEaterAutoSmeltPacket() implements CustomPacketPayload {

    public static final Type<ToggleWorldEaterAutoSmeltPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_world_eater_auto_smelt"));

    /**
     * Empty payload; the unit codec sends nothing and decodes to one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleWorldEaterAutoSmeltPacket> STREAM_CODEC =
            StreamCodec.unit(new ToggleWorldEaterAutoSmeltPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleWorldEaterAutoSmeltPacket packet, IPayloadContext context) {
        // Queued onto the server thread before the attachment is read.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has World Eater class
                if (cap.getPlayerClass() != PlayerClass.WORLD_EATER) {
                    // Senders of other classes are ignored with no reply.
                    return;
                }
                
                // Toggle auto-smelt state
                boolean newState = cap.toggleWorldEaterAutoSmelt();
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new SyncWorldEaterAutoSmeltPacket(newState), player);
            }
        });
    }
}
