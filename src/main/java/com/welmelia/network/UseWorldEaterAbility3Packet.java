/*
 * Handles a client request for the WORLD_EATER roar on the server thread. It checks the class, the
 * unlock rule and the ability 3 cooldown, then executeRoar plays sounds and particle rings and
 * hurts and debuffs every living entity within RADIUS of the player. The number of entities hit
 * comes back from executeRoar and is reported in the optional chat message. The cooldown is stored
 * and synced to the client only after the roar has run, all within the same task.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when WORLD_EATER uses Ability 3 (Roar).
 * Deals damage and applies Nausea + Hunger V to nearby entities (43 block radius).
 */
public record UseWorldEaterAbility3Packet() implements CustomPacketPayload {

    public static final Type<UseWorldEaterAbility3Packet> TYPE =
        new Type<>(WelmeliaMod.id("use_world_eater_ability3"));

    public static final StreamCodec<FriendlyByteBuf, UseWorldEaterAbility3Packet> STREAM_CODEC =
        StreamCodec.unit(new UseWorldEaterAbility3Packet());

    /**
     * Distance in blocks from the player; it is used both for the search cube and for the exact
     * distance filter, and the outermost particle ring sits at this distance.
     */
    private static final double RADIUS = 43.0;
    /**
     * 400 ticks, 20 seconds at 20 ticks per second, shared by Nausea and Hunger.
     */
    private static final int EFFECT_DURATION = 400; // 20 seconds
    /**
     * Amplifiers count from zero, so 4 shows as level V.
     */
    private static final int HUNGER_AMPLIFIER = 4; // Hunger V
    /**
     * Base of 60 seconds before the cooldown game rule is applied.
     */
    private static final long BASE_COOLDOWN_TICKS = 1200L; // 60 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final UseWorldEaterAbility3Packet packet, final IPayloadContext context) {
        // Runs on the main thread; requests without a ServerPlayer are dropped.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Verify player is WORLD_EATER
            if (cap.getPlayerClass() != PlayerClass.WORLD_EATER) return;

            // Check if ability is unlocked
            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // A refusal sends only the locked message; the cooldown and the world are untouched.
            if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility3Cooldown();
            // The stored value is an absolute tick; earlier requests are dropped silently.
            if (currentTime < cooldownEnd) return; // Still on cooldown

            ServerLevel level = player.serverLevel();

            // The roar runs before the cooldown is set, and its returned count feeds the message
            // below.
            int entitiesAffected = executeRoar(player, level);

            // Apply cooldown with game rule modifier
            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // The percentage from ABILITY_COOLDOWN_PERCENT, read at use time, scales the base
            // through calculateAdjustedCooldown.
            long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);

            // An absolute tick built from the time captured before the roar; the sync sends all
            // five cooldowns.
            cap.setAbility3Cooldown(currentTime + adjustedCooldown);
            // Send cooldown sync to client
            ModNetworking.sendToPlayer(
                new SyncCooldownPacket(cap.getAbilityCooldown(), cap.getAbility2Cooldown(), cap.getAbility3Cooldown(), cap.getAbility4Cooldown(), cap.getDashCooldown()),
                player
            );

            // Check notification setting before showing message
            boolean showNotifications = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
            if (showNotifications) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§4[ROAR]§r §fAffected §e" + entitiesAffected + " entities§f with Nausea and Hunger!"
                ));
            }
        });
    }

    /**
     * Plays the effects first, then scans a cube of side 2 × RADIUS for entities and keeps the
     * living ones whose distanceTo the player is at most RADIUS. Each of those gets 12 damage,
     * Nausea, Hunger and a particle pop. Returns how many entities passed the filter, which is
     * zero when none are nearby. The caster is excluded by getEntities, and other players are
     * treated like any other living entity.
     */
    private static int executeRoar(ServerPlayer player, ServerLevel level) {
        int entitiesAffected = 0;

        // Roar sound - deep and powerful
        level.playSound(
            null,
            player.getX(), player.getY(), player.getZ(),
            SoundEvents.ENDER_DRAGON_GROWL,
            SoundSource.PLAYERS,
            2.0f,
            0.5f // Very low pitch for powerful roar
        );

        level.playSound(
            null,
            player.getX(), player.getY(), player.getZ(),
            SoundEvents.RAVAGER_ROAR,
            SoundSource.PLAYERS,
            1.5f,
            0.6f
        );

        level.playSound(
            null,
            player.getX(), player.getY(), player.getZ(),
            SoundEvents.WARDEN_ROAR,
            SoundSource.PLAYERS,
            1.0f,
            0.7f
        );

        // Create 5 expanding rings of sound particles, 8.6 blocks apart
        for (int ring = 0; ring < 5; ring++) {
            // Rings sit at 8.6, 17.2, 25.8, 34.4 and 43 blocks, the last matching RADIUS.
            double ringRadius = 8.6 * (ring + 1);
            // Number of particles in this ring (more particles for larger radius)
            int particleCount = (int)(ringRadius * 4);

            // Four particles per block of radius, truncated: the first ring gets (int)(8.6 × 4) =
            // 34 particles, spaced evenly by the fraction i/particleCount of a full turn.
            for (int i = 0; i < particleCount; i++) {
                double angle = ((double)i / particleCount) * Math.PI * 2;
                double offsetX = Math.cos(angle) * ringRadius;
                double offsetZ = Math.sin(angle) * ringRadius;

                level.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.SCULK_SOUL,
                    player.getX() + offsetX,
                    player.getY() + 1.0, // At roughly eye/chest height
                    player.getZ() + offsetZ,
                    1,
                    0, 0.2, 0, // Slight upward drift
                    0.02
                );
            }
        }

        // Burst of particles from player
        for (int i = 0; i < 50; i++) {
            // Offsets span -2 to 2 blocks on each axis around a point 1 block above the feet.
            double offsetX = (level.random.nextDouble() - 0.5) * 4.0;
            double offsetY = (level.random.nextDouble() - 0.5) * 4.0;
            double offsetZ = (level.random.nextDouble() - 0.5) * 4.0;

            level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.SONIC_BOOM, // Warden-style sonic boom
                player.getX() + offsetX,
                player.getY() + 1.0 + offsetY,
                player.getZ() + offsetZ,
                1,
                0, 0, 0,
                0
            );
        }

        // Find and affect all entities within radius
        AABB searchBox = new AABB(
            player.getX() - RADIUS, player.getY() - RADIUS, player.getZ() - RADIUS,
            player.getX() + RADIUS, player.getY() + RADIUS, player.getZ() + RADIUS
        );

        // The cube corners lie about 74.5 blocks away (43 × √3), which is why the distance check
        // below is still needed.
        for (Entity entity : level.getEntities(player, searchBox)) {
            if (entity instanceof LivingEntity livingEntity) {
                // Also check exact distance (since we used a box, not a sphere)
                double distance = entity.distanceTo(player);
                // distanceTo measures between entity positions, so an entity whose body overlaps
                // the sphere but whose position lies outside it is skipped.
                if (distance <= RADIUS) {
                    // Deal damage (12 HP = 6 hearts)
                    livingEntity.hurt(player.damageSources().playerAttack(player), 12f);

                    // Apply Nausea
                    livingEntity.addEffect(new MobEffectInstance(
                        MobEffects.CONFUSION,
                        EFFECT_DURATION,
                        0, // Amplifier 0 = Nausea I
                        false, // Not ambient
                        true,  // Show particles in game
                        true   // Show in HUD
                    ));

                    // Apply Hunger V (amplifier 4)
                    livingEntity.addEffect(new MobEffectInstance(
                        MobEffects.HUNGER,
                        EFFECT_DURATION,
                        HUNGER_AMPLIFIER,
                        false, // Ambient
                        true,  // Show particles
                        true   // Show in HUD
                    ));

                    // Particle burst at entity
                    level.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.SCULK_CHARGE_POP,
                        entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                        10,
                        0.3, 0.3, 0.3,
                        0.05
                    );

                    // Counted whether or not the damage or effects took hold, since the results of
                    // hurt and addEffect are ignored.
                    entitiesAffected++;
                }
            }
        }

        // Feeds the chat message; zero is reported as it is.
        return entitiesAffected;
    }
}
