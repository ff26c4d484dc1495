/*
 * Carries a contract offer's sender UUID and name to the client. On receipt, handle queues
 * ClientPacketHandler.handleContractOffer with both values on the main thread.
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

/**
 * Packet sent from server to client with a contract offer
 */
public record ContractOfferPacket(UUID lichZenUUID, String lichZenName) implements CustomPacketPayload {
    public static final Type<ContractOfferPacket> TYPE = new Type<>(WelmeliaMod.id("contract_offer"));

    /**
     * The composite codec writes the UUID first and then the name as a length-prefixed UTF-8
     * string. It decodes in that same order into the record constructor, so the two fields must
     * keep this order on both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, ContractOfferPacket> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC,
        ContractOfferPacket::lichZenUUID,
        ByteBufCodecs.STRING_UTF8,
        ContractOfferPacket::lichZenName,
        ContractOfferPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ContractOfferPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketHandler.handleContractOffer(packet.lichZenUUID, packet.lichZenName));
    }
}
