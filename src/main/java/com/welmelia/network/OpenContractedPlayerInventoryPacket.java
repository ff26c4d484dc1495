/*
 * Lets a Lich Zen class player open the live inventory of an online player contracted to them.
 * Five checks run in order: the sender's class, the target being online, the contract partner
 * being the sender, a second contract existing, and the contract not being broken. The first
 * failure messages the sender and returns. On success it opens a 9x4 ChestMenu whose container is
 * the target's own Inventory object, so moving items in the menu changes the target's items
 * directly. The menu's 4 rows of 9 cover the first 36 slots of that inventory. Both players are
 * then sent a chat message.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet for Lich Zen to open inventory of a contracted player
 * Only works for ONLINE players with BOTH first AND second contracts
 */
public record OpenContractedPlayerInventoryPacket(UUID targetPlayerUUID) implements CustomPacketPayload {

    public static final Type<OpenContractedPlayerInventoryPacket> TYPE = new Type<>(WelmeliaMod.id("open_contracted_player_inventory"));

    public static final StreamCodec<FriendlyByteBuf, OpenContractedPlayerInventoryPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, OpenContractedPlayerInventoryPacket::targetPlayerUUID,
            OpenContractedPlayerInventoryPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenContractedPlayerInventoryPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer lichZen) {
                // Only server can execute
                PlayerClassData lichCap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);

                // The menu opens only after all five checks pass, and no check changes any data.
                if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can access contracted player inventories!"));
                    return;
                }

                // Find target player - MUST be ONLINE
                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetPlayerUUID);
                // Inventory access needs the live player object, so offline targets are refused
                // rather than read from saved files.
                if (targetPlayer == null) {
                    lichZen.sendSystemMessage(Component.literal("§cTarget player is not online!"));
                    return;
                }

                // The partner test treats a null partner and a different Lich Zen alike.
                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Validate contract with this Lich Zen
                if (!targetCap.hasContract() || targetCap.getContractWith() == null || !targetCap.getContractWith().equals(lichZen.getUUID())) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a contract with you!"));
                    return;
                }

                // Validate second contract exists
                if (!targetCap.hasSecondContract()) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a second contract! Inventory access requires second contract."));
                    return;
                }

                // Validate contract not broken
                if (targetCap.hasContractBroken()) {
                    lichZen.sendSystemMessage(Component.literal("§cCannot access inventory of a player who broke their contract!"));
                    return;
                }

                // Open target player's inventory GUI for Lich Zen
                lichZen.openMenu(new SimpleMenuProvider(
                        (containerId, playerInventory, player) -> {
                            // Show the target's first 36 inventory slots as a 9x4 chest
                            return new ChestMenu(
                                    MenuType.GENERIC_9x4,
                                    containerId,
                                    playerInventory,
                                    targetPlayer.getInventory(),
                                    4
                            ) {
                                // Validity depends only on the target entity not having been
                                // removed, for example after it disconnects. The viewer argument
                                // is not consulted.
                                @Override
                                public boolean stillValid(Player viewer) {
                                    return !targetPlayer.isRemoved();
                                }
                            };
                        },
                        Component.literal("§d" + targetPlayer.getName().getString() + "'s Inventory")
                ));

                // The sender gets a confirmation, and the target gets a warning naming the sender.
                lichZen.sendSystemMessage(Component.literal("§dOpened §f" + targetPlayer.getName().getString() + "§d's inventory."));
                targetPlayer.sendSystemMessage(Component.literal("§c§lWARNING: §d" + lichZen.getName().getString() + " is viewing your inventory!"));
            }
        });
    }
}
