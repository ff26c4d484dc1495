/*
 * Lets a Lich Zen player jump to one of their contracted players. The server checks the class,
 * then the cooldown, then that the target is online and holds a contract naming this Lich. Only
 * then does it move the Lich to the target's position and facing. It then writes the new cooldown
 * end into the Lich's class data, messages both players and sends the end tick to the Lich's
 * client. It shares the contract teleport cooldown field with the summon ability, so using either
 * one starts the cooldown for both.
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

public record TeleportToContractedPlayerPacket(UUID targetUUID) implements CustomPacketPayload {

    /**
     * Same length as the summon cooldown, 6000 ticks or five minutes at 20 ticks per second; it is
     * added to the current game time to get the stored end tick.
     */
    public static final long TELEPORT_COOLDOWN_TICKS = 6000;
    public static final Type<TeleportToContractedPlayerPacket> TYPE =
            new Type<>(WelmeliaMod.id("teleport_to_contracted_player"));

    public static final StreamCodec<FriendlyByteBuf, TeleportToContractedPlayerPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, TeleportToContractedPlayerPacket::targetUUID,
                    TeleportToContractedPlayerPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TeleportToContractedPlayerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer lichZen) {
                PlayerClassData cap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can use this ability!"));
                    return;
                }

                long currentTime = lichZen.level().getGameTime();
                long cooldownEnd = cap.getContractTeleportCooldown();

                // The cooldown is checked before the target lookup, so a Lich on cooldown is told
                // the remaining time even when the target is offline. Truncating division means 39
                // ticks left reports 1 second and 19 ticks reports 0.
                if (currentTime < cooldownEnd) {
                    long remainingTicks = cooldownEnd - currentTime;
                    int remainingSeconds = (int) (remainingTicks / 20);
                    lichZen.sendSystemMessage(Component.literal("§cTeleport on cooldown! " + remainingSeconds + " seconds remaining."));
                    return;
                }

                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetUUID);

                if (targetPlayer == null) {
                    lichZen.sendSystemMessage(Component.literal("§cPlayer is offline! You can only teleport to online contracted players."));
                    return;
                }

                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                // A contract flag with a null partner UUID counts as no contract; the null check
                // keeps equals from throwing.
                boolean hasContract = targetCap.hasContract() &&
                        targetCap.getContractWith() != null &&
                        targetCap.getContractWith().equals(lichZen.getUUID());

                if (!hasContract) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a contract with you!"));
                    return;
                }

                // Crossing dimensions requires the overload that takes the target's ServerLevel;
                // the same-dimension path sets the position and then copies yaw and pitch.
                if (lichZen.level().dimension() != targetPlayer.level().dimension()) {
                    lichZen.teleportTo(
                            targetPlayer.serverLevel(),
                            targetPlayer.getX(),
                            targetPlayer.getY(),
                            targetPlayer.getZ(),
                            targetPlayer.getYRot(),
                            targetPlayer.getXRot()
                    );
                } else {
                    lichZen.teleportTo(targetPlayer.getX(), targetPlayer.getY(), targetPlayer.getZ());
                    lichZen.setYRot(targetPlayer.getYRot());
                    lichZen.setXRot(targetPlayer.getXRot());
                }

                // Set only after the teleport has happened; every earlier return leaves the
                // previous cooldown end in place.
                cap.setContractTeleportCooldown(currentTime + TELEPORT_COOLDOWN_TICKS);

                lichZen.sendSystemMessage(Component.literal("§d§lTeleported to §f" +
                        targetPlayer.getName().getString() + "§d§l!"));

                targetPlayer.sendSystemMessage(Component.literal("§d" +
                        lichZen.getName().getString() + " §7has teleported to you."));

                ModNetworking.sendToPlayer(
                        new SyncContractTeleportCooldownPacket(currentTime + TELEPORT_COOLDOWN_TICKS),
                        lichZen
                );
            }
        });
    }
}
