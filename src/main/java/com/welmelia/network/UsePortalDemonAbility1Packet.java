/*
 * Handles the Portal Demon's first ability on the server. handle runs its checks in a fixed order:
 * server player, stun, class, Ghost Form, unlock and cooldown. performWitherStrike then picks the
 * targets, and strike applies damage, Wither and particles to each one. The cooldown is stored in
 * the player's class attachment as an absolute game tick, and all five cooldowns are sent back to
 * the client afterwards.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Portal Demon Ability 1: Wither Strike. Hits the living entity in the crosshair within 50 blocks
 * with Wither II and 6 damage, or every living entity within 10 blocks when nothing is aimed at.
 */
public record UsePortalDemonAbility1Packet() implements CustomPacketPayload {

    public static final Type<UsePortalDemonAbility1Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_portal_demon_ability1"));

    /**
     * The payload has no fields, so the unit codec writes no bytes and decodes to this one
     * instance; everything the ability needs is read on the server.
     */
    public static final StreamCodec<FriendlyByteBuf, UsePortalDemonAbility1Packet> STREAM_CODEC =
            StreamCodec.unit(new UsePortalDemonAbility1Packet());

    /**
     * Used three ways: as the length of the look ray, as the growth of the entity search box on
     * each side, and as the cap on a target's distance from the player.
     */
    private static final double RANGE = 50.0;
    private static final double AREA_RADIUS = 10.0;
    private static final long BASE_COOLDOWN_TICKS = 60L; // 3 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the body onto the server thread, where the attachment and the level may be
     * read and changed.
     */
    public static void handle(UsePortalDemonAbility1Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Game time in ticks; the stun end and the cooldown are absolute tick values compared
            // against it.
            long currentTime = player.level().getGameTime();

            // Check if player is stunned
            if (cap.isStunned() && currentTime < cap.getStunEndTime()) return;

            if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) return;

            // Form 5 is Ghost Form, which blocks abilities 1-3
            if (cap.getBodyForm() == 5) {
                player.sendSystemMessage(Component.literal("§cCannot use abilities 1, 2, and 3 while in Ghost Form!"));
                return;
            }

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                return;
            }

            // Still on cooldown: dropped silently
            if (currentTime < cap.getAbilityCooldown()) return;

            performWitherStrike(player);

            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // The cooldown starts only after the strike has run, from the same tick the checks
            // used.
            cap.setAbilityCooldown(currentTime + ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent));

            // All five cooldowns go out even though only the first changed, so the client's copy
            // is replaced as a whole.
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                    cap.getAbilityCooldown(),
                    cap.getAbility2Cooldown(),
                    cap.getAbility3Cooldown(),
                    cap.getAbility4Cooldown(),
                    cap.getDashCooldown()
            ), player);
        });
    }

    private static void performWitherStrike(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eyePos = player.getEyePosition(1.0f);
        Vec3 endPos = eyePos.add(player.getLookAngle().scale(RANGE));
        // The ray is cut at the first block collider, so an entity behind a wall lies past endPos
        // and fails the hitbox test below.
        endPos = level.clip(new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();

        // Closest living entity whose hitbox the look ray crosses
        LivingEntity target = null;
        double closestDistance = RANGE;
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(RANGE))) {
            if (entity instanceof LivingEntity living && entity.getBoundingBox().clip(eyePos, endPos).isPresent()) {
                double distance = entity.distanceTo(player);
                // Distance is measured from the player, not along the ray, and starting at RANGE
                // drops anything farther than 50 blocks. Because of <=, a later entity at an equal
                // distance replaces the earlier one. For example, hitboxes crossed at 12 and 30
                // blocks give the 12-block entity.
                if (distance <= closestDistance) {
                    closestDistance = distance;
                    target = living;
                }
            }
        }

        if (target != null) {
            strike(player, level, target);
        } else {
            // No direct target: every living entity within 10 blocks of the player
            for (LivingEntity living : ClassAbilityHandler.nearby(player, AREA_RADIUS)) {
                strike(player, level, living);
            }
        }

        // A null player plays the sound to everyone nearby, the caster included, and it plays
        // whether or not anything was struck.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private static void strike(ServerPlayer player, ServerLevel level, LivingEntity target) {
        ClassAbilityHandler.registerAbilityDamage(player, target);
        target.hurt(player.damageSources().playerAttack(player), 6.0f);
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1)); // Wither II for 10 seconds
        level.sendParticles(ParticleTypes.SMOKE,
                target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                20, 0.3, 0.5, 0.3, 0.02);
        level.sendParticles(ParticleTypes.SOUL,
                target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                5, 0.3, 0.5, 0.3, 0.02);
    }
}
