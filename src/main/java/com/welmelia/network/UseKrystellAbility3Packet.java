/*
 * Handles a client request to use the Krystell class's third ability ("Shred") on the server: it
 * checks the player's class, unlock state and cooldown, then starts the effect and sends the new
 * cooldowns back. `handle` runs the checks in order and calls `activateShred` only when all of
 * them pass, then pushes the refreshed cooldown end times to the client. `activateShred` records
 * an end tick in the static `ACTIVE_SHRED` map, gives Strength for the same span, and plays sound
 * and particles. `isShredActive` is the read side of that map and deletes entries that have run
 * out.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Holds no data: the packet arriving is the whole request, so the unit `STREAM_CODEC` writes
 * nothing and always decodes to one empty instance. `ACTIVE_SHRED` maps a player UUID to the game
 * tick at which Shred ends, and it is shared static state that is not saved.
 */
public record UseKrystellAbility3Packet() implements CustomPacketPayload {

    // Shred effect tracker
    public static final Map<java.util.UUID, Long> ACTIVE_SHRED = new HashMap<>();

    public static final Type<UseKrystellAbility3Packet> TYPE = new Type<>(WelmeliaMod.id("use_krystell_ability3"));
    public static final StreamCodec<FriendlyByteBuf, UseKrystellAbility3Packet> STREAM_CODEC = StreamCodec.unit(new UseKrystellAbility3Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseKrystellAbility3Packet packet, IPayloadContext context) {
        // The work is deferred to the server's main thread, so the player's data and the static
        // map are only touched there.
        context.enqueueWork(() -> {
            Player sourcePlayer = context.player();
            // Senders that are not server players end the request silently.
            if (!(sourcePlayer instanceof ServerPlayer player)) {
                return;
            }

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            if (cap.getPlayerClass() != PlayerClass.KRYSTELL) {
                return;
            }

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // A locked ability gets a chat message, and no cooldown is set or synced.
            if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                return;
            }

            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility3Cooldown();

            // A request made while still cooling down is dropped with no message and no sync.
            if (currentTime >= cooldownEnd) {
                activateShred(player);

                // Apply cooldown based on gamerule
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // The 600-tick base is scaled by the cooldown-percent rule. For example, if it
                // comes back as 600 at game time 1000, the stored end is 1600, and the ability can
                // be used again from tick 1600 onward because the check uses `>=`.
                long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(600L, cooldownPercent);
                cap.setAbility3Cooldown(currentTime + adjustedCooldown);

                // Send sync packet
                com.welmelia.network.ModNetworking.sendToPlayer(
                    new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                    ),
                    player
                );
            }
        });
    }

    /**
     * Stores the end tick before applying any effects, so `isShredActive` can see Shred from this
     * tick on. The Strength effect uses the same 360-tick span, and amplifier 2 means Strength
     * III.
     */
    private static void activateShred(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();
        long duration = 360L; // 18 seconds

        // Mark Shred as active
        ACTIVE_SHRED.put(player.getUUID(), currentTime + duration);

        // Apply Strength effect
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, (int) duration, 2, false, true, true));

        // Play sound - Warden sonic charge for this powerful ability
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.0F, 1.2F);

        // Particles - spinning blades effect
        for (int i = 0; i < 60; i++) {
            // Places 60 points evenly around a full circle, 6 degrees apart, at radius 2 and one
            // block above the player's feet.
            double angle = (i / 60.0) * 2.0 * Math.PI;
            double radius = 2.0;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + 1.0;
            // Sends one crit particle per point, with a small vertical spread of 0.3 and speed
            // 0.1.
            level.sendParticles(ParticleTypes.CRIT, x, y, z, 1, 0, 0.3, 0, 0.1);
        }

        // Additional blade particles
        for (int i = 0; i < 20; i++) {
            // Over 20 steps the angle covers two turns while the height climbs from 0 to 1.9,
            // which draws a rising spiral of radius 1.5.
            double angle = (i / 20.0) * 4.0 * Math.PI; // 2 rotations
            double radius = 1.5;
            double height = (i / 20.0) * 2.0;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, x, player.getY() + height, z, 1, 0, 0, 0, 0);
        }

    }

    /**
     * Check if Shred is currently active; expired entries are removed
     */
    public static boolean isShredActive(java.util.UUID playerUUID, long currentTime) {
        // Returns true only while `currentTime` is below the stored end. For example, with an end
        // of 1360, a call at 1359 gives true, and a call at 1360 gives false and deletes the
        // entry.
        Long endTime = ACTIVE_SHRED.get(playerUUID);
        if (endTime == null) {
            return false;
        }
        if (currentTime >= endTime) {
            ACTIVE_SHRED.remove(playerUUID);
            return false;
        }
        return true;
    }
}
