/*
 * Flips the Rabbit mining mode on the server when the client sends an empty request, and tells
 * that client the resulting state. The client asks for a flip, not a value, and learns the outcome
 * only from the sync reply.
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
 * Packet for Rabbit to toggle mining mode
 */
public record ToggleRabbitMiningPacket() implements CustomPacketPayload {

    public static final Type<ToggleRabbitMiningPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_rabbit_mining"));

    /**
     * No bytes on the wire; every decode yields the same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleRabbitMiningPacket> STREAM_CODEC =
            StreamCodec.unit(new ToggleRabbitMiningPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleRabbitMiningPacket packet, IPayloadContext context) {
        // Queued to the server thread before touching player data.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has Rabbit class
                if (cap.getPlayerClass() != PlayerClass.RABBIT) {
                    // Non-Rabbit senders are ignored and receive no sync.
                    return;
                }
                
                // Toggle mining state
                boolean newState = cap.toggleRabbitMining();
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new SyncRabbitMiningPacket(newState), player);
            }
        });
    }
}
