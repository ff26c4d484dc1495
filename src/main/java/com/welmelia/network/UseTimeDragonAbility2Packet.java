/*
 * Runs the server side of a request that rewinds a Time Dragon player to a state
 * TimeDragonStateRecorder saved earlier; the request carries no data. It applies the same class,
 * unlock and cooldown checks as the other abilities, then fetches the past PlayerState and stops
 * early if there is none. Otherwise it plays departure particles and sounds where the player
 * stands. It then teleports the player and overwrites health, food, saturation and effects from
 * the record. Finally it plays arrival visuals at the recorded spot, stores a new absolute
 * cooldown end and sends all cooldowns to the client.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;
import com.welmelia.event.TimeDragonStateRecorder;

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
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server packet to use Time Dragon's Ability 2.
 * Ability 2: Reverses time back to 8 seconds ago.
 * Restores position, health, food and applied effects from 8 seconds ago.
 */
public record UseTimeDragonAbility2Packet() implements CustomPacketPayload {
    
    public static final Type<UseTimeDragonAbility2Packet> TYPE = 
        new Type<>(WelmeliaMod.id("use_time_dragon_ability2"));
    
    /**
     * The record has no components, so this codec writes no bytes and always yields this one
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseTimeDragonAbility2Packet> STREAM_CODEC = 
        StreamCodec.unit(new UseTimeDragonAbility2Packet());
    
    /**
     * These 240 ticks are later scaled by the ABILITY_COOLDOWN_PERCENT rule, and the result is
     * stored as an end tick rather than a countdown.
     */
    private static final long BASE_COOLDOWN_TICKS = 12 * 20L; // 12 seconds base cooldown
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseTimeDragonAbility2Packet packet, IPayloadContext context) {
        // The work runs on the main server thread, where reading and rewriting the player's state
        // happens between game ticks.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON) {
                    // Check if ability is unlocked
                    boolean requireAdvancements = player.level().getGameRules()
                        .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    
                    // The locked message ignores SHOW_CLASS_NOTIFICATIONS, and no cooldown is set.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete advancement to unlock."));
                        return;
                    }
                    
                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility2Cooldown();
                    
                    // A request made during the cooldown falls through silently, with no message
                    // and no change.
                    if (currentTime >= cooldownEnd) {
                        // Get the player's state from 8 seconds ago
                        TimeDragonStateRecorder.PlayerState pastState = TimeDragonStateRecorder.getStateFrom8SecondsAgo(player);
                        
                        // A missing record means no teleport, no visuals and no cooldown, so the
                        // player can try again at once; the message appears only when
                        // notifications are on.
                        if (pastState == null) {
                            // No recorded state available
                            boolean showNotifications = player.level().getGameRules()
                                .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                            if (showNotifications) {
                                player.sendSystemMessage(Component.literal("§c[REVERSAL]§r §fNo recorded history to revert to!"));
                            }
                            return; // Don't set cooldown or consume the ability
                        }
                        
                        // A ServerPlayer's level is a ServerLevel, and the cast relies on this to
                        // reach sendParticles and playSound.
                        ServerLevel serverLevel = (ServerLevel) player.level();
                        
                        // Store current position for particles
                        double currentX = player.getX();
                        // The position is captured before teleportTo, so the departure effects
                        // mark where the player stood rather than where they land.
                        double currentY = player.getY();
                        double currentZ = player.getZ();
                        
                        // Create reversal particle effect at current location (time warp cast)
                        for (int i = 0; i < 50; i++) {
                            // Each of the 50 portal particles lands at a random point in a 2 by 2
                            // area around the feet and 0 to 2 blocks up, roughly covering the
                            // body; a count of 1 per call places one particle per point.
                            double offsetX = (player.getRandom().nextDouble() - 0.5) * 2.0;
                            double offsetY = player.getRandom().nextDouble() * 2.0;
                            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 2.0;
                            
                            serverLevel.sendParticles(
                                ParticleTypes.PORTAL,
                                currentX + offsetX, currentY + offsetY, currentZ + offsetZ,
                                1,
                                0, 0, 0,
                                0.1
                            );
                        }
                        
                        // Add end rod particles for magic effect
                        for (int i = 0; i < 30; i++) {
                            // Thirty end rod particles sit evenly on a circle of radius 1.5 at
                            // y+1, 12 degrees apart. Example: i = 0 gives the point 1.5 east of
                            // the player, and i = 15 gives angle pi, 1.5 west.
                            double angle = (i / 30.0) * Math.PI * 2;
                            double radius = 1.5;
                            double x = currentX + Math.cos(angle) * radius;
                            double z = currentZ + Math.sin(angle) * radius;
                            
                            serverLevel.sendParticles(
                                ParticleTypes.END_ROD,
                                x, currentY + 1.0, z,
                                1,
                                0, 0.1, 0,
                                0.02
                            );
                        }
                        
                        // Play reversal sound effects
                        serverLevel.playSound(null, currentX, currentY, currentZ,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.5f);
                        // A null player argument excludes no listener, so the caster also hears
                        // both departure cues; their pitches (0.5 and 1.5) differ from the 1.2
                        // arrival cue.
                        serverLevel.playSound(null, currentX, currentY, currentZ,
                            SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 0.8f, 1.5f);
                        
                        // Restore the player's past state
                        // 1. Teleport to past position
                        player.teleportTo(pastState.x, pastState.y, pastState.z);
                        
                        // 2. Restore health (but cap at max health)
                        float newHealth = Math.min(pastState.health, player.getMaxHealth());
                        // Health is capped at the current maximum, so a record made under a higher
                        // maximum cannot overfill. Example: a recorded 20.0 with a maximum now of
                        // 16.0 sets 16.0, and a recorded 7.5 sets 7.5. The report shows this
                        // capped value.
                        player.setHealth(newHealth);
                        
                        // 3. Restore food level and saturation
                        player.getFoodData().setFoodLevel(pastState.foodLevel);
                        // Food and saturation are copied straight from the record without
                        // comparing them to the present values, so either may rise or fall.
                        player.getFoodData().setSaturation(pastState.saturation);
                        
                        // 4. Clear all current effects and restore past effects
                        player.removeAllEffects();
                        // All current effects, good and bad, were removed above, so only the
                        // recorded set remains, with the durations it was saved with.
                        ClassAbilityHandler.adjustingEffect = true;
                        // Each effect goes back on as a new instance built by the copy
                        // constructor, so the objects in pastState's list are not attached to the
                        // player. An empty list leaves the player with no effects.
                        for (MobEffectInstance pastEffect : pastState.activeEffects) {
                            player.addEffect(new MobEffectInstance(pastEffect));
                        }
                        // The static flag is true only while this loop re-adds the recorded
                        // effects, and is cleared before anything else runs here.
                        ClassAbilityHandler.adjustingEffect = false;
                        
                        // Create particle effect at destination (reverse portal magic)
                        for (int i = 0; i < 40; i++) {
                            // These 40 reverse portal particles use the same spread as the
                            // departure burst, centred on the recorded coordinates, which after
                            // teleportTo are where the player is.
                            double offsetX = (player.getRandom().nextDouble() - 0.5) * 2.0;
                            double offsetY = player.getRandom().nextDouble() * 2.0;
                            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 2.0;
                            
                            serverLevel.sendParticles(
                                ParticleTypes.REVERSE_PORTAL,
                                pastState.x + offsetX, pastState.y + offsetY, pastState.z + offsetZ,
                                1,
                                0, 0, 0,
                                0.05
                            );
                        }
                        
                        // Play arrival sound
                        serverLevel.playSound(null, pastState.x, pastState.y, pastState.z,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.2f);
                        
                        // Notify the player with details about what was restored
                        boolean showNotifications = player.level().getGameRules()
                            .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        // The report shows the health actually set, to one decimal place, and the
                        // restored food level; the effect count is added only when the record
                        // holds at least one effect. Example: health 14.0, food 18 and no effects
                        // give "Health: 14.0, Hunger: 18" with no Effects part.
                        if (showNotifications) {
                            int effectCount = pastState.activeEffects.size();
                            String effectInfo = effectCount > 0 ? ", Effects: §d" + effectCount : "";
                            player.sendSystemMessage(Component.literal("§e[REVERSAL]§r §fRewound 8 seconds! " +
                                "Health: §c" + String.format("%.1f", newHealth) + 
                                "§f, Hunger: §6" + pastState.foodLevel + effectInfo));
                        }
                        
                        // Apply cooldown reduction
                        int cooldownPercent = player.level().getGameRules()
                            .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                            BASE_COOLDOWN_TICKS, cooldownPercent);
                        
                        // The cooldown is set only after a successful rewind: the current tick
                        // plus the scaled 240 ticks.
                        cap.setAbility2Cooldown(currentTime + adjustedCooldown);
                        
                        // All five cooldowns are sent together, so the client's full set matches
                        // the server.
                        ModNetworking.sendToPlayer(new com.welmelia.network.SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                        ), player);
                    }
                }
            }
        });
    }
}
