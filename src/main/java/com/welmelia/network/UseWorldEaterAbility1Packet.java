/*
 * Handles a client request to start the consume effect for a WORLD_EATER player on the server
 * thread. After class, unlock and cooldown checks, it passes an absolute end tick to
 * activateWorldEaterConsume on the player's PlayerClassData attachment. It then stores and syncs
 * the ability 1 cooldown before playing sounds, particles and an optional chat message. The
 * handler itself only records when the effect window ends.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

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
 * Packet sent from client to server when WORLD_EATER uses Ability 1 (Consume).
 * Pulls nearby entities toward the player for 10 seconds.
 */
public record UseWorldEaterAbility1Packet() implements CustomPacketPayload {

    public static final Type<UseWorldEaterAbility1Packet> TYPE =
        new Type<>(WelmeliaMod.id("use_world_eater_ability1"));

    /**
     * No fields, so encoding writes nothing and decoding returns one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseWorldEaterAbility1Packet> STREAM_CODEC =
        StreamCodec.unit(new UseWorldEaterAbility1Packet());

    /**
     * 200 ticks at 20 per second, matching the 10 seconds in the chat message.
     */
    private static final int DURATION_TICKS = 200; // 10 seconds
    /**
     * Base of 22 seconds before the cooldown game rule is applied.
     */
    private static final long BASE_COOLDOWN_TICKS = 440L; // 22 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final UseWorldEaterAbility1Packet packet, final IPayloadContext context) {
        // Work runs on the main thread; a context without a ServerPlayer ends the request.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Verify player is WORLD_EATER
            if (cap.getPlayerClass() != PlayerClass.WORLD_EATER) return;

            // Check if ability is unlocked
            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // When isAbilityUsable refuses for this unlock flag and advancement rule, only the
            // locked message is sent and no state changes.
            if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."
                ));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbilityCooldown();
            // Ability 1 uses the getAbilityCooldown slot; requests before the stored tick are
            // ignored without a message.
            if (currentTime < cooldownEnd) return; // Still on cooldown

            ServerLevel level = player.serverLevel();
            // The end tick is absolute: used at game time 5000, the effect ends at 5200.
            long endTime = currentTime + DURATION_TICKS;

            // Activate the consume effect (pulling entities)
            cap.activateWorldEaterConsume(endTime);

            // Apply cooldown with game rule modifier
            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // Read at use time from ABILITY_COOLDOWN_PERCENT, so a rule change applies from the
            // next use.
            long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);
            // The cooldown is stored and synced before the effects play, and the packet carries
            // all five cooldowns so the client's view stays complete.
            cap.setAbilityCooldown(currentTime + adjustedCooldown);

            // Sync cooldown to client
            ModNetworking.sendToPlayer(
                new SyncCooldownPacket(cap.getAbilityCooldown(), cap.getAbility2Cooldown(), cap.getAbility3Cooldown(), cap.getAbility4Cooldown(), cap.getDashCooldown()),
                player
            );

            // Play consume sound
            level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.PLAYERS,
                1.0f,
                0.5f // Lower pitch for bass
            );

            level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS,
                0.5f,
                0.3f // Even lower for deep rumble
            );

            // Initial consume burst particles
            for (int i = 0; i < 30; i++) {
                // Each offset spans -1.5 to 1.5 blocks, a 3-block cube centred on eye height
                // rather than the feet.
                double offsetX = (level.random.nextDouble() - 0.5) * 3.0;
                double offsetY = (level.random.nextDouble() - 0.5) * 3.0;
                double offsetZ = (level.random.nextDouble() - 0.5) * 3.0;

                level.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.SCULK_SOUL,
                    player.getX() + offsetX,
                    player.getEyeY() + offsetY,
                    player.getZ() + offsetZ,
                    1,
                    0, 0, 0,
                    0.05
                );
            }

            // Check notification setting before showing message
            boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
            if (showNotifications) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§4[CONSUME]§r §fActivated! Pulling entities for §e10 seconds§f."
                ));
            }
        });
    }
}
