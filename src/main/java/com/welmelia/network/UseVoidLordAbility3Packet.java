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
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Void Lord Ability 3 (Void Blast): Shoot a void projectile.
 * Cooldown: 40 seconds
 * Effect: Dragon fireball launched in the look direction.
 *
 * This record implements {@link CustomPacketPayload} to send ability trigger data from client to server.
 */
public record UseVoidLordAbility3Packet() implements CustomPacketPayload {
    /**
     * Packet identifier for network registration.
     */
    public static final CustomPacketPayload.Type<UseVoidLordAbility3Packet> TYPE = new CustomPacketPayload.Type<>(WelmeliaMod.id("use_void_lord_ability3"));

    /**
     * Stream codec for serializing/deserializing this packet over the network.
     */
    public static final StreamCodec<FriendlyByteBuf, UseVoidLordAbility3Packet> STREAM_CODEC = StreamCodec.unit(new UseVoidLordAbility3Packet());

    /**
     * Base cooldown: 40 seconds = 800 ticks.
     * Modified by ABILITY_COOLDOWN_PERCENT game rule.
     */
    private static final long BASE_COOLDOWN_TICKS = 800L;

    /**
     * Speed multiplier for projectile: 4x faster.
     */
    private static final double SPEED_MULTIPLIER = 4.0;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handles the ability trigger on the server side.
     */
    public static void handle(UseVoidLordAbility3Packet packet, IPayloadContext context) {
        // Runs on the main server thread, because the handler spawns an entity and changes player
        // data.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Only use if player is Void Lord
                if (cap.getPlayerClass() != PlayerClass.VOID_LORD) {
                    return;
                }

                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules().getBoolean(
                    ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES
                );
                if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete advancement to unlock."));
                    return;
                }

                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility3Cooldown();

                // Check cooldown
                if (currentTime >= cooldownEnd) {
                    // Shoot void projectile in look direction
                    shootDragonFireball(player);

                    // Set cooldown with GameRule adjustment
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    // The cooldown is set and synced before the notification. The projectile has
                    // already been spawned at this point.
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);
                    cap.setAbility3Cooldown(currentTime + adjustedCooldown);

                    // Sync to client
                    ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                    ), player);

                    // Notification
                    boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                    if (showNotifications) {
                        player.sendSystemMessage(Component.literal("§5[VOID BLAST]§r §fLaunched a §5void projectile§f!"));
                    }
                }
            }
        });
    }

    /**
     * Shoots a dragon fireball in the looking direction.
     */
    private static void shootDragonFireball(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Get player's looking direction
        Vec3 lookVec = player.getLookAngle();

        // Calculate spawn position in front of player (1.5 blocks ahead, eye level)
        double spawnX = player.getX() + lookVec.x * 1.5;
        // X and Z start from the feet and Y from the eyes, each 1.5 blocks along the look vector.
        // Looking level along +X from (0, 64, 0) while standing gives about (1.5, 65.62, 0).
        double spawnY = player.getEyeY() + lookVec.y * 1.5;
        double spawnZ = player.getZ() + lookVec.z * 1.5;

        // Create dragon fireball entity
        DragonFireball fireball = new DragonFireball(level, player, lookVec.normalize());
        // This replaces whatever position the constructor chose, so the projectile starts ahead of
        // the player.
        fireball.setPos(spawnX, spawnY, spawnZ);

        // Set velocity - base speed multiplied by SPEED_MULTIPLIER
        double baseSpeed = 1.0;
        // 1.0 × 4.0 gives 4 blocks per tick, 80 blocks per second at 20 ticks per second.
        double speed = baseSpeed * SPEED_MULTIPLIER;
        // This overrides the motion given to the constructor. Only the direction of the look
        // vector is kept.
        fireball.setDeltaMovement(lookVec.normalize().scale(speed));

        // Spawn the projectile
        level.addFreshEntity(fireball);

        // Sound effects
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS,
                1.5F, 1.2F);
        // Both sounds play at the player's feet, not at the spawn point.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                0.5F, 0.5F);

        // Particle burst at spawn
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spawnX, spawnY, spawnZ, 20, 0.3, 0.3, 0.3, 0.1);
        // Spreads of 0.3 and 0.2 around the spawn point, 20 and 15 particles.
        level.sendParticles(ParticleTypes.DRAGON_BREATH, spawnX, spawnY, spawnZ, 15, 0.2, 0.2, 0.2, 0.05);

        // Particles around player's eyes
        for (int i = 0; i < 10; i++) {
            // Offsets fall within plus or minus 0.25 on each axis around eye height.
            double offsetX = (level.random.nextDouble() - 0.5) * 0.5;
            double offsetY = (level.random.nextDouble() - 0.5) * 0.5;
            double offsetZ = (level.random.nextDouble() - 0.5) * 0.5;
            level.sendParticles(ParticleTypes.PORTAL,
                    player.getX() + offsetX, player.getEyeY() + offsetY, player.getZ() + offsetZ,
                    1, 0, 0, 0, 0.1);
        }
    }
}
