/*
 * Carries a list of contracted-player entries, each a UUID, a name and an online flag, and passes
 * it to the client-side handler for the Ender Chest screen. A hand-written codec writes the entry
 * count and then each entry's fields, and decoding reads them back in the same order. The handler
 * queues the list onto the main thread instead of acting on the network thread.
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
 * S2C packet to sync contracted players data to client for Ender Chest GUI
 */
public record EnderChestContractsDataPacket(
        List<ContractedPlayerInfo> contractedPlayers
) implements CustomPacketPayload {

    /**
     * Holder for one entry. All three fields are final and set only here, and the codec writes and
     * reads them in the order uuid, name, online.
     */
    public static class ContractedPlayerInfo {
        public final UUID uuid;
        public final String name;
        public final boolean online;

        public ContractedPlayerInfo(UUID uuid, String name, boolean online) {
            this.uuid = uuid;
            this.name = name;
            this.online = online;
        }
    }

    public static final Type<EnderChestContractsDataPacket> TYPE = new Type<>(WelmeliaMod.id("ender_chest_contracts_data"));

    /**
     * The codec is written by hand because the payload is a variable-length list. Encode writes
     * the size as a 4-byte int and then each entry, so decode must read the fields in exactly that
     * order or every later entry is misread.
     */
    public static final StreamCodec<FriendlyByteBuf, EnderChestContractsDataPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public EnderChestContractsDataPacket decode(FriendlyByteBuf buf) {
            // A count of 0 produces an empty list, which is still handed to the client handler.
            int count = buf.readInt();
            List<ContractedPlayerInfo> contractedPlayers = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                UUID uuid = buf.readUUID();
                String name = buf.readUtf();
                boolean online = buf.readBoolean();
                contractedPlayers.add(new ContractedPlayerInfo(uuid, name, online));
            }

            return new EnderChestContractsDataPacket(contractedPlayers);
        }

        @Override
        public void encode(FriendlyByteBuf buf, EnderChestContractsDataPacket packet) {
            buf.writeInt(packet.contractedPlayers.size());

            for (ContractedPlayerInfo info : packet.contractedPlayers) {
                buf.writeUUID(info.uuid);
                buf.writeUtf(info.name);
                buf.writeBoolean(info.online);
            }
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EnderChestContractsDataPacket packet, IPayloadContext context) {
        // The list is passed on as decoded, with no filtering or sorting here.
        context.enqueueWork(() -> ClientPacketHandler.handleEnderChestContractsData(packet.contractedPlayers));
    }
}
