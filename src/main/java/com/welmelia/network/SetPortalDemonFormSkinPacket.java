/*
 * Server-side handling of a client request to set or clear the skin image for one numbered Portal
 * Demon form. The custom codec reads an int form and a length-capped byte array. On the server
 * thread, handle drops the request unless the sender is a Portal Demon and the form is 1 to 5. It
 * then stores or clears the bytes in the player's class attachment and echoes the result to the
 * sender and to every client tracking them.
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
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client→Server: Set a single portal demon form's skin.
 * Syncs back the updated data.
 */
public record SetPortalDemonFormSkinPacket(int form, byte[] skinData) implements CustomPacketPayload {
    
    public static final Type<SetPortalDemonFormSkinPacket> TYPE = new Type<>(WelmeliaMod.id("set_portal_demon_form_skin"));
    
    // Skin data can be up to 100KB
    private static final int MAX_SKIN_SIZE = 100 * 1024;
    
    /**
     * Hand-written codec: encode turns a null skinData into an empty array, and decode passes
     * MAX_SKIN_SIZE as the longest array readByteArray will accept.
     */
    public static final StreamCodec<FriendlyByteBuf, SetPortalDemonFormSkinPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SetPortalDemonFormSkinPacket decode(FriendlyByteBuf buf) {
            int form = buf.readInt();
            byte[] data = buf.readByteArray(MAX_SKIN_SIZE);
            return new SetPortalDemonFormSkinPacket(form, data);
        }
        
        @Override
        public void encode(FriendlyByteBuf buf, SetPortalDemonFormSkinPacket packet) {
            buf.writeInt(packet.form);
            buf.writeByteArray(packet.skinData != null ? packet.skinData : new byte[0]);
        }
    };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(SetPortalDemonFormSkinPacket packet, IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread, where the player's attachment
        // data is read and changed.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Only allow for Portal Demon
                if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) {
                    return;
                }
                
                int form = packet.form();
                if (form < 1 || form > 5) {
                    return;
                }
                
                byte[] data = packet.skinData();
                // Null, empty or oversized data all clear the form instead of storing it. For
                // example, a zero-length array sent for form 3 clears form 3 and syncs an empty
                // array to everyone.
                if (data != null && data.length > 0 && data.length <= MAX_SKIN_SIZE) {
                    cap.setPortalDemonFormSkinData(form, data);
                } else {
                    cap.clearPortalDemonFormSkin(form);
                    data = new byte[0]; // Send empty array for cleared skin
                }
                
                // Send targeted sync to the player with the specific form's data
                ModNetworking.sendToPlayer(
                    new SyncPortalDemonFormSkinsPacket(null, form, data),
                    player
                );
                
                // Also sync to all tracking clients
                ModNetworking.sendToAllTracking(
                    new SyncPortalDemonFormSkinsPacket(player.getUUID(), form, data),
                    player
                );
            }
        });
    }
}
