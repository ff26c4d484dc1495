/*
 * Handles the client's request to start the Void Lord's first ability at a chosen point.
 * STREAM_CODEC decodes the record as three doubles, and handle then queues work onto the server
 * thread. That work runs a chain of early returns: player class, target validity, unlock state,
 * whether a pull is already active, and cooldown. On success it writes the pull state and a new
 * absolute cooldown tick into the player's class attachment, plays particles and sounds at the
 * target, and sends all five cooldowns back to the client. handle itself moves no entities; it
 * only records the pull state.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Void Lord Ability 1 (Void Pull): Pull entities toward a target point.
 * Cooldown: 15 seconds
 * Effect: Activates a void pull at the target location for 5 seconds.
 *
 * This record implements {@link CustomPacketPayload} to send ability trigger data from client to server.
 */
public record UseVoidLordAbility1Packet(double targetX, double targetY, double targetZ) implements CustomPacketPayload {
    /**
     * Packet identifier for network registration.
     */
    public static final CustomPacketPayload.Type<UseVoidLordAbility1Packet> TYPE = new CustomPacketPayload.Type<>(WelmeliaMod.id("use_void_lord_ability1"));

    /**
     * Stream codec for serializing/deserializing this packet over the network.
     */
    public static final StreamCodec<FriendlyByteBuf, UseVoidLordAbility1Packet> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.DOUBLE, UseVoidLordAbility1Packet::targetX,
        ByteBufCodecs.DOUBLE, UseVoidLordAbility1Packet::targetY,
        ByteBufCodecs.DOUBLE, UseVoidLordAbility1Packet::targetZ,
        UseVoidLordAbility1Packet::new
    );

    /**
     * Duration of void pull effect: 5 seconds = 100 ticks.
     */
    public static final int VOID_PULL_DURATION_TICKS = 100;

    /**
     * Base cooldown: 15 seconds = 300 ticks
     * Modified by ABILITY_COOLDOWN_PERCENT game rule.
     */
    private static final long BASE_COOLDOWN_TICKS = 300L;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handles the ability trigger on the server side.
     */
    public static void handle(UseVoidLordAbility1Packet packet, IPayloadContext context) {
        // enqueueWork runs the lambda on the main server thread, so reads and writes of the
        // attachment and the level happen alongside the tick loop rather than on the network
        // thread.
        context.enqueueWork(() -> {
            // Contexts whose player is not a ServerPlayer are ignored without any reply.
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Only use if player is Void Lord
                if (cap.getPlayerClass() != PlayerClass.VOID_LORD) {
                    return;
                }

                // Ignore targets that are not finite or not in a loaded part of the level
                if (!isValidTarget(player.serverLevel(), packet)) {
                    // Checked before the unlock and cooldown checks, so a bad target sends no
                    // message and uses up nothing.
                    return;
                }

                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules().getBoolean(
                    ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES
                );
                if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete advancement to unlock."));
                    return;
                }

                // Check if already active
                if (cap.isVoidPullActive()) {
                    // An active pull blocks a new cast even when the cooldown has already passed,
                    // and no state changes.
                    boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                    if (showNotifications) {
                        player.sendSystemMessage(Component.literal("§5[VOID PULL]§r §fVoid Pull is already active!"));
                    }
                    return;
                }

                // Cooldowns are stored as absolute game ticks, so a plain comparison decides
                // readiness; when still on cooldown the request is dropped with no message.
                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbilityCooldown();

                // Check cooldown
                if (currentTime >= cooldownEnd) {
                    // Set void pull active
                    cap.setVoidPullActive(true);
                    // The end is an absolute tick: a cast at tick 1000 gives an end at tick 1100.
                    cap.setVoidPullEndTime(currentTime + VOID_PULL_DURATION_TICKS);
                    cap.setVoidPullTarget(packet.targetX, packet.targetY, packet.targetZ);
                    // Setting the last damage tick to the cast tick makes any damage interval for
                    // this pull count from activation rather than from an earlier pull.
                    cap.setVoidPullLastDamageTick(currentTime);  // Reset damage timer for entities being pulled

                    ServerLevel serverLevel = player.serverLevel();

                    // Particle effect at target (circle of particles)
                    double tx = packet.targetX;
                    double ty = packet.targetY;
                    double tz = packet.targetZ;

                    for (int i = 0; i < 60; i++) {
                        // The angle step is 2π/60, or 6 degrees. For example, i = 15 gives π/2,
                        // which puts the particle at (tx, tz + 2), one block above the target
                        // height.
                        double angle = (double) i / 60 * Math.PI * 2;
                        double radius = 2.0;
                        double particleX = tx + Math.cos(angle) * radius;
                        double particleZ = tz + Math.sin(angle) * radius;
                        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, particleX, ty + 1, particleZ, 1, 0, 0.1, 0, 0.05);
                    }

                    // Central implosion effect
                    for (int i = 0; i < 30; i++) {
                        // The x and z offsets fall in [-1.5, 1.5) and y in [0, 2), so the burst
                        // fills a 3×2×3 box whose bottom sits at the target.
                        double offsetX = (player.getRandom().nextDouble() - 0.5) * 3.0;
                        double offsetY = player.getRandom().nextDouble() * 2.0;
                        double offsetZ = (player.getRandom().nextDouble() - 0.5) * 3.0;
                        serverLevel.sendParticles(ParticleTypes.PORTAL, tx + offsetX, ty + offsetY, tz + offsetZ, 1, 0, 0, 0, 0.1);
                    }

                    // Sound effects
                    serverLevel.playSound(null, tx, ty, tz,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                            1.5F, 0.5F);
                    serverLevel.playSound(null, tx, ty, tz,
                            SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS,
                            0.5F, 0.5F);

                    // Notification
                    boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                    // This rule only controls the chat text; the pull state has already been
                    // written by this point.
                    if (showNotifications) {
                        player.sendSystemMessage(Component.literal("§5[VOID PULL]§r §fActivated! Pulling entities toward target for §e5 seconds§f."));
                    }

                    // Set cooldown with GameRule adjustment
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    // The cooldown is counted from the cast tick, the same currentTime used for
                    // the pull end, so both timers share one reference point.
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);
                    cap.setAbilityCooldown(currentTime + adjustedCooldown);

                    // Sync to client
                    ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                    ), player);
                }
            }
        });
    }

    /**
     * Returns true only when all three coordinates are finite and the block containing them is in
     * a loaded part of the level.
     */
    private static boolean isValidTarget(ServerLevel level, UseVoidLordAbility1Packet packet) {
        // Finiteness is checked first because flooring NaN or infinity to an int block coordinate
        // would give a meaningless position, such as 0 or Integer.MAX_VALUE.
        if (!Double.isFinite(packet.targetX) || !Double.isFinite(packet.targetY) || !Double.isFinite(packet.targetZ)) {
            return false;
        }
        // Requiring a loaded position keeps the pull target and its effects from referring to
        // areas the server is not currently holding.
        return level.isLoaded(BlockPos.containing(packet.targetX, packet.targetY, packet.targetZ));
    }
}
