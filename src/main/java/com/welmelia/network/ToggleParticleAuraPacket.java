/*
 * Lets an ICE_AGE, LAVADON or VOID_LORD player set the particle aura flag to the boolean the
 * client sent, then sends the stored value back to that client. One setter,
 * setParticleAuraEnabled, serves all three classes, so whichever of them the player is, the same
 * flag is written.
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
 * Packet for players to toggle particle aura passive (Ice Age, Lavadon, Void Lord)
 */
public record ToggleParticleAuraPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<ToggleParticleAuraPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_particle_aura"));

    /**
     * A single boolean; the server assigns it directly rather than flipping the current value.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleParticleAuraPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    ToggleParticleAuraPacket::enabled,
                    ToggleParticleAuraPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleParticleAuraPacket packet, IPayloadContext context) {
        // Queued to run on the server thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Verify player has a class that uses particle aura
                PlayerClass playerClass = cap.getPlayerClass();
                // Every class other than these three is rejected silently; for example, a
                // WORLD_EATER sending this packet changes nothing and receives no sync.
                if (playerClass != PlayerClass.ICE_AGE && 
                    playerClass != PlayerClass.LAVADON && 
                    playerClass != PlayerClass.VOID_LORD) {
                    return;
                }
                
                // Set aura state
                cap.setParticleAuraEnabled(packet.enabled);
                
                // Sync state back to client
                ModNetworking.sendToPlayer(new com.welmelia.network.SyncParticleAuraPacket(packet.enabled), player);
            }
        });
    }
}
