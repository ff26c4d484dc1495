/*
 * Handles a client's request for the list of players a Void Lord can disguise as, and answers with
 * a VoidLordDisguiseListPacket. The request carries no data, so the work all happens in handle: it
 * runs on the game thread, drops senders that are not server players or whose class attachment is
 * not VOID_LORD, then collects the UUID, name and class of every other online player. The reply
 * goes only to the requester through ModNetworking.sendToPlayer.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A record with no components, because the request itself is the whole message.
 */
public record OpenVoidLordDisguiseListPacket() implements CustomPacketPayload {
    public static final Type<OpenVoidLordDisguiseListPacket> TYPE =
            new Type<>(WelmeliaMod.id("open_void_lord_disguise_list"));

    /**
     * The unit codec writes no bytes and decodes every incoming request as this same fixed
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenVoidLordDisguiseListPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenVoidLordDisguiseListPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenVoidLordDisguiseListPacket packet, IPayloadContext context) {
        // enqueueWork moves the lambda onto the main game thread, so player attachments and the
        // server player list are read there and not on the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();

            // Only a ServerPlayer can be looked up in the server's player list, so any other
            // context player ends the handler.
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // Check if player is Void Lord
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Players of other classes get no reply and no message.
            if (cap.getPlayerClass() != PlayerClass.VOID_LORD) return;

            // Get all online players (excluding self)
            List<VoidLordDisguiseListPacket.PlayerEntry> players = new ArrayList<>();
            for (ServerPlayer onlinePlayer : player.getServer().getPlayerList().getPlayers()) {
                // Matching by UUID keeps the requester out of the list; if nobody else is online,
                // an empty list is still sent.
                if (!onlinePlayer.getUUID().equals(player.getUUID())) {
                    PlayerClassData targetCap = onlinePlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                    // Each entry is a snapshot of the name string and class at this moment, so
                    // later class changes are not reflected until the client asks again.
                    players.add(new VoidLordDisguiseListPacket.PlayerEntry(
                            onlinePlayer.getUUID(),
                            onlinePlayer.getName().getString(),
                            targetCap.getPlayerClass()
                    ));
                }
            }

            // Send list to client
            ModNetworking.sendToPlayer(new VoidLordDisguiseListPacket(players), player);
        });
    }
}
