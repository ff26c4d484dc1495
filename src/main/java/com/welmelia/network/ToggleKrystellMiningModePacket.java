/*
 * Asks the server to move a Krystell player's mining mode to its next setting. The payload carries
 * no data: the unit codec writes nothing and always decodes to the same instance. The server
 * advances the mode stored in the player's class data and sends the resulting mode number to that
 * player's client. Other classes get no change and no reply.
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

public record ToggleKrystellMiningModePacket() implements CustomPacketPayload {

    public static final Type<ToggleKrystellMiningModePacket> TYPE =
            new Type<>(WelmeliaMod.id("toggle_krystell_mining_mode"));

    public static final StreamCodec<FriendlyByteBuf, ToggleKrystellMiningModePacket> STREAM_CODEC =
            StreamCodec.unit(new ToggleKrystellMiningModePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleKrystellMiningModePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                    // The returned mode is the only value synced, so the client learns the new
                    // mode from the server rather than working it out itself.
                    int newMode = cap.cycleKrystellMiningMode();

                    ModNetworking.sendToPlayer(new SyncKrystellMiningModePacket(newMode), player);
                }
            }
        });
    }
}
