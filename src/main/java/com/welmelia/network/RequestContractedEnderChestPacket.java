/*
 * Serves a Lich Zen player's request to open the ender chest of a player who holds a contract with
 * them. The handler checks the sender's class and then looks for the target among online players.
 * An online target's contract is read from its live attachment, and its live ender chest is
 * opened. An offline target's saved player file is read instead: its contract is checked from the
 * stored NBT, and a fresh container is filled from the saved items. Both paths end in
 * openEnderChestFor.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.menu.ContractedEnderChestMenu;

import java.io.File;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The UUID selects whose chest is opened and whose contract is checked; the name is used only in
 * chat messages and the window title.
 */
public record RequestContractedEnderChestPacket(UUID targetUUID, String targetName) implements CustomPacketPayload {

    public static final Type<RequestContractedEnderChestPacket> TYPE = new Type<>(WelmeliaMod.id("request_contracted_ender_chest"));

    /**
     * Writes the UUID first and the name second, and decodes them in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestContractedEnderChestPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RequestContractedEnderChestPacket::targetUUID,
            ByteBufCodecs.STRING_UTF8, RequestContractedEnderChestPacket::targetName,
            RequestContractedEnderChestPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestContractedEnderChestPacket packet, IPayloadContext context) {
        // enqueueWork moves the body onto the server's main thread, so player lists, attachments
        // and menus are touched there rather than on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer lichZen)) return;

            // Проверяем что это Lich Zen
            PlayerClassData cap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The class is checked on the server from the sender's own attachment, so a sender of
            // another class only gets an error message.
            if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can access contracted players' ender chests!"));
                return;
            }

            // КРИТИЧЕСКИ ВАЖНО: Проверяем контракт
            ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetUUID);

            // A non-null result means the target is online; its in-memory data is the current
            // copy, so the saved file is not read in that case.
            if (targetPlayer != null) {
                // Игрок онлайн - проверяем контракт напрямую
                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                // All three conditions must hold: the flag is set, a partner UUID is present, and
                // that UUID equals the sender's. The null test comes first, so equals is never
                // called on null.
                if (!targetCap.hasContract() ||
                        targetCap.getContractWith() == null ||
                        !targetCap.getContractWith().equals(lichZen.getUUID())) {
                    // НЕТ КОНТРАКТА - ОШИБКА!
                    lichZen.sendSystemMessage(Component.literal(
                            "§c" + packet.targetName + " does not have a contract with you!"
                    ));
                    return;
                }

                // Контракт есть - открываем
                openEnderChestFor(lichZen, targetPlayer.getEnderChestInventory(),
                        packet.targetName, packet.targetUUID);
            } else {
                // Игрок оффлайн - загрузка данных С ПРОВЕРКОЙ КОНТРАКТА
                PlayerEnderChestContainer offlineEnderChest = loadOfflineEnderChest(
                        lichZen, packet.targetUUID, packet.targetName
                );

                // Null covers every failure of the loader: a missing file, no contract, a contract
                // with another player, or a read error. The loader may already have sent its own
                // more specific message before this one.
                if (offlineEnderChest != null) {
                    // Успешно загрузили и проверили контракт
                    openEnderChestFor(lichZen, offlineEnderChest, packet.targetName + " (Offline)", packet.targetUUID);
                } else {
                    // Ошибка загрузки или нет контракта
                    lichZen.sendSystemMessage(Component.literal(
                            "§cCould not load " + packet.targetName + "'s ender chest data!"
                    ));
                }
            }
        });
    }

    /**
     * Открывает ender chest для целевого игрока
     */
    private static void openEnderChestFor(ServerPlayer lichZen, PlayerEnderChestContainer enderChest,
                                          String ownerName, UUID targetUUID) {
        // The factory runs when the menu opens and receives the new container id. The title
        // appends to the owner name, so an offline target named Builder gives "Builder (Offline)'s
        // Ender Chest".
        lichZen.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, player) -> {
                    // The container reference is passed straight through, so for an online target
                    // the menu works on that player's live ender chest inventory.
                    return new ContractedEnderChestMenu(containerId, playerInventory, enderChest, targetUUID);
                },
                Component.literal(ownerName + "'s Ender Chest")
        ));
    }

    /**
     * КРИТИЧЕСКИ ВАЖНАЯ ФУНКЦИЯ: Загружает ender chest для оффлайн игрока
     * ВКЛЮЧАЯ ПРОВЕРКУ КОНТРАКТА
     */
    private static PlayerEnderChestContainer loadOfflineEnderChest(ServerPlayer lichZen, UUID targetUUID,
                                                                   String targetName) {
        // Any exception from building the path, decompressing the file or reading tags ends in the
        // catch below and a null result.
        try {
            // Получаем путь к файлу игрока
            File playerDataDir = lichZen.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
            // Player files are named by the UUID's standard string form plus .dat, inside the
            // world's player data directory.
            File playerFile = new File(playerDataDir, targetUUID.toString() + ".dat");

            if (!playerFile.exists()) {
                lichZen.sendSystemMessage(Component.literal(
                        "§c" + targetName + " has never played on this server!"
                ));
                return null;
            }

            // Читаем NBT данные игрока
            CompoundTag playerData = NbtIo.readCompressed(playerFile.toPath(), NbtAccounter.unlimitedHeap());

            // ===================================================================
            // КРИТИЧЕСКИ ВАЖНО: ПРОВЕРЯЕМ КОНТРАКТ ДАЖЕ ДЛЯ ОФФЛАЙН ИГРОКОВ!
            // ===================================================================

            CompoundTag attachments = playerData.getCompound("neoforge:attachments");
            // getCompound returns an empty compound when the key is absent, so a file without
            // these attachments reaches the ContractWith check and is refused.
            CompoundTag classCap = attachments.getCompound("welmelia:player_class");

            // Читаем контрактные данные
            boolean hasContract = classCap.getBoolean("HasContract");

            // ВАЖНО: Читаем contractWith только если он существует!
            if (!classCap.contains("ContractWith")) {
                // НЕТ КОНТРАКТА - НИКАКОГО ДОСТУПА!
                lichZen.sendSystemMessage(Component.literal(
                        "§c" + targetName + " does not have a contract with you!"
                ));
                // getUUID below needs the tag to be present, which is why the presence test comes
                // before reading it.
                return null;
            }

            UUID contractWith = classCap.getUUID("ContractWith");

            // Проверяем что контракт есть и заключен с этим Lich Zen
            if (!hasContract || !contractWith.equals(lichZen.getUUID())) {
                // НЕТ КОНТРАКТА ИЛИ ДРУГОЙ ЛИЧ - ОШИБКА!
                lichZen.sendSystemMessage(Component.literal(
                        "§c" + targetName + " does not have a contract with you!"
                ));
                // A stored partner UUID alone is not enough: HasContract must also be true, so a
                // file with a ContractWith but the flag false is refused.
                return null;
            }

            // ===================================================================
            // ТОЛЬКО ПОСЛЕ ПРОВЕРКИ КОНТРАКТА - ЗАГРУЖАЕМ ENDER CHEST
            // ===================================================================

            PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();

            // Загружаем содержимое ender chest (ТОЛЬКО если контракт есть)
            if (playerData.contains("EnderItems", 9)) {
                // 9 and 10 are the NBT type ids for a list and a compound, so the saved items are
                // read only when they exist as a list of compounds; otherwise the chest stays
                // empty.
                ListTag enderItems = playerData.getList("EnderItems", 10);
                // The server's registry access is needed to decode the item data in the saved
                // tags.
                enderChest.fromTag(enderItems, lichZen.registryAccess());
            }

            // Регистрируем оффлайн ender chest вместе с файлом игрока
            ContractedEnderChestMenu.storeOfflineEnderChest(targetUUID, enderChest, playerFile);

            return enderChest;

        } catch (Exception e) {
            // The trace goes to standard error, and the caller turns the null into a chat error.
            e.printStackTrace();
            return null;
        }

    }
}
