/*
 * Lets a Lich Zen freeze a player who holds a contract with them for STUN_DURATION_TICKS. The
 * payload is the target's UUID. On the server thread, handle checks the sender's class, that the
 * target is online, that the target's contract names this sender, and that no stun is still
 * running, reporting each failure in chat. It then writes the stun flag and end time into the
 * target's class attachment, pushes a stun sync and a silent-stun sync to the target's client, and
 * messages both players.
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
 * Client→Server: Lich Zen stuns a contracted player for 15 seconds.
 */
public record StunContractedPlayerPacket(UUID targetUUID) implements CustomPacketPayload {
    
        /**
         * 300 ticks at the standard 20 ticks per second is 15 seconds. The chat messages state 15
         * seconds separately, so they must be changed together with this value.
         */
        public static final long STUN_DURATION_TICKS = 300; // 15 seconds
    
    public static final Type<StunContractedPlayerPacket> TYPE = new Type<>(
        WelmeliaMod.id("stun_contracted_player")
    );
    
    public static final StreamCodec<FriendlyByteBuf, StunContractedPlayerPacket> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, StunContractedPlayerPacket::targetUUID,
        StunContractedPlayerPacket::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
    
    public static void handle(StunContractedPlayerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer lichZen) {
                PlayerClassData cap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Check if Lich Zen class
                if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can use this ability!"));
                    return;
                }
                
                // Get target player (must be online)
                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetUUID);
                if (targetPlayer == null) {
                    // Player is offline - can't stun offline players
                    lichZen.sendSystemMessage(Component.literal("§cPlayer is offline! You can only stun online contracted players."));
                    return;
                }
                
                // Verify contract exists
                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                // The contract must be active and name this Lich Zen's UUID, with the null test
                // placed before equals.
                boolean hasContract = targetCap.hasContract() && targetCap.getContractWith() != null 
                    && targetCap.getContractWith().equals(lichZen.getUUID());
                
                if (!hasContract) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a contract with you!"));
                    return;
                }
                
                // Check if already stunned
                boolean alreadyStunned = targetCap.isStunned() && targetPlayer.level().getGameTime() < targetCap.getStunEndTime();
                if (alreadyStunned) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player is already stunned!"));
                    return;
                }
                
                // Apply stun to target player
                long currentTime = lichZen.level().getGameTime();
                // The end time is an absolute game tick: at tick 1000 the stun lasts until 1300.
                // It is taken from the Lich Zen's level, while the already-stunned check reads the
                // target's level.
                long stunEndTime = currentTime + STUN_DURATION_TICKS;
                // Flag and end time are written together, because the already-stunned check above
                // depends on both.
                targetCap.setStunned(true);
                targetCap.setStunEndTime(stunEndTime);
                
                // Sync stun state to target player
                ModNetworking.sendToPlayer(new SyncStunPacket(true, stunEndTime), targetPlayer);
                // The silent stun also freezes movement and actions on the client; ClassAbilityHandler
                // clears both at the end.
                ModNetworking.sendToPlayer(new SyncSilentStunPacket(stunEndTime), targetPlayer);
                
                // Send message to Lich Zen
                lichZen.sendSystemMessage(Component.literal("§d§lStunned §f" + targetPlayer.getName().getString() + " §d§lfor 15 seconds!"));
                
                // Send messages to target player
                targetPlayer.sendSystemMessage(Component.literal("§c§l⚠ YOU HAVE BEEN STUNNED BY " + lichZen.getName().getString() + "! ⚠"));
                targetPlayer.sendSystemMessage(Component.literal("§7You cannot move or use abilities for 15 seconds."));
            }
        });
    }
}
