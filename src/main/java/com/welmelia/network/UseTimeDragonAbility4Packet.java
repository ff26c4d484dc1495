/*
 * Runs the server side of a request that starts the Time Dragon's warp state, a timed mode with a
 * stock of charges; the request carries no data. After the class and unlock checks, handle refuses
 * if warp is already active, then checks the cooldown. On success it writes the active flag,
 * absolute end tick and charge count into PlayerClassData, plays particles and sounds around the
 * player, and may send a report. It then stores a new cooldown end and sends two syncs: all
 * cooldowns first, then the warp state. How charges are spent is not handled in this method.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server packet to use Time Dragon's Warp ability.
 * For 60 seconds: Dash becomes Teleport with 30 charges.
 */
public record UseTimeDragonAbility4Packet() implements CustomPacketPayload {
    
    public static final Type<UseTimeDragonAbility4Packet> TYPE = 
        new Type<>(WelmeliaMod.id("use_time_dragon_ability4"));
    
    /**
     * The record has no components, so this codec writes no bytes and decodes to this one
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseTimeDragonAbility4Packet> STREAM_CODEC = 
        StreamCodec.unit(new UseTimeDragonAbility4Packet());
    
    // Duration of warp effect (60 seconds = 1200 ticks)
    public static final int WARP_DURATION_TICKS = 1200;
    // Initial charges when warp is activated
    public static final int WARP_CHARGES = 30;
    /**
     * These 1300 ticks are 100 more than the 1200-tick warp, so with the base value unscaled the
     * ability returns five seconds after warp's end tick.
     */
    private static final long BASE_COOLDOWN_TICKS = 65 * 20L; // 65 seconds base cooldown
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseTimeDragonAbility4Packet packet, IPayloadContext context) {
        // The state and the visuals are handled on the main server thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON) {
                    // Check if ability is unlocked
                    boolean requireAdvancements = player.level().getGameRules()
                        .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    
                    // The locked message ignores SHOW_CLASS_NOTIFICATIONS, and nothing is changed.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete advancement to unlock."));
                        return;
                    }
                    
                    // Check if warp is already active
                    if (cap.isWarpActive()) {
                        // This check runs before the cooldown check, so an active warp is never
                        // restarted, its end tick never moved and its charges never refilled here.
                        // The optional message reads the remaining charges from the stored data.
                        boolean showNotifications = player.level().getGameRules()
                            .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        if (showNotifications) {
                            player.sendSystemMessage(Component.literal("§c[WARP]§r §fWarp is already active! (" + 
                                cap.getWarpCharges() + " charges remaining)"));
                        }
                        return;
                    }
                    
                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility4Cooldown();
                    
                    // A request made during the cooldown does nothing and sends no message.
                    if (currentTime >= cooldownEnd) {
                        // Activate warp
                        cap.setWarpActive(true);
                        // The end is an absolute tick: a warp activated at tick 8000 ends at 9200.
                        cap.setWarpEndTime(currentTime + WARP_DURATION_TICKS);
                        // The count is set to WARP_CHARGES outright, not added to any leftover
                        // charges.
                        cap.setWarpCharges(WARP_CHARGES);
                        
                        // Create particle effect at player location
                        ServerLevel serverLevel = player.serverLevel();
                        // The position is read once, and every particle and sound below is centred
                        // on these values.
                        double px = player.getX();
                        double py = player.getY();
                        double pz = player.getZ();
                        
                        // Create warp swirl particle effect
                        for (int i = 0; i < 40; i++) {
                            // Forty end rod particles sit on a circle of radius 1.5 at y+1, 9
                            // degrees apart. Example: i = 10 gives angle pi/2, the point 1.5 along
                            // +z.
                            double angle = (i / 40.0) * Math.PI * 2;
                            double radius = 1.5;
                            double x = px + Math.cos(angle) * radius;
                            double z = pz + Math.sin(angle) * radius;
                            
                            serverLevel.sendParticles(
                                ParticleTypes.END_ROD,
                                x, py + 1.0, z,
                                1,
                                0, 0.1, 0,
                                0.02
                            );
                        }
                        
                        // Add portal particles around player
                        for (int i = 0; i < 30; i++) {
                            // Thirty portal particles land at random points in a 2 by 2 area
                            // around the feet, 0 to 2 blocks up.
                            double offsetX = (player.getRandom().nextDouble() - 0.5) * 2.0;
                            double offsetY = player.getRandom().nextDouble() * 2.0;
                            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 2.0;
                            
                            serverLevel.sendParticles(
                                ParticleTypes.PORTAL,
                                px + offsetX, py + offsetY, pz + offsetZ,
                                1,
                                0, 0, 0,
                                0.1
                            );
                        }
                        
                        // Play activation sound
                        serverLevel.playSound(null, px, py, pz, 
                            SoundEvents.ENDERMAN_TELEPORT, 
                            SoundSource.PLAYERS, 1.0f, 1.5f);
                        // A null player excludes no listener, so the caster hears both cues; the
                        // beacon sound plays at half volume and pitch 2.0 over the raised-pitch
                        // teleport sound.
                        serverLevel.playSound(null, px, py, pz, 
                            SoundEvents.BEACON_ACTIVATE, 
                            SoundSource.PLAYERS, 0.5f, 2.0f);
                        
                        // Notify player
                        boolean showNotifications = player.level().getGameRules()
                            .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                        // This rule gates only the report, not the warp state or the cooldown.
                        if (showNotifications) {
                            player.sendSystemMessage(Component.literal("§e[WARP]§r §fActivated! Dash becomes teleport for §e60 seconds§f. §b30 charges§f available."));
                        }
                        
                        // Apply cooldown reduction
                        int cooldownPercent = player.level().getGameRules()
                            .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                            BASE_COOLDOWN_TICKS, cooldownPercent);
                        
                        // Example: at tick 8000 with the 1300 unscaled, the ability is usable
                        // again at 9300. Two packets follow, cooldowns first and then the warp
                        // flag, end tick and charges as just stored.
                        cap.setAbility4Cooldown(currentTime + adjustedCooldown);
                        
                        // Send cooldown sync packet
                        ModNetworking.sendToPlayer(new com.welmelia.network.SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                        ), player);
                        
                        // Send warp sync packet
                        ModNetworking.sendToPlayer(new SyncWarpPacket(
                            cap.isWarpActive(),
                            cap.getWarpEndTime(),
                            cap.getWarpCharges()
                        ), player);
                    }
                }
            }
        });
    }
}
