/*
 * Builds, for a Lich Zen player, the list of players whose contract names them, and sends it back
 * in an EnderChestContractsDataPacket. Online players are checked first, through their live
 * attachments. Then each .dat file in the world's player data directory is parsed, skipping UUIDs
 * that are online so no player appears twice, and its saved contract fields are tested. Names for
 * offline entries come from the server's profile cache, with a fallback built from the UUID.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: запрос на получение списка игроков с контрактом у Lich Zen
 * Поддерживает как онлайн, так и оффлайн игроков
 */
public record RequestEnderChestContractsPacket() implements CustomPacketPayload {

    public static final Type<RequestEnderChestContractsPacket> TYPE =
            new Type<>(WelmeliaMod.id("request_ender_chest_contracts"));

    /**
     * The request carries no data: the unit codec writes nothing and always decodes to this one
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestEnderChestContractsPacket> STREAM_CODEC =
            StreamCodec.unit(new RequestEnderChestContractsPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestEnderChestContractsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer lichZen)) return;

            PlayerClassData cap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Senders of any other class get no reply at all, not even an empty list.
            if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) return;

            // Создаем список игроков с контрактом
            List<EnderChestContractsDataPacket.ContractedPlayerInfo> contractedPlayers = new ArrayList<>();
            UUID lichZenUUID = lichZen.getUUID();

            // 1. Проверяем онлайн игроков
            for (ServerPlayer player : lichZen.server.getPlayerList().getPlayers()) {
                // Skips the sender by identity; the sender's own file is also skipped later,
                // because the sender is online.
                if (player == lichZen) continue;

                PlayerClassData playerCap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Same three-part test as the offline branch: the flag is set, a partner is
                // present, and the partner equals the sender, with the null check ahead of equals.
                if (playerCap.hasContract() &&
                        playerCap.getContractWith() != null &&
                        playerCap.getContractWith().equals(lichZenUUID)) {

                    contractedPlayers.add(new EnderChestContractsDataPacket.ContractedPlayerInfo(
                            player.getUUID(),
                            player.getName().getString(),
                            true
                    ));
                }
            }

            // ===================================================================
            // 2. ПРОВЕРКА ОФФЛАЙН ИГРОКОВ
            // Читаем NBT файлы игроков для поиска контрактов
            // ===================================================================

            try {
                // Получаем папку с данными игроков
                File playerDataDir = lichZen.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();

                if (playerDataDir.exists() && playerDataDir.isDirectory()) {
                    // Only names ending in .dat are taken; listFiles returns null on an I/O error,
                    // which the check below handles.
                    File[] playerFiles = playerDataDir.listFiles((dir, name) -> name.endsWith(".dat"));

                    if (playerFiles != null) {
                        for (File playerFile : playerFiles) {
                            // Each file has its own try, so one unreadable or oddly named file is
                            // skipped without stopping the scan of the rest.
                            try {
                                // Извлекаем UUID из имени файла
                                String fileName = playerFile.getName();
                                // For a file named 123e4567-e89b-12d3-a456-426614174000.dat this
                                // leaves the bare UUID string. A name that is not a UUID makes
                                // fromString throw, and that file is skipped.
                                String uuidStr = fileName.replace(".dat", "");
                                UUID playerUUID = UUID.fromString(uuidStr);

                                // Пропускаем онлайн игроков (уже проверили)
                                if (lichZen.server.getPlayerList().getPlayer(playerUUID) != null) {
                                    continue;
                                }

                                // Читаем NBT данные игрока
                                net.minecraft.nbt.CompoundTag playerData = net.minecraft.nbt.NbtIo.readCompressed(
                                        playerFile.toPath(), net.minecraft.nbt.NbtAccounter.unlimitedHeap()
                                );

                                // Проверяем есть ли данные о контракте
                                net.minecraft.nbt.CompoundTag attachments = playerData.getCompound("neoforge:attachments");
                                net.minecraft.nbt.CompoundTag classCap = attachments.getCompound("welmelia:player_class");

                                boolean hasContract = classCap.getBoolean("HasContract");

                                // ContractWith is read only when HasContract is true and the tag
                                // exists, since getUUID needs the tag to be present.
                                if (hasContract && classCap.contains("ContractWith")) {
                                    UUID contractWith = classCap.getUUID("ContractWith");

                                    if (contractWith.equals(lichZenUUID)) {
                                        // Нашли оффлайн игрока с контрактом
                                        String playerName = getOfflinePlayerName(lichZen, playerUUID);

                                        // The third argument, false, marks the entry as offline;
                                        // online entries above pass true.
                                        contractedPlayers.add(new EnderChestContractsDataPacket.ContractedPlayerInfo(
                                                playerUUID,
                                                playerName,
                                                false  // оффлайн
                                        ));
                                    }
                                }

                            } catch (Exception e) {
                                // Пропускаем некорректные файлы
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // В случае ошибки - просто пропускаем проверку оффлайн игроков
                e.printStackTrace();
            }

            // Отправляем результат
            ModNetworking.sendToPlayer(new EnderChestContractsDataPacket(contractedPlayers), lichZen);
        });
    }

    /**
     * Получает имя оффлайн игрока по UUID
     */
    private static String getOfflinePlayerName(ServerPlayer lichZen, UUID playerUUID) {
        // A failure in the cache lookup is ignored and falls through to the fallback name.
        try {
            // Пытаемся получить имя из кэша профилей сервера
            java.util.Optional<com.mojang.authlib.GameProfile> gameProfile =
                    lichZen.server.getProfileCache().get(playerUUID);

            // An empty Optional means the cache has no profile for this UUID. A UUID string always
            // has 36 characters, so the fallback keeps its first 8, e.g. "Unknown (123e4567)".
            if (gameProfile.isPresent()) {
                return gameProfile.get().getName();
            }

        } catch (Exception e) {
            // Игнорируем ошибки
        }

        // Если не удалось получить имя - используем UUID
        return "Unknown (" + playerUUID.toString().substring(0, 8) + ")";
    }
}
