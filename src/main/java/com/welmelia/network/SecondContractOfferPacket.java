/*
 * Carries a second contract offer from a Lich Zen player, given by UUID and display name, to the
 * receiving client, and passes both fields to ClientPacketHandler.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SecondContractOfferPacket(UUID lichZenUUID, String lichZenName) implements CustomPacketPayload {

    public static final Type<SecondContractOfferPacket> TYPE = new Type<>(WelmeliaMod.id("second_contract_offer"));

    /**
     * Encodes the UUID and then the name, and decodes them in that order into the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SecondContractOfferPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SecondContractOfferPacket::lichZenUUID,
            ByteBufCodecs.STRING_UTF8, SecondContractOfferPacket::lichZenName,
            SecondContractOfferPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SecondContractOfferPacket packet, IPayloadContext context) {
        // enqueueWork runs the call on the client's main thread; this handler does no checks of
        // its own and forwards the fields unchanged.
        context.enqueueWork(() -> {
            // Call client-side handler
            ClientPacketHandler.handleSecondContractOffer(packet.lichZenUUID, packet.lichZenName);
        });
    }
}
