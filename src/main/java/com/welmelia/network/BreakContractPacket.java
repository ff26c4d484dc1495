/*
 * An empty payload that, when handled for a server player, marks that player's contract as broken
 * while leaving the contract and its buff in place. The handler tells the sender what breaking
 * changes and, if the contractor is online, informs them too.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet to break contract with Lich Zen
 */
public record BreakContractPacket() implements CustomPacketPayload {
    public static final Type<BreakContractPacket> TYPE = new Type<>(WelmeliaMod.id("break_contract"));

    /**
     * The unit codec writes no bytes and decodes every packet to this one instance, since the
     * record has no fields.
     */
    public static final StreamCodec<FriendlyByteBuf, BreakContractPacket> STREAM_CODEC = StreamCodec.unit(new BreakContractPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BreakContractPacket packet, IPayloadContext context) {
        // The work is queued onto the main thread before any player data is touched.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a ServerPlayer is acted on; in any other context the queued work does nothing.
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if they have an active contract
                if (!cap.hasContract() || cap.hasContractBroken()) {
                    // A player with no contract, or with one already broken, gets no change and no
                    // messages, so repeated packets have no further effect.
                    return;
                }

                // Set contract as broken (but keep the buff)
                cap.setContractBroken(true);

                player.sendSystemMessage(Component.literal("§c§l[CONTRACT BROKEN]§r §fYou broke your contract!"));
                player.sendSystemMessage(Component.literal("§aYou keep your buff. §cYou still cannot harm your contractor."));
                player.sendSystemMessage(Component.literal("§aYou will no longer die if your contractor dies."));
                player.sendSystemMessage(Component.literal("§7Only your contractor can fully terminate the contract and remove your buff."));

                // Notify the Lich Zen
                if (cap.getContractWith() != null) {
                    // The contractor is looked up among online players by the stored UUID. If they
                    // are offline they receive no notice, and none is kept for later.
                    ServerPlayer lichZen = player.server.getPlayerList().getPlayer(cap.getContractWith());
                    if (lichZen != null) {
                        lichZen.sendSystemMessage(Component.literal("§c§l[CONTRACT BROKEN]§r §f" + player.getName().getString() + " broke their contract!"));
                        lichZen.sendSystemMessage(Component.literal("§7They keep their buff and still cannot harm you, but won't die if you die."));
                        lichZen.sendSystemMessage(Component.literal("§7Use the contract list to terminate their contract and remove their buff."));
                    }
                }
            }
        });
    }
}
