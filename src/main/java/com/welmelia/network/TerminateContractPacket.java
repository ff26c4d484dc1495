/*
 * Ends a contract between the sending Lich Zen player and a target player. If the target is online
 * and their class data names this Lich as partner, every contract-related field on the target is
 * reset and both players are told. A contract that was broken also gets a note that the debuff is
 * gone. If the target is offline, ClassAbilityHandler.endOfflineContracts receives the server, the
 * Lich's UUID and the target UUID. Only the target's data is changed here; the Lich's class data
 * is read solely for the class check.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminateContractPacket(UUID targetUUID) implements CustomPacketPayload {

    public static final Type<TerminateContractPacket> TYPE =
            new Type<>(WelmeliaMod.id("terminate_contract"));

    public static final StreamCodec<FriendlyByteBuf, TerminateContractPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, TerminateContractPacket::targetUUID,
                    TerminateContractPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TerminateContractPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer lichZen) {
                PlayerClassData lichCap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Non-Lich senders get no message, unlike in the teleport packets; the request is
                // simply dropped.
                if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    return;
                }

                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetUUID);

                if (targetPlayer != null) {
                    PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                    // An online target whose contract is missing or belongs to another Lich is
                    // left unchanged, and neither player is told anything.
                    if (targetCap.hasContract() &&
                        targetCap.getContractWith() != null &&
                        targetCap.getContractWith().equals(lichZen.getUUID())) {

                        // Read before the reset below, because setContractBroken(false) clears the
                        // flag this message depends on.
                        boolean wasBroken = targetCap.hasContractBroken();
                        // All eight fields are reset together, so no buff, debuff, undead state or
                        // second contract remains once the contract is gone.
                        targetCap.setHasContract(false);
                        targetCap.setContractWith(null);
                        targetCap.setContractBuff(0);
                        targetCap.setUndeadByContract(false);
                        targetCap.setContractBroken(false);
                        targetCap.setContractDebuff(0);
                        targetCap.setHasSecondContract(false);
                        targetCap.setSecondContractBuff(0);

                        targetPlayer.sendSystemMessage(Component.literal(
                                "§d§l[CONTRACT TERMINATED]§r §f" + lichZen.getName().getString() +
                                " terminated your contract."
                        ));

                        if (wasBroken) {
                            targetPlayer.sendSystemMessage(Component.literal(
                                    "§aYour debuff has been removed."
                            ));
                        }

                        lichZen.sendSystemMessage(Component.literal(
                                "§d§l[CONTRACT TERMINATED]§r §fContract with " +
                                targetPlayer.getName().getString() + " has been terminated."
                        ));
                    }
                } else {
                    // The offline target's data is not read here; both UUIDs are passed on, and
                    // the sender gets the same notice whatever the call does.
                    ClassAbilityHandler.endOfflineContracts(lichZen.server, lichZen.getUUID(), packet.targetUUID);
                    lichZen.sendSystemMessage(Component.literal(
                            "§cPlayer is offline. The contract will be terminated when they log in."
                    ));
                }
            }
        });
    }
}
