/*
 * Runs the server side of a request that starts the Time Dragon's timed delay state; the request
 * carries no data. On the main thread, handle checks class, the unlock rule, whether the state is
 * already on, and the cooldown, in that order. On success it only writes state into the player's
 * PlayerClassData (active flag, absolute end tick and a zeroed damage accumulator), then sends an
 * optional message, stores a new cooldown end and syncs all cooldowns. handle itself applies no
 * effect and does not end the state.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server packet to use Time Dragon's Time Delay ability.
 * For 30 seconds: completely nullify damage taken.
 */
public record UseTimeDragonAbility3Packet() implements CustomPacketPayload {
    
    public static final Type<UseTimeDragonAbility3Packet> TYPE = 
        new Type<>(WelmeliaMod.id("use_time_dragon_ability3"));
    
    public static final StreamCodec<FriendlyByteBuf, UseTimeDragonAbility3Packet> STREAM_CODEC = 
        StreamCodec.unit(new UseTimeDragonAbility3Packet());
    
    // Duration of the time delay effect (30 seconds = 600 ticks)
    public static final int TIME_DELAY_DURATION_TICKS = 600;
    /**
     * These 1200 ticks are twice the 600-tick delay, so with the base value unscaled the ability
     * returns 30 seconds after the delay's end tick.
     */
    private static final long BASE_COOLDOWN_TICKS = 60 * 20L; // 60 seconds base cooldown
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseTimeDragonAbility3Packet packet, IPayloadContext context) {
        // The state is written on the main server thread, in step with the game tick.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON) {
                    // Check if ability is unlocked
                    boolean requireAdvancements = player.level().getGameRules()
                        .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    
                    // The locked message ignores SHOW_CLASS_NOTIFICATIONS, and no state or
                    // cooldown changes.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete advancement to unlock."));
                        return;
                    }
                    
                    // Check if time delay is already active
                    if (cap.isTimeDelayActive()) {
                        // This check runs before the cooldown check, so an active delay is never
                        // restarted, extended or reset here; the optional message is the only
                        // result.
                        boolean showNotifications = player.level().getGameRules()
                            .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        if (showNotifications) {
                            player.sendSystemMessage(Component.literal("§c[TIME DELAY]§r §fTime Delay is already active!"));
                        }
                        return;
                    }
                    
                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility3Cooldown();
                    
                    // A request made during the cooldown does nothing and sends no message.
                    if (currentTime >= cooldownEnd) {
                        // Activate time delay
                        cap.setTimeDelayActive(true);
                        // The end is an absolute tick: a delay activated at tick 5000 ends at
                        // 5600.
                        cap.setTimeDelayEndTime(currentTime + TIME_DELAY_DURATION_TICKS);
                        // The accumulator is zeroed on every activation, so nothing carries over
                        // from an earlier use.
                        cap.setTimeDelayDamageAccumulated(0.0f);
                        
                        // Notify player
                        boolean showNotifications = player.level().getGameRules()
                            .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        if (showNotifications) {
                            player.sendSystemMessage(Component.literal("§e[TIME DELAY]§r §fActivated! All damage nullified for §e30 seconds§f."));
                        }
                        
                        // Apply cooldown reduction
                        int cooldownPercent = player.level().getGameRules()
                            .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                            BASE_COOLDOWN_TICKS, cooldownPercent);
                        
                        // Example: at tick 5000 with the 1200 unscaled, the end is 6200, 600 ticks
                        // after the delay's end. Only cooldowns are synced below; the delay state
                        // itself is not sent.
                        cap.setAbility3Cooldown(currentTime + adjustedCooldown);
                        
                        // Send cooldown sync packet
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
