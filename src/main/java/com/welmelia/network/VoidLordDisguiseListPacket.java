/*
 * Carries a list of players, each as a UUID, name and PlayerClass, from server to client for the
 * void lord disguise choice. On the client's main thread it hands that list to
 * ClientPacketHandler. The wire format is a VarInt count followed by each entry in list order,
 * written and read by the nested PlayerEntry codecs.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from server to client with the list of players available for the Void Lord disguise.
 */
public record VoidLordDisguiseListPacket(List<PlayerEntry> players) implements CustomPacketPayload {

    public record PlayerEntry(UUID playerUUID, String playerName, PlayerClass playerClass) {
        /**
         * Field order on the wire is UUID, UTF string, then the class as a plain 4-byte int, and
         * decode must read in the same order encode writes. The class travels as its getId value
         * and is rebuilt by PlayerClass.fromId.
         */
        public static final StreamCodec<FriendlyByteBuf, PlayerEntry> CODEC = new StreamCodec<>() {
            @Override
            public PlayerEntry decode(FriendlyByteBuf buf) {
                UUID uuid = buf.readUUID();
                String name = buf.readUtf();
                int classId = buf.readInt();
                return new PlayerEntry(uuid, name, PlayerClass.fromId(classId));
            }

            @Override
            public void encode(FriendlyByteBuf buf, PlayerEntry entry) {
                buf.writeUUID(entry.playerUUID());
                buf.writeUtf(entry.playerName());
                buf.writeInt(entry.playerClass().getId());
            }
        };

        /**
         * Writes the VarInt size, then each entry through CODEC; decode reads the size, presizes
         * the list and reads that many entries, so an empty list costs one byte.
         */
        public static final StreamCodec<FriendlyByteBuf, List<PlayerEntry>> LIST_CODEC = new StreamCodec<>() {
            @Override
            public List<PlayerEntry> decode(FriendlyByteBuf buf) {
                int size = buf.readVarInt();
                List<PlayerEntry> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(CODEC.decode(buf));
                }
                return list;
            }

            @Override
            public void encode(FriendlyByteBuf buf, List<PlayerEntry> list) {
                buf.writeVarInt(list.size());
                for (PlayerEntry entry : list) {
                    CODEC.encode(buf, entry);
                }
            }
        };
    }

    public static final CustomPacketPayload.Type<VoidLordDisguiseListPacket> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("void_lord_disguise_list"));

    /**
     * Wraps LIST_CODEC around the single players component, so the packet's bytes are exactly the
     * list encoding.
     */
    public static final StreamCodec<FriendlyByteBuf, VoidLordDisguiseListPacket> STREAM_CODEC = StreamCodec.composite(
            PlayerEntry.LIST_CODEC, VoidLordDisguiseListPacket::players,
            VoidLordDisguiseListPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final VoidLordDisguiseListPacket packet, final IPayloadContext context) {
        // Deferred to the main thread before handing the decoded list to the client handler.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleVoidLordDisguiseList(packet.players);
        });
    }
}
