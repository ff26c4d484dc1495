/*
 * Applies a class choice sent by the client. It first checks that the class's game rule allows it
 * and, for Lord of The Burning Skies, that the player has permission level 2. It then stores the
 * class. When the player leaves Lich Zen it clears that class's contracts and buffs, and when the
 * player leaves Lavadon it clears that class's buffs. Finally it sends the new class to the player
 * and to every client tracking them.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * classId is a raw integer from the client, turned into a PlayerClass by PlayerClass.fromId on the
 * server.
 */
public record SelectClassPacket(int classId) implements CustomPacketPayload {

    public static final Type<SelectClassPacket> TYPE = new Type<>(
            WelmeliaMod.id("select_class")
    );

    public static final StreamCodec<FriendlyByteBuf, SelectClassPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SelectClassPacket::classId,
                    SelectClassPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectClassPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            WelmeliaMod.LOGGER.info("SELECT CLASS PACKET: Received from player {}, Class ID: {}",
                    player.getName().getString(), packet.classId());

            // Проверяем, разрешен ли этот класс через игровое правило
            PlayerClass playerClass = PlayerClass.fromId(packet.classId());

            // The rules are read from the player's current level, so the check uses the game rules
            // of the world the player is in.
            if (!ModGameRules.isClassEnabled(playerClass, player.level().getGameRules())) {
                WelmeliaMod.LOGGER.warn("SELECT CLASS PACKET: Player {} tried to select {} which is disabled by gamerule!",
                        player.getName().getString(), playerClass.getDisplayName());
                player.sendSystemMessage(Component.literal("§cThis class is disabled by game rules!"));
                return;
            }

            // Дополнительная защита: Lord of The Burning Skies требует OP
            if (playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES && !player.hasPermissions(2)) {
                // Reached only for this class when the player's permission level is below 2; the
                // stored class is left unchanged.
                WelmeliaMod.LOGGER.warn("SELECT CLASS PACKET: Player {} tried to select Lord of The Burning Skies without OP permissions!",
                        player.getName().getString());
                player.sendSystemMessage(Component.literal("§cYou need operator permissions to select Lord of The Burning Skies!"));
                return;
            }

            var data = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The old class must be read before setPlayerClass overwrites it, because the
            // transition checks below depend on it.
            PlayerClass currentClass = data.getPlayerClass();
            data.setPlayerClass(playerClass);
            data.setHasSelectedClass(true);
            player.refreshDisplayName();

            // Если переходим С Lich Zen на другой класс - очищаем все контракты
            if (currentClass == PlayerClass.LICH_ZEN && playerClass != PlayerClass.LICH_ZEN) {
                // Runs only when leaving Lich Zen for another class. Re-selecting Lich Zen keeps
                // contracts and buffs, because the test needs the new class to differ.
                ClassAbilityHandler.breakAllContractsForLichZen(player);
                ClassAbilityHandler.removeAllLichZenBuffs(player);
            }

            // Если переходим С Lavadon на другой класс - убираем баффы
            if (currentClass == PlayerClass.LAVADON && playerClass != PlayerClass.LAVADON) {
                // The same rule holds for Lavadon: its buffs are removed only when the new class
                // is not Lavadon.
                ClassAbilityHandler.removeAllLavadonBuffs(player);
            }

            // The client is sent back the raw id it sent. The first sync passes a null UUID and
            // goes only to this player, while the tracking sync names the player by UUID for the
            // other clients.
            WelmeliaMod.LOGGER.info("SELECT CLASS PACKET: Set class to {} (ID: {}), hasSelected: true for player {}",
                    playerClass.getDisplayName(), packet.classId(), player.getName().getString());

            // Синхронизируем обратно клиенту
            ModNetworking.sendToPlayer(
                    new SyncPlayerClassPacket(null, packet.classId(), true),
                    player
            );

            // Sync to all tracking clients
            ModNetworking.sendToAllTracking(
                    new SyncPlayerClassPacket(player.getUUID(), packet.classId(), true),
                    player
            );

            player.sendSystemMessage(Component.literal("§aClass selected: " + playerClass.getDisplayName()));
        });
    }
}
