/*
 * Runs Ice Age ability 1 on the server. After class, unlock and cooldown checks, the handler
 * records the tick at which the player's frost aura ends in the static ACTIVE_FROST_AURAS map. It
 * then plays particles and sounds, sets a 500-tick base cooldown scaled by gamerule, and syncs all
 * cooldowns to the client. isFrostAuraActive is the read side: it reports whether that recorded
 * tick is still in the future and drops the entry once it has passed. AFFECTED_ENTITIES maps a
 * player UUID to a map from entity UUID to an integer.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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
 * Ice Age Ability 1: Frost Aura
 */
public record UseIceAgeAbility1Packet() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UseIceAgeAbility1Packet> TYPE = 
        new CustomPacketPayload.Type<>(WelmeliaMod.id("use_ice_age_ability1"));
    
    /**
     * The payload has no fields, so the unit codec encodes nothing and always decodes to the same
     * empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseIceAgeAbility1Packet> STREAM_CODEC = 
        StreamCodec.unit(new UseIceAgeAbility1Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Aura end time per player
    public static final Map<UUID, Long> ACTIVE_FROST_AURAS = new HashMap<>();

    // Track which entities were affected and clear them when aura ends
    public static final Map<UUID, Map<UUID, Integer>> AFFECTED_ENTITIES = new HashMap<>();
    
    /**
     * Handle packet on server side
     */
    public static void handle(UseIceAgeAbility1Packet packet, IPayloadContext context) {
        // Deferring to the main server thread keeps writes to the static HashMaps on the thread
        // that runs game logic.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Check if player is Ice Age
                if (cap.getPlayerClass() != PlayerClass.ICE_AGE) {
                    return;
                }
                
                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                // A locked ability sends a message and returns before the cooldown is read, so no
                // cooldown starts.
                if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal(
                        "§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                    return;
                }
                
                // Check cooldown
                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbilityCooldown();
                
                // A request during cooldown is ignored with no feedback to the player.
                if (currentTime < cooldownEnd) {
                    return;
                }
                
                // Activate Frost Aura for 10 seconds (200 ticks)
                ServerLevel level = player.serverLevel();
                // Called at tick 1000, this stores 1200. Map.put replaces any earlier entry, so
                // using the ability again restarts the aura from now instead of extending it.
                int auraDuration = 200;
                ACTIVE_FROST_AURAS.put(player.getUUID(), currentTime + auraDuration);
                
                spawnFrostAuraActivationParticles(level, player);
                
                // Play activation sound
                level.playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS,
                    1.0F,
                    0.8F
                );
                level.playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_HURT_FREEZE,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.5F
                );
                
                // Set cooldown
                int cooldownPercent = player.level().getGameRules()
                    .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // The base cooldown of 500 ticks is scaled by the cooldown-percent gamerule, then
                // made absolute by adding the current tick.
                long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                    500L, cooldownPercent);
                
                // Only the ability-1 cooldown changes, but the sync packet carries all five
                // values, so the client receives the full set each time.
                cap.setAbilityCooldown(currentTime + adjustedCooldown);
                
                // Sync cooldown
                ModNetworking.sendToPlayer(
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
     * Spawn initial particles when aura is activated
     */
    private static void spawnFrostAuraActivationParticles(ServerLevel level, ServerPlayer player) {
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        
        // Create rising spiral of particles
        for (int i = 0; i < 30; i++) {
            // Over 30 points, the angle covers two full turns and the height climbs from 0 toward
            // 2. At i=15 the angle is 2π, the height is 1.0 and the offset is (0.8, 0).
            double angle = (i / 30.0) * Math.PI * 4.0;
            double height = (i / 30.0) * 2.0;
            double radius = 0.8;
            
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            // Zero spread places both particles of each call on the spiral point itself, with only
            // the small speed value moving them.
            level.sendParticles(
                ParticleTypes.SNOWFLAKE,
                x + offsetX, y + height, z + offsetZ,
                2, 0, 0, 0, 0.02
            );
        }
        
        // Central burst
        level.sendParticles(
            ParticleTypes.SNOWFLAKE,
            x, y + 1.0, z,
            30, 0.5, 0.5, 0.5, 0.1
        );
        
        // Ice crystals
        level.sendParticles(
            ParticleTypes.END_ROD,
            x, y + 0.5, z,
            15, 0.3, 0.3, 0.3, 0.05
        );
    }
    
    /**
     * Check if player has active frost aura
     */
    public static boolean isFrostAuraActive(UUID playerUUID, long currentTime) {
        // A player with no entry reports false without changing the map.
        Long endTime = ACTIVE_FROST_AURAS.get(playerUUID);
        if (endTime == null) {
            return false;
        }
        if (currentTime >= endTime) {
            // With an end tick of 1200, a query at 1199 returns true. At 1200 the entry is removed
            // and false is returned, so later queries take the null path.
            ACTIVE_FROST_AURAS.remove(playerUUID);
            return false;
        }
        return true;
    }
}
