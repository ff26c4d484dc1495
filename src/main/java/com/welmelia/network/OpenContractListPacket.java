/*
 * Answers a client's request for its contract list by sending back exactly one
 * ContractListDataPacket. For a Lich Zen, it lists every player whose contract partner is the
 * sender. Online players are read from their live attachment data, and offline players by reading
 * the saved player .dat files from the world's player data folder. Any other class gets a single
 * entry for its own contract, or an empty list if it has none. The boolean passed to
 * fromContractData is true only in the Lich Zen branch. ContractData carries each entry, and two
 * helpers resolve display names from UUIDs.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet to request contract list from server
 * For Lich Zen: sends ContractListDataPacket with all contracted players
 * For other classes: sends ContractListDataPacket with their one contract (if exists)
 */
public record OpenContractListPacket() implements CustomPacketPayload {

    public static final Type<OpenContractListPacket> TYPE = new Type<>(WelmeliaMod.id("open_contract_list"));

    /**
     * The request has no fields. The unit codec writes nothing and decodes to the same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenContractListPacket> STREAM_CODEC = StreamCodec.unit(new OpenContractListPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenContractListPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // Only server can execute
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Branch based on player class
                if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                    // Lich Zen: show ALL contracted players across server (online and offline)
                    List<ContractData> contracts = new ArrayList<>();

                    // Find all contracted players on server (online)
                    for (ServerPlayer otherPlayer : player.server.getPlayerList().getPlayers()) {
                        // Online players are judged by their live attachment data. The offline
                        // scan below applies the same test (contract flag set and partner equal to
                        // the sender) to the saved data.
                        PlayerClassData otherCap = otherPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                        if (otherCap.hasContract() && otherCap.getContractWith() != null && otherCap.getContractWith().equals(player.getUUID())) {
                            contracts.add(new ContractData(
                                    otherPlayer.getUUID(),
                                    otherPlayer.getName().getString(),
                                    otherCap.getContractBuff(),
                                    otherCap.hasContractBroken(),
                                    true, // isOnline = true
                                    otherCap.hasSecondContract(),
                                    otherCap.getSecondContractBuff()
                            ));
                        }
                    }

                    // Find all offline players with contracts
                    try {
                        // The outer try covers locating and listing the player data folder. A
                        // failure there leaves only the online entries, which are still sent.
                        File playerDataDir = player.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
                        // listFiles returns null when the folder is missing or cannot be read, and
                        // the check below turns that into no offline entries.
                        File[] playerFiles = playerDataDir.listFiles((dir, name) -> name.endsWith(".dat"));

                        if (playerFiles != null) {
                            for (File playerFile : playerFiles) {
                                try {
                                    // File names are expected to be "<uuid>.dat", so stripping
                                    // ".dat" leaves the UUID text. Any other name makes fromString
                                    // throw, and the inner catch skips just that file.
                                    String uuidString = playerFile.getName().replace(".dat", "");
                                    UUID offlineUUID = UUID.fromString(uuidString);

                                    // Skip online players (already processed above)
                                    if (player.server.getPlayerList().getPlayer(offlineUUID) != null) {
                                        // Online players were already added from live data, so
                                        // skipping them here avoids a duplicate entry and keeps
                                        // the in-memory state over the saved file.
                                        continue;
                                    }

                                    // Reads gzip-compressed NBT with no size limit. A corrupt or
                                    // unreadable file throws and is skipped by the inner catch.
                                    CompoundTag playerData = NbtIo.readCompressed(
                                            playerFile.toPath(),
                                            NbtAccounter.unlimitedHeap()
                                    );

                                    // Class data sits in the welmelia:player_class compound nested
                                    // under neoforge:attachments. A file lacking either is not
                                    // listed.
                                    if (playerData.contains("neoforge:attachments")) {
                                        CompoundTag attachments = playerData.getCompound("neoforge:attachments");

                                        if (attachments.contains("welmelia:player_class")) {
                                            CompoundTag classData = attachments.getCompound("welmelia:player_class");

                                            // Check if this offline player has contract with Lich Zen
                                            if (classData.getBoolean("HasContract")) {
                                                UUID contractWith = classData.getUUID("ContractWith");
                                                if (contractWith != null && contractWith.equals(player.getUUID())) {
                                                    String playerName = getOfflinePlayerName(player.server, offlineUUID);
                                                    int buff = classData.getInt("ContractBuff");
                                                    boolean broken = classData.getBoolean("ContractBroken");
                                                    // Missing keys are given explicit defaults: no
                                                    // HasSecondContract means false, and no
                                                    // SecondContractBuff means 0.
                                                    boolean hasSecondContract = classData.contains("HasSecondContract") && classData.getBoolean("HasSecondContract");
                                                    int secondBuff = classData.contains("SecondContractBuff") ? classData.getInt("SecondContractBuff") : 0;

                                                    // Offline entries are built with isOnline false.
                                                    // Their names come from the profile cache, since the
                                                    // player is known not to be online.
                                                    contracts.add(new ContractData(offlineUUID, playerName, buff, broken, false, hasSecondContract, secondBuff));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Skip invalid files
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Ignore file scanning errors
                    }

                    // Send contract list to Lich Zen
                    ModNetworking.sendToPlayer(ContractListDataPacket.fromContractData(true, contracts), player);

                } else {
                    // Other classes: show their contract (only one or empty)
                    if (cap.hasContract()) {
                        // For other classes the single entry is built from the requester's own
                        // data. Its UUID is the contract partner's, not the requester's. The
                        // four-argument constructor fills isOnline with true and the
                        // second-contract fields with false and 0.
                        List<ContractData> contracts = new ArrayList<>();
                        contracts.add(new ContractData(
                                cap.getContractWith(),
                                getPlayerNameFromUUID(player.server, cap.getContractWith()),
                                cap.getContractBuff(),
                                cap.hasContractBroken()
                        ));

                        // Send contract list to the contracted player
                        ModNetworking.sendToPlayer(ContractListDataPacket.fromContractData(false, contracts), player);
                    } else {
                        // No contract: send empty list
                        List<ContractData> contracts = new ArrayList<>();
                        // A reply is sent even with no contract, so the client always receives a
                        // list, possibly empty.
                        ModNetworking.sendToPlayer(ContractListDataPacket.fromContractData(false, contracts), player);
                    }
                }
            }
        });
    }

    /**
     * Tries the live player list first and then the server's profile cache. It falls back to the
     * literal "Unknown Player" when neither knows the UUID.
     */
    private static String getPlayerNameFromUUID(MinecraftServer server, UUID uuid) {
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player != null) {
            return player.getName().getString();
        }

        // If not online, try to get from profile cache
        GameProfile profile = server.getProfileCache().get(uuid).orElse(null);
        if (profile != null) {
            return profile.getName();
        }

        return "Unknown Player";
    }

    /**
     * Same as getPlayerNameFromUUID without the online lookup. Its only caller uses it after
     * already skipping online players.
     */
    private static String getOfflinePlayerName(MinecraftServer server, UUID uuid) {
        GameProfile profile = server.getProfileCache().get(uuid).orElse(null);
        if (profile != null) {
            return profile.getName();
        }

        return "Unknown Player";
    }

    // Contract data holder for multiple contracts (Lich Zen)
    public static class ContractData {
        /**
         * UUID of the player the entry describes. For a non-Lich requester this is the contract
         * partner.
         */
        public final UUID playerUUID;
        public final String playerName;
        public final int buff;
        public final boolean broken;
        public final boolean isOnline;
        public final boolean hasSecondContract;
        public final int secondBuff;

        /**
         * The full constructor. The two shorter constructors delegate here with fixed defaults.
         */
        public ContractData(UUID playerUUID, String playerName, int buff, boolean broken, boolean isOnline, boolean hasSecondContract, int secondBuff) {
            this.playerUUID = playerUUID;
            this.playerName = playerName;
            this.buff = buff;
            this.broken = broken;
            this.isOnline = isOnline;
            this.hasSecondContract = hasSecondContract;
            this.secondBuff = secondBuff;
        }

        // Constructor without second contract data
        public ContractData(UUID playerUUID, String playerName, int buff, boolean broken, boolean isOnline) {
            this(playerUUID, playerName, buff, broken, isOnline, false, 0);
        }

        // Single-contract constructor (always online, no second contract)
        public ContractData(UUID playerUUID, String playerName, int buff, boolean broken) {
            this(playerUUID, playerName, buff, broken, true, false, 0);
        }
    }
}
