/*
 * Handles a player's answer to a Lich Zen contract offer, sent from client to server as a Lich Zen
 * UUID plus an integer choice. The codec decodes the payload, and handle moves the work onto the
 * server thread before handleContractResponse runs. An answer only counts if the shared
 * PENDING_OFFERS map holds an entry linking the responding player to that same Lich Zen. A decline
 * notifies both players. An accepted buff is checked against the player's existing contract,
 * whether the contractor is online and their current class. Only then is the contract written into
 * the player's class attachment.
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
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server with contract response
 */
public record ContractResponsePacket(UUID lichZenUUID, int choice) implements CustomPacketPayload {
    /**
     * The payload identifier that type() reports.
     */
    public static final Type<ContractResponsePacket> TYPE = new Type<>(WelmeliaMod.id("contract_response"));

    /**
     * Writes the UUID first and then the int, and reads them back in that order into the record
     * constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, ContractResponsePacket> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC,
        ContractResponsePacket::lichZenUUID,
        ByteBufCodecs.INT,
        ContractResponsePacket::choice,
        ContractResponsePacket::new
    );

    /** Offers sent and not yet answered: target player UUID -> the offering Lich Zen's UUID. */
    public static final Map<UUID, UUID> PENDING_OFFERS = new HashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The enqueued task only acts when the context player is a ServerPlayer, and otherwise does
     * nothing.
     */
    public static void handle(ContractResponsePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                handleContractResponse(player, packet.lichZenUUID, packet.choice);
            }
        });
    }

    private static void handleContractResponse(ServerPlayer player, UUID lichZenUUID, int choice) {
        // choice: 0 = decline, 1 = Mob Loot 4x, 2 = Auto-Repair, 3 = Step Height, 4 = XP Boost 3x

        // Only an offer this Lich Zen sent can be answered, and only once
        if (!PENDING_OFFERS.remove(player.getUUID(), lichZenUUID)) {
            // remove(key, value) only deletes an entry whose stored Lich Zen matches, so a
            // repeated packet or a mismatched UUID stops here. A matching offer is consumed before
            // any later check, so a refusal further down still uses it up.
            return;
        }

        if (choice == 0) {
            // Player declined
            player.sendSystemMessage(Component.literal("§cYou declined the contract."));

            // Notify the Lich Zen
            ServerPlayer lichZenPlayer = player.server.getPlayerList().getPlayer(lichZenUUID);
            if (lichZenPlayer != null) {
                lichZenPlayer.sendSystemMessage(Component.literal("§c" + player.getName().getString() + " declined your contract offer."));
            }
            return;
        }

        // Any other value, such as 7 or -1, is dropped without a message.
        if (choice < 1 || choice > 4) {
            return;
        }

        // Player accepted a buff
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

        // Check if player already has a contract (only one at a time)
        if (cap.hasContract()) {
            // One contract at a time; the existing contract is left as it is.
            player.sendSystemMessage(Component.literal("§c§lERROR: §rYou already have an active contract!"));

            ServerPlayer lichZenPlayer = player.server.getPlayerList().getPlayer(lichZenUUID);
            if (lichZenPlayer != null) {
                lichZenPlayer.sendSystemMessage(Component.literal("§c" + player.getName().getString() + " already has a contract!"));
            }
            return;
        }

        // Get Lich Zen player
        ServerPlayer lichZenPlayer = player.server.getPlayerList().getPlayer(lichZenUUID);
        // The contract cannot be signed with an offline Lich Zen, so the player is told and
        // nothing is stored.
        if (lichZenPlayer == null) {
            player.sendSystemMessage(Component.literal("§c§lERROR: §rThe Lich Zen is no longer online!"));
            return;
        }

        // Verify the contractor is still a Lich Zen
        PlayerClassData lichCap = lichZenPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
        // The class is checked when the answer arrives, not when the offer was made.
        if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
            player.sendSystemMessage(Component.literal("§c§lERROR: §rThe player is no longer a Lich Zen!"));
            return;
        }

        // Accept contract
        cap.setHasContract(true);
        // Records the contractor and the buff number, which is always 1 to 4 here because of the
        // range check above.
        cap.setContractWith(lichZenUUID);
        cap.setContractBuff(choice);

        // Mark player as undead by contract
        cap.setUndeadByContract(true);

        String buffDesc;
        // The default branch cannot be reached, since choice was already limited to 1 to 4.
        switch (choice) {
            case 1 -> buffDesc = "+300% mob loot (4x drops)";
            case 2 -> buffDesc = "Auto-repair (+3 durability/sec to all items)";
            case 3 -> buffDesc = "+1 step height (walk up 1.5 block steps)";
            case 4 -> buffDesc = "3x experience from all sources";
            default -> buffDesc = "Unknown";
        }

        player.sendSystemMessage(Component.literal("§d§l[CONTRACT ACCEPTED]§r §fYou are now bound to the Lich Zen. Buff: §a" + buffDesc));
        player.sendSystemMessage(Component.literal("§7You are now §5undead§7 and cannot harm your contractor."));

        // Both players receive the same buff description.
        lichZenPlayer.sendSystemMessage(Component.literal("§d§l[CONTRACT SIGNED]§r §f" + player.getName().getString() + " accepted your contract!"));
        lichZenPlayer.sendSystemMessage(Component.literal("§7Buff granted: §a" + buffDesc));
    }
}
