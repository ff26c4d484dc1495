/*
 * Carries four boolean unlock flags in one payload and, on receipt, hands them to
 * ClientPacketHandler on the main thread. The codec writes one byte per flag, so each packet body
 * is four bytes.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncAbilityUnlocksPacket(boolean ability1Unlocked, boolean ability2Unlocked, boolean ability3Unlocked, boolean ability4Unlocked) implements CustomPacketPayload {

    public static final Type<SyncAbilityUnlocksPacket> TYPE = new Type<>(WelmeliaMod.id("sync_ability_unlocks"));

    /**
     * Fields are written and read in the listed order, ability1 through ability4. The constructor
     * reference receives them in that same order, so reordering one side without the other swaps
     * flags.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncAbilityUnlocksPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncAbilityUnlocksPacket::ability1Unlocked,
                    ByteBufCodecs.BOOL, SyncAbilityUnlocksPacket::ability2Unlocked,
                    ByteBufCodecs.BOOL, SyncAbilityUnlocksPacket::ability3Unlocked,
                    ByteBufCodecs.BOOL, SyncAbilityUnlocksPacket::ability4Unlocked,
                    SyncAbilityUnlocksPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncAbilityUnlocksPacket packet, IPayloadContext context) {
        // enqueueWork defers the call from the network thread to the main game thread, where
        // client state can be changed.
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncAbilityUnlocks(
                    packet.ability1Unlocked,
                    packet.ability2Unlocked,
                    packet.ability3Unlocked,
                    packet.ability4Unlocked
            );
        });
    }
}
