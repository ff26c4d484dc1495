/*
 * Handles a client request to start the void escape state for a VOID_LORD player, running entirely
 * on the server thread. The handler checks, in order, the class, the unlock rule, whether the
 * state is already on and the stored cooldown, and any failed check returns before state is
 * touched. On success it records an active flag and an end tick in the player's PlayerClassData
 * attachment and plays a particle vortex and two sounds. It then stores the new ability 4 cooldown
 * end and pushes all five cooldowns to the client.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when VOID_LORD uses Ability 4 (Void escape).
 * Activates Void Escape: the player teleports when damaged for 60 seconds.
 */
public record UseVoidLordAbility4Packet() implements CustomPacketPayload {

    /**
     * Payload identity returned by type(); it pairs with STREAM_CODEC below.
     */
    public static final Type<UseVoidLordAbility4Packet> TYPE =
        new Type<>(WelmeliaMod.id("use_void_lord_ability4"));

    /**
     * The payload has no fields, so the codec writes nothing and always decodes to the same shared
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseVoidLordAbility4Packet> STREAM_CODEC =
        StreamCodec.unit(new UseVoidLordAbility4Packet());

    /**
     * Length of the escape window in game ticks; at 20 ticks per second, 1200 ticks is the 60
     * seconds named in the activation message, so the two must change together.
     */
    public static final int DURATION_TICKS = 1200; // 60 seconds
    /**
     * Cooldown length before the game rule percentage is applied, in ticks.
     */
    private static final long BASE_COOLDOWN_TICKS = 1500L; // 75 seconds base

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final UseVoidLordAbility4Packet packet, final IPayloadContext context) {
        // Deferred to the main game thread so the attachment and world are touched from the thread
        // that owns them; the check below drops the request if no server-side player is attached.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Verify player is VOID_LORD
            if (cap.getPlayerClass() != PlayerClass.VOID_LORD) return;

            // Check if ability is unlocked
            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // isAbilityUsable combines the stored unlock flag with the advancement game rule; when
            // it refuses, the player gets a red locked message and nothing else changes.
            if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§cAbility 4 is locked! Complete advancement to unlock."));
                return;
            }

            // Check if Void escape is already active
            if (cap.isVoidEscapeActive()) {
                // Check notification setting
                boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                if (showNotifications) {
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§5[VOID ESCAPE]§r §fVoid Escape is already active!"));
                }
                // Returning here also skips the cooldown check, so a repeated request during the
                // window costs nothing and leaves the end tick unchanged.
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility4Cooldown();
            // The cooldown holds an absolute game tick, not a remaining count; a request before
            // that tick is dropped silently, with no message.
            if (currentTime < cooldownEnd) return; // Still on cooldown

            ServerLevel level = player.serverLevel();
            // Activate Void escape - set escape duration
            cap.setVoidEscapeActive(true);
            // The end tick is absolute: activating at game time 10000 gives 11200.
            cap.setVoidEscapeEndTime(currentTime + DURATION_TICKS);

            // Play spawning/teleportation sound and particle effects
            // Vortex spawning effect around player
            double px = player.getX();
            double py = player.getY();
            double pz = player.getZ();

            // Spiral vortex particles going upward
            for (int i = 0; i < 50; i++) {
                // Angle, radius and height all grow with i/50, so the 50 particles trace one full
                // turn that widens from 1.5 to just under 2.5 blocks and rises from 1 to just
                // under 3 blocks above the feet; i = 25 lands half a turn round at radius 2.0, 2.0
                // blocks up.
                double angle = (i / 50.0) * Math.PI * 2;
                double radius = 1.5 + (i / 50.0);
                double particleX = px + Math.cos(angle) * radius;
                double particleZ = pz + Math.sin(angle) * radius;
                double particleY = py + 1.0 + (i / 50.0) * 2.0;

                level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    particleX, particleY, particleZ,
                    1,
                    0, 0, 0,
                    0.05
                );
            }

            // Burst of swirling particles
            for (int i = 0; i < 30; i++) {
                // X and Z spread over -1 to 1 block around the player, while Y only goes upward,
                // from 0 to 2 blocks.
                double offsetX = (player.getRandom().nextDouble() - 0.5) * 2.0;
                double offsetY = player.getRandom().nextDouble() * 2.0;
                double offsetZ = (player.getRandom().nextDouble() - 0.5) * 2.0;

                level.sendParticles(
                    ParticleTypes.PORTAL,
                    px + offsetX, py + offsetY, pz + offsetZ,
                    1,
                    0, 0, 0,
                    0.1
                );
            }

            // Portal sounds
            level.playSound(
                null,
                px, py, pz,
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS,
                1.0f,
                1.5f // Higher pitch for ethereal sound
            );

            level.playSound(
                null,
                px, py, pz,
                SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS,
                1.0f,
                0.8f // Lower pitch for contrast
            );

            // Check notification setting before showing message
            boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
            if (showNotifications) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§5[VOID ESCAPE]§r §fActivated! You will teleport when damaged for §e60 seconds§f."));
            }

            // Apply cooldown with game rule modifier
            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // The ABILITY_COOLDOWN_PERCENT rule is read at use time and applied to the base
            // through calculateAdjustedCooldown, so a rule change affects only later activations.
            long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);
            // Stored as an absolute tick from the same currentTime used for the escape end, so
            // both windows start together; the sync below sends all five cooldowns so the client
            // replaces its whole set, not one slot.
            cap.setAbility4Cooldown(currentTime + adjustedCooldown);

            // Sync cooldown to client
            ModNetworking.sendToPlayer(
                new SyncCooldownPacket(cap.getAbilityCooldown(), cap.getAbility2Cooldown(), cap.getAbility3Cooldown(), cap.getAbility4Cooldown(), cap.getDashCooldown()),
                player
            );
        });
    }
}
