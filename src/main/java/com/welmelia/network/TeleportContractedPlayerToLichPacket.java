/*
 * Lets a Lich Zen player pull a contracted player to the Lich's own position. The server checks,
 * in order, that the sender is Lich Zen, that the target is online, that the target's contract
 * names this Lich, that a second contract exists and is not broken, and that the cooldown has
 * passed. Only then does it move the target, store a new cooldown end, push that end tick to the
 * Lich's client and message both players. The cooldown field is the same one the
 * teleport-to-player ability reads and writes.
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

public record TeleportContractedPlayerToLichPacket(UUID targetPlayerUUID) implements CustomPacketPayload {

    public static final Type<TeleportContractedPlayerToLichPacket> TYPE =
            new Type<>(WelmeliaMod.id("teleport_contracted_player_to_lich"));

    /**
     * Added to the current game time to form an absolute end tick, so the cooldown is compared
     * against level game time rather than counted down.
     */
    public static final long SUMMON_COOLDOWN_TICKS = 6000; // 5 minutes

    public static final StreamCodec<FriendlyByteBuf, TeleportContractedPlayerToLichPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, TeleportContractedPlayerToLichPacket::targetPlayerUUID,
                    TeleportContractedPlayerToLichPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TeleportContractedPlayerToLichPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Any sender that is not a ServerPlayer is ignored silently. The cast also gives
            // access to the server, the player list and the server level used below.
            if (contextPlayer instanceof ServerPlayer lichZen) {
                PlayerClassData lichCap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can summon contracted players!"));
                    return;
                }

                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetPlayerUUID);

                if (targetPlayer == null) {
                    lichZen.sendSystemMessage(Component.literal("§cTarget player is not online!"));
                    return;
                }

                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                // The null check comes before equals, so a contract flag set without a partner
                // UUID counts as no contract instead of throwing.
                if (!targetCap.hasContract() ||
                    targetCap.getContractWith() == null ||
                    !targetCap.getContractWith().equals(lichZen.getUUID())) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a contract with you!"));
                    return;
                }

                if (!targetCap.hasSecondContract()) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a second contract! Summon requires second contract."));
                    return;
                }

                // Cannot summon players who broke their contract
                if (targetCap.hasContractBroken()) {
                    lichZen.sendSystemMessage(Component.literal("§cCannot summon a player who broke their contract!"));
                    return;
                }

                long currentTime = lichZen.level().getGameTime();
                long cooldownEnd = lichCap.getContractTeleportCooldown();

                // The stored value is an absolute tick, so a direct comparison is enough;
                // remaining ticks are divided by 20 and truncated, e.g. 1219 ticks left shows 60
                // seconds.
                if (currentTime < cooldownEnd) {
                    long remaining = (cooldownEnd - currentTime) / 20;
                    lichZen.sendSystemMessage(Component.literal("§cSummon on cooldown! §7" + remaining + " seconds remaining."));
                    return;
                }

                // A different dimension needs the overload that takes the target ServerLevel;
                // within one dimension the positional teleport is used and yaw and pitch are
                // copied separately.
                if (lichZen.level().dimension() != targetPlayer.level().dimension()) {
                    targetPlayer.teleportTo(
                            lichZen.serverLevel(),
                            lichZen.getX(),
                            lichZen.getY(),
                            lichZen.getZ(),
                            lichZen.getYRot(),
                            lichZen.getXRot()
                    );
                } else {
                    targetPlayer.teleportTo(lichZen.getX(), lichZen.getY(), lichZen.getZ());
                    targetPlayer.setYRot(lichZen.getYRot());
                    targetPlayer.setXRot(lichZen.getXRot());
                }

                // The cooldown is set only after a successful teleport, so every rejected request
                // leaves it untouched. The same end tick is sent to the Lich's client so its
                // display matches the server.
                lichCap.setContractTeleportCooldown(currentTime + SUMMON_COOLDOWN_TICKS);
                ModNetworking.sendToPlayer(
                        new SyncContractTeleportCooldownPacket(currentTime + SUMMON_COOLDOWN_TICKS),
                        lichZen
                );

                lichZen.sendSystemMessage(Component.literal("§dSummoned §f" +
                        targetPlayer.getName().getString() + " §dto your location!"));

                targetPlayer.sendSystemMessage(Component.literal("§c§lYou have been summoned by §d" +
                        lichZen.getName().getString() + "§c!"));
            }
        });
    }
}
