/*
 * Handles, on the server, a client's answer to a second-contract offer from a Lich Zen player. The
 * record carries the Lich Zen's UUID and an integer choice, which STREAM_CODEC writes in that
 * order. handle moves the work onto the main thread and consumes the matching PENDING_OFFERS
 * entry. It then checks the responder's first contract and the Lich Zen's current class. Finally
 * it either reports a decline (choice 0) or stores the chosen buff (1 to 4) on the responder's
 * PlayerClassData and messages both players.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to respond to a second contract offer
 */
public record SecondContractResponsePacket(UUID lichZenUUID, int choice) implements CustomPacketPayload {

    public static final Type<SecondContractResponsePacket> TYPE =
            new Type<>(WelmeliaMod.id("second_contract_response"));

    /**
     * The order inside composite is the wire order: the UUID is read before the int, and the
     * constructor reference rebuilds the record from the two decoded values.
     */
    public static final StreamCodec<FriendlyByteBuf, SecondContractResponsePacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SecondContractResponsePacket::lichZenUUID,
                    ByteBufCodecs.INT, SecondContractResponsePacket::choice,
                    SecondContractResponsePacket::new
            );

    /** Second-contract offers sent and not yet answered: target player UUID -> the offering Lich Zen's UUID. */
    public static final Map<UUID, UUID> PENDING_OFFERS = new HashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SecondContractResponsePacket packet, IPayloadContext context) {
        // enqueueWork runs the map access and attachment changes on the main server thread instead
        // of the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            // Only an offer this Lich Zen sent can be answered, and only once
            if (!PENDING_OFFERS.remove(player.getUUID(), packet.lichZenUUID)) return;

            // By this point the offer has already been removed, so every rejection below still
            // uses it up and the same offer cannot be answered again.
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Verify the player has a first contract with this Lich Zen
            if (!cap.hasContract() || cap.getContractWith() == null ||
                    !cap.getContractWith().equals(packet.lichZenUUID)) {
                player.sendSystemMessage(Component.literal("§cYou don't have a first contract with this Lich Zen!"));
                return;
            }

            // Verify the first contract wasn't broken
            if (cap.hasContractBroken()) {
                player.sendSystemMessage(Component.literal("§cCannot accept second contract with a broken first contract!"));
                return;
            }

            // Check if already has second contract
            if (cap.hasSecondContract()) {
                player.sendSystemMessage(Component.literal("§cYou already have a second contract!"));
                return;
            }

            // The decline is checked only after the contract checks, so a player without a valid
            // first contract gets an error instead of a decline notice.
            if (packet.choice == 0) {
                // Declined
                player.sendSystemMessage(Component.literal("§7You declined the second contract offer."));

                // Notify the Lich Zen
                ServerPlayer lichZenPlayer = player.server.getPlayerList().getPlayer(packet.lichZenUUID);
                // If the Lich Zen is offline, only the responder hears about the decline.
                if (lichZenPlayer != null) {
                    lichZenPlayer.sendSystemMessage(Component.literal(
                            "§c" + player.getName().getString() + " declined your second contract offer."
                    ));
                }
                return;
            }

            // Accepted - choice 1-4
            if (packet.choice < 1 || packet.choice > 4) {
                // Any other value, such as 5 or -1, returns with no message, and the offer stays
                // consumed.
                return;
            }

            // Find the Lich Zen
            ServerPlayer lichZenPlayer = player.server.getPlayerList().getPlayer(packet.lichZenUUID);
            if (lichZenPlayer == null) {
                player.sendSystemMessage(Component.literal("§cThe Lich Zen is no longer online!"));
                return;
            }

            // Verify the Lich Zen is still a Lich Zen
            PlayerClassData lichCap = lichZenPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The class is read from the Lich Zen's attachment when the answer arrives, so a
            // player who changed class after sending the offer can no longer form the contract.
            if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                player.sendSystemMessage(Component.literal("§cThe player is no longer a Lich Zen!"));
                return;
            }

            // Set the second contract
            cap.setHasSecondContract(true);
            // The raw choice number is stored as the buff id, and getBuffName maps the same 1 to 4
            // numbering for display.
            cap.setSecondContractBuff(packet.choice);

            // Get buff name for display
            String buffName = getBuffName(packet.choice);

            // Notify both players
            player.sendSystemMessage(Component.literal("§d§l=== SECOND CONTRACT ACCEPTED ==="));
            player.sendSystemMessage(Component.literal("§dYou have accepted a second contract with §f" + lichZenPlayer.getName().getString()));
            player.sendSystemMessage(Component.literal("§dSecond Buff: §f" + buffName));
            player.sendSystemMessage(Component.literal("§c§lWARNING: §cThe Lich Zen now has additional power over you!"));

            lichZenPlayer.sendSystemMessage(Component.literal("§a§l=== SECOND CONTRACT FORMED ==="));
            lichZenPlayer.sendSystemMessage(Component.literal("§a" + player.getName().getString() + " has accepted your second contract!"));
            lichZenPlayer.sendSystemMessage(Component.literal("§aTheir second buff: §f" + buffName));
            lichZenPlayer.sendSystemMessage(Component.literal("§6You now have access to: §fGiant Button, Inventory Access, Summon Player"));
        });
    }

    /**
     * Maps a buff number to its display text; for example, 2 gives the auto-repair label. handle
     * only calls this with 1 to 4, so the "Unknown" branch is not reached from there.
     */
    private static String getBuffName(int buff) {
        return switch (buff) {
            case 1 -> "+300% Mob Loot (4x drops)";
            case 2 -> "Auto-Repair (+3 durability/sec)";
            case 3 -> "+1 Step Height";
            case 4 -> "Triple XP (3x experience)";
            default -> "Unknown";
        };
    }
}
