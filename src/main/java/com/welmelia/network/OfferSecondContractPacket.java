/*
 * Lets a Lich Zen class player offer a second contract to an online player whose first contract is
 * with them. Checks run in a fixed order: the sender's class, the target being online, the first
 * contract's partner being the sender, no second contract yet, and no broken contract. The first
 * failed check messages the sender and returns. Only when every check passes does the handler send
 * a SecondContractOfferPacket to the target, record the pending offer and confirm to the sender.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet for Lich Zen to offer second contract to a player with first contract
 */
public record OfferSecondContractPacket(UUID targetPlayerUUID) implements CustomPacketPayload {

    public static final Type<OfferSecondContractPacket> TYPE = new Type<>(WelmeliaMod.id("offer_second_contract"));

    public static final StreamCodec<FriendlyByteBuf, OfferSecondContractPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, OfferSecondContractPacket::targetPlayerUUID,
            OfferSecondContractPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OfferSecondContractPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player lichZenPlayer = context.player();
            if (lichZenPlayer instanceof ServerPlayer lichZen) {
                // Only server can execute
                PlayerClassData lichCap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can offer second contracts!"));
                    return;
                }

                // The lookup only covers connected players, so an offline or unknown UUID yields
                // null.
                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetPlayerUUID);
                if (targetPlayer == null) {
                    lichZen.sendSystemMessage(Component.literal("§cTarget player is not online!"));
                    return;
                }

                // The null check on getContractWith guards the equals call. A target contracted to
                // a different Lich Zen fails here as well.
                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Validate target has first contract with this Lich Zen
                if (!targetCap.hasContract() || targetCap.getContractWith() == null || !targetCap.getContractWith().equals(lichZen.getUUID())) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a first contract with you!"));
                    return;
                }

                if (targetCap.hasSecondContract()) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player already has a second contract!"));
                    return;
                }

                // This is checked separately because the first-contract check above only looks at
                // the contract flag and the partner. A broken but still-recorded contract would
                // pass that check.
                if (targetCap.hasContractBroken()) {
                    lichZen.sendSystemMessage(Component.literal("§cCannot offer second contract to a player who broke their first contract!"));
                    return;
                }

                // Send second contract offer to target player
                ModNetworking.sendToPlayer(
                        new SecondContractOfferPacket(lichZen.getUUID(), lichZen.getName().getString()),
                        targetPlayer
                );
                // The offer is recorded after the offer packet is sent. It is keyed by the
                // target's UUID and stores this Lich Zen's UUID as the value.
                SecondContractResponsePacket.PENDING_OFFERS.put(targetPlayer.getUUID(), lichZen.getUUID());

                // The confirmation is sent only on the success path, after both the packet and the
                // record.
                lichZen.sendSystemMessage(Component.literal("§dSecond contract offer sent to §f" + targetPlayer.getName().getString() + "§d!"));
            }
        });
    }
}
