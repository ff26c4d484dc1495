/*
 * Records the Rabbit player's current coordinates and dimension as their home point when the
 * client sends this empty payload. handle applies the stun window, the Rabbit class check, the
 * unlock gamerule and the ability-4 cooldown tick, in that order. Once the player passes them,
 * setHomePoint writes the position into PlayerClassData. After that, the 100-tick base cooldown,
 * scaled by the gamerule percentage and the Carrot Rush multiplier, is stored, and all five
 * cooldowns are synced to the client.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for Rabbit Class Ability 4.
 * - Sets current position and dimension as Rabbit Home Point
 * - 5 second base cooldown
 */
public record UseRabbitAbility4Packet() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UseRabbitAbility4Packet> TYPE =
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_rabbit_ability4"));

    /**
     * The codec carries no data, so the home point comes from the player's position on the server,
     * not from anything the client sends.
     */
    public static final StreamCodec<FriendlyByteBuf, UseRabbitAbility4Packet> STREAM_CODEC =
            StreamCodec.unit(new UseRabbitAbility4Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseRabbitAbility4Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // This blocks only while game time is still before the stun end tick; the stun
                // flag alone does not block.
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    return; // Stunned
                }

                if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                    // Check if ability is unlocked (based on gamerule)
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    // When the ability is locked, the player gets a message and no cooldown is
                    // set.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility4Cooldown();

                    // While the cooldown runs, the request is ignored silently: the home point
                    // does not move and nothing is synced.
                    if (currentTime >= cooldownEnd) {
                        // Replaces the stored home with the current position before the cooldown
                        // is set.
                        setHomePoint(player, cap);

                        // Get cooldown percentage from gamerule
                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // 5s base cooldown (100 ticks)
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(100, cooldownPercent);

                        // Apply Carrot Rush cooldown multiplier if active
                        adjustedCooldown = (long)(adjustedCooldown * ClassAbilityHandler.getCarrotRushCooldownMultiplier(player));

                        // Set cooldown
                        cap.setAbility4Cooldown(currentTime + adjustedCooldown);

                            // Sync cooldown to client
                            ModNetworking.sendToPlayer(new SyncCooldownPacket(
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

    /**
     * Set current position as Rabbit Home Point
     */
    private static void setHomePoint(ServerPlayer player, PlayerClassData cap) {
        // ServerLevel supplies both the dimension key and sendParticles.
        ServerLevel level = player.serverLevel();
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        // The dimension is kept as its resource-location string, for example minecraft:overworld.
        String dimension = level.dimension().location().toString();

        // Position and dimension are stored in two separate calls, and the coordinates only
        // identify a place together with the dimension string.
        cap.setRabbitHomePos(x, y, z);
        cap.setRabbitHomeDimension(dimension);

        // Coordinates are shown with one decimal place, so 12.345 is shown as 12.3.
        player.sendSystemMessage(Component.literal("§a§l Home Point Set!" + "\n§7Location: §f" + String.format("%.1f, %.1f, %.1f", x, y, z) + "\n§7Dimension: §f" + dimension));

        // Particle effect
        level.sendParticles(ParticleTypes.END_ROD,
            player.getX(), player.getY() + 1, player.getZ(),
            20, 0.5, 0.5, 0.5, 0.1);
    }
}
