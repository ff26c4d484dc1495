/*
 * Lets a Void Lord player put on or take off a disguise as another player, described by UUID, name
 * and class id. The codec writes the three target fields only when enable is true, so a disable
 * request is a single boolean. On the server thread, handle ignores non-Void Lords, updates the
 * disguise in the class attachment and copies the body form from an online Portal Demon target. It
 * then refreshes the player's dimensions and broadcasts the stored disguise state to every online
 * player.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client→Server: Set or remove Void Lord disguise.
 * When enable=true and the target is an online Portal Demon, the body form
 * is fetched from the target player on the server side.
 */
public record SetVoidLordDisguisePacket(boolean enable, UUID targetUUID, String targetName, int targetClassId) implements CustomPacketPayload {
    
    public static final Type<SetVoidLordDisguisePacket> TYPE = new Type<>(WelmeliaMod.id("set_void_lord_disguise"));
    
    public static final StreamCodec<FriendlyByteBuf, SetVoidLordDisguisePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SetVoidLordDisguisePacket decode(FriendlyByteBuf buf) {
            boolean enable = buf.readBoolean();
            UUID uuid = null;
            String name = "";
            int classId = 0;
            
            // A disable request carries no further fields, so it decodes with a null UUID, an
            // empty name and class id 0.
            if (enable) {
                uuid = buf.readUUID();
                name = buf.readUtf();
                classId = buf.readInt();
            }
            
            return new SetVoidLordDisguisePacket(enable, uuid, name, classId);
        }
        
        @Override
        public void encode(FriendlyByteBuf buf, SetVoidLordDisguisePacket packet) {
            buf.writeBoolean(packet.enable);
            
            // Field order must match decode: UUID, then name, then class id, all skipped when
            // enable is false.
            if (packet.enable) {
                buf.writeUUID(packet.targetUUID);
                buf.writeUtf(packet.targetName);
                buf.writeInt(packet.targetClassId);
            }
        }
    };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(SetVoidLordDisguisePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Only allow Void Lord to disguise
                if (cap.getPlayerClass() != PlayerClass.VOID_LORD) {
                    return;
                }
                
                if (packet.enable) {
                    // Set the disguise
                    PlayerClass targetClass = PlayerClass.fromId(packet.targetClassId);
                    // The class comes from the id the client sent, converted by
                    // PlayerClass.fromId, and is stored together with the target's UUID and name.
                    cap.setVoidLordDisguise(packet.targetUUID, packet.targetName, targetClass);
                    
                    // Auto-fetch additional data from target player on server side
                    int targetBodyForm = 0;
                    ServerPlayer targetPlayer = player.server.getPlayerList().getPlayer(packet.targetUUID);
                    // The body form is copied only when the target is online on this server and
                    // the packet's class is Portal Demon. The class tested is the one the packet
                    // names, not the target's own attachment, and in other cases this method does
                    // not set the disguise body form.
                    if (targetPlayer != null && targetClass == PlayerClass.PORTAL_DEMON) {
                        PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                        targetBodyForm = targetCap.getBodyForm();
                        cap.setVoidLordDisguiseBodyForm(targetBodyForm);
                    }
                    
                    player.sendSystemMessage(Component.literal("§5[VOID DISGUISE]§r §fYou are now disguised as §e" + packet.targetName + "§f."));
                    
                    // Refresh dimensions since hitbox will change
                    player.refreshDimensions();
                } else {
                    // Remove the disguise
                    cap.clearVoidLordDisguise();
                    
                    player.sendSystemMessage(Component.literal("§5[VOID DISGUISE]§r §fDisguise removed."));
                    
                    // Refresh dimensions since hitbox will change back
                    player.refreshDimensions();
                }
                
                // Broadcast to all players
                SyncVoidLordDisguisePacket syncPacket = new SyncVoidLordDisguisePacket(
                    player.getUUID(),
                    cap.isVoidLordDisguiseActive(),
                    cap.getVoidLordDisguiseTargetUUID(),
                    cap.getVoidLordDisguiseTargetName(),
                    cap.getVoidLordDisguiseTargetClass().getId(),
                    cap.getVoidLordDisguiseBodyForm()
                );
                // The sync packet is built from the attachment's getters after the change rather
                // than from the request. Every online player, not only trackers, therefore
                // receives the stored state, including the cleared one after a disable.
                ModNetworking.sendToAllPlayers(syncPacket);
            }
        });
    }
}
