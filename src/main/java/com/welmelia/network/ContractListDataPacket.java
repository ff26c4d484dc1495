/*
 * Carries a contract list to the client: a boolean isLichZen plus one entry per contract with a
 * player's UUID and name, buff IDs, and broken, online and second-contract flags. fromContractData
 * builds the packet from OpenContractListPacket.ContractData, the codec moves it across the wire,
 * and handle queues the decoded values to ClientPacketHandler on the main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet to send the contract list with its data to clients
 */
public record ContractListDataPacket(boolean isLichZen, List<ContractListDataPacket.ContractEntry> contracts) implements CustomPacketPayload {
    public static final Type<ContractListDataPacket> TYPE = new Type<>(WelmeliaMod.id("contract_list_data"));

    /**
     * A plain holder for one row; every field is final and set once in the constructor.
     */
    public static class ContractEntry {
        public final UUID playerUUID;
        public final String playerName;
        public final int buff;
        public final boolean broken;
        public final boolean isOnline;
        public final boolean hasSecondContract;
        public final int secondBuff; // Second contract buff ID

        public ContractEntry(UUID playerUUID, String playerName, int buff, boolean broken, boolean isOnline, boolean hasSecondContract, int secondBuff) {
            this.playerUUID = playerUUID;
            this.playerName = playerName;
            this.buff = buff;
            this.broken = broken;
            this.isOnline = isOnline;
            this.hasSecondContract = hasSecondContract;
            this.secondBuff = secondBuff;
        }

        // Constructor without second contract info
        public ContractEntry(UUID playerUUID, String playerName, int buff, boolean broken, boolean isOnline) {
            // Entries built this way report no second contract and a secondBuff of 0.
            this(playerUUID, playerName, buff, broken, isOnline, false, 0);
        }
    }

    public static final StreamCodec<FriendlyByteBuf, ContractListDataPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ContractListDataPacket decode(FriendlyByteBuf buf) {
            // Decoding reads fields in exactly the order encode writes them; adding, removing or
            // reordering a field in one method without the other misaligns every later read.
            boolean isLichZen = buf.readBoolean();
            // The count is a fixed 4-byte int, not a varint, and a count of 0 yields an empty
            // list.
            int count = buf.readInt();
            List<ContractEntry> contracts = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                UUID uuid = buf.readUUID();
                String name = buf.readUtf();
                int buff = buf.readInt();
                boolean broken = buf.readBoolean();
                boolean isOnline = buf.readBoolean();
                boolean hasSecondContract = buf.readBoolean();
                int secondBuff = buf.readInt();
                contracts.add(new ContractEntry(uuid, name, buff, broken, isOnline, hasSecondContract, secondBuff));
            }
            return new ContractListDataPacket(isLichZen, contracts);
        }

        @Override
        public void encode(FriendlyByteBuf buf, ContractListDataPacket packet) {
            // Wire size is 1 byte for the flag and 4 for the count, then per entry 16 bytes of
            // UUID, a varint length plus UTF-8 bytes for the name, two 4-byte ints and three
            // 1-byte booleans. Two entries named Ann therefore take 5 + 2 × (27 + 4) = 67 bytes.
            buf.writeBoolean(packet.isLichZen);
            buf.writeInt(packet.contracts.size());
            for (ContractEntry entry : packet.contracts) {
                buf.writeUUID(entry.playerUUID);
                buf.writeUtf(entry.playerName);
                buf.writeInt(entry.buff);
                buf.writeBoolean(entry.broken);
                buf.writeBoolean(entry.isOnline);
                buf.writeBoolean(entry.hasSecondContract);
                buf.writeInt(entry.secondBuff);
            }
        }
    };

    public static ContractListDataPacket fromContractData(boolean isLichZen, List<OpenContractListPacket.ContractData> dataList) {
        List<ContractEntry> entries = new ArrayList<>();
        for (OpenContractListPacket.ContractData data : dataList) {
            // Every field, the second-contract pair included, is copied across, so the client
            // receives the same values the server collected.
            entries.add(new ContractEntry(data.playerUUID, data.playerName, data.buff, data.broken, data.isOnline, data.hasSecondContract, data.secondBuff));
        }
        return new ContractListDataPacket(isLichZen, entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ContractListDataPacket packet, IPayloadContext context) {
        context.enqueueWork(() ->
            ClientPacketHandler.handleContractListData(packet.isLichZen, packet.contracts));
    }
}
