/*
 * Switches a Portal Demon between Ghost Form, body form 5, and the normal form 1 when the client
 * sends an empty request. The handler checks stun, class and the advancement unlock, in that
 * order. It then either leaves Ghost Form unconditionally or enters it only if 600 ticks have
 * passed since the last recorded damage. Each accepted change plays a teleport sound whose pitch
 * marks the direction, sends a chat line and draws a particle ring. It also syncs the form to the
 * player and to everyone tracking them.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for Portal Demon to toggle ghost form
 */
public record TogglePortalDemonGhostFormPacket() implements CustomPacketPayload {

    public static final Type<TogglePortalDemonGhostFormPacket> TYPE = 
            new Type<>(WelmeliaMod.id("toggle_portal_demon_ghost_form"));

    /**
     * The packet carries no data; the unit codec writes nothing and always decodes to this one
     * instance, because the server reads the current form itself.
     */
    public static final StreamCodec<FriendlyByteBuf, TogglePortalDemonGhostFormPacket> STREAM_CODEC =
            StreamCodec.unit(new TogglePortalDemonGhostFormPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TogglePortalDemonGhostFormPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Check if player is stunned
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    return;
                }
                
                // Verify player has Portal Demon class
                if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) {
                    return;
                }
                
                // Check if ability is unlocked (advancement-gated)
                boolean requireAdvancements = player.level().getGameRules()
                        .getBoolean(com.welmelia.ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                // ModGameRules.isAbilityUsable decides from the unlock flag and the game rule; a
                // locked player is told why, unlike the silent rejections above.
                if (!com.welmelia.ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "§cGhost Form is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                    return;
                }
                
                long currentTime = player.level().getGameTime();
                // Only form 5 counts as ghost; any other form value takes the entry path below and
                // is replaced by 5 directly.
                int currentForm = cap.getBodyForm();

                // Special handling for Ghost Form (currently active)
                if (currentForm == 5) {
                    // Always allow exiting Ghost Form, no combat check
                    cap.setBodyForm(1);

                    // Spawn particles at exit location
                    net.minecraft.server.level.ServerLevel level = player.serverLevel();
                    spawnFormChangeParticles(level, player, 1);

                    // Play sound
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.1f);

                    // Send message
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "§6Body Manipulation: §eNormal"));

                    // Sync state
                    ModNetworking.sendToPlayer(new com.welmelia.network.SyncBodyFormPacket(null, 1), player);
                    // The player's own copy gets a null UUID, while the copy for tracking players
                    // names this player by UUID.
                    ModNetworking.sendToAllTracking(new com.welmelia.network.SyncBodyFormPacket(player.getUUID(), 1), player);

                    // Without this return the code would fall through to the entry path and, if
                    // out of combat, set form 5 again right away.
                    return;
                }

                // Entering Ghost Form is blocked while in combat (recent damage)
                long lastDamageTime = cap.getLastDamageTime();
                // Ticks since the last hit: a hit at tick 1000 with the time now at 1300 gives
                // 300, below 600, so entry is refused with 300 ticks, 15.0s at 20 ticks per
                // second, left.
                long timeSinceDamage = currentTime - lastDamageTime;
                
                if (timeSinceDamage < 600) { // 30 seconds = 600 ticks
                    long ticksRemaining = 600 - timeSinceDamage;
                    float secondsRemaining = ticksRemaining / 20.0f;
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            String.format("§cCannot enter Ghost Form while in combat! %.1fs until available", secondsRemaining)));
                    return;
                }
                
                // Set body form to Ghost
                cap.setBodyForm(5);
                
                // Spawn particles and play sound
                net.minecraft.server.level.ServerLevel level = player.serverLevel();
                // Entering uses PORTAL particles and leaving uses CLOUD, chosen by the form passed
                // in.
                spawnFormChangeParticles(level, player, 5);
                
                // Play sound (deep ghostly)
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.5f); // Lower pitch for ghost
                
                // Send message
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "§6Body Manipulation: §5Ghost"));
                
                // Sync state
                ModNetworking.sendToPlayer(new com.welmelia.network.SyncBodyFormPacket(null, 5), player);
                ModNetworking.sendToAllTracking(new com.welmelia.network.SyncBodyFormPacket(player.getUUID(), 5), player);
            }
        });
    }
    
    /**
     * Draws 20 puffs evenly around a circle of radius 1 block, one block above the player's feet.
     * Each puff is 5 particles with a small spread, so each call sends 100 particles.
     */
    private static void spawnFormChangeParticles(net.minecraft.server.level.ServerLevel level,
                                                  net.minecraft.server.level.ServerPlayer player,
                                                  int form) {
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        
        var particleType = (form == 5) 
                ? net.minecraft.core.particles.ParticleTypes.PORTAL 
                : net.minecraft.core.particles.ParticleTypes.CLOUD;
        
        // Spawn particle burst
        for (int i = 0; i < 20; i++) {
            // Each step is 2π/20, or 18 degrees; i = 5 gives π/2, which places that puff one block
            // along +Z.
            double angle = (i / 20.0) * 2 * Math.PI;
            double radius = 1.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            level.sendParticles(particleType, 
                x + offsetX, y + 1.0, z + offsetZ, 
                5, 0.2, 0.3, 0.2, 0.05);
        }
    }
}
