package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Portal Demon Ability 3: Teleport. Sent by TeleportPreviewRenderer when the held key is released;
 * the server recomputes the destination from the player's current look.
 */
public record UsePortalDemonAbility3Packet() implements CustomPacketPayload {

    public static final Type<UsePortalDemonAbility3Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_portal_demon_ability3"));

    /**
     * The packet carries no fields, so the server reads nothing from the client and has to work
     * out the destination itself.
     */
    public static final StreamCodec<FriendlyByteBuf, UsePortalDemonAbility3Packet> STREAM_CODEC =
            StreamCodec.unit(new UsePortalDemonAbility3Packet());

    private static final int MAX_DISTANCE = 100;
    private static final double DEPARTURE_RADIUS = 10.0;
    private static final long BASE_COOLDOWN_TICKS = 240L; // 12 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UsePortalDemonAbility3Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server player can use the ability; any other sender is ignored.
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Game time in ticks. The stun end and the cooldown are both absolute ticks compared
            // against it.
            long currentTime = player.level().getGameTime();

            // Check if player is stunned
            if (cap.isStunned() && currentTime < cap.getStunEndTime()) return;

            // The class check runs before the Ghost Form check, so players of other classes never
            // get the Ghost Form message.
            if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) return;

            // Form 5 is Ghost Form, which blocks abilities 1-3
            if (cap.getBodyForm() == 5) {
                player.sendSystemMessage(Component.literal("§cCannot use abilities 1, 2, and 3 while in Ghost Form!"));
                return;
            }

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                return;
            }

            // Still on cooldown: dropped silently
            if (currentTime < cap.getAbility3Cooldown()) return;

            // The client's preview is not trusted; the destination is found again here
            Vec3 destination = findSafeTeleportLocation(player, MAX_DISTANCE);
            // A failed search returns before the cooldown is set, so the player can try again at
            // once.
            if (destination == null) {
                player.sendSystemMessage(Component.literal("§cNo safe teleport destination!"));
                return;
            }

            // Nearby entities are gathered before the move, so the damage hits around the
            // departure point and not the arrival point.
            performTeleport(player, destination);

            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // Stores the tick at which the ability is usable again, not the remaining duration.
            cap.setAbility3Cooldown(currentTime + ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent));

            // All five cooldowns are sent, so the client's copy stays in step with the server's
            // copy.
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                    cap.getAbilityCooldown(),
                    cap.getAbility2Cooldown(),
                    cap.getAbility3Cooldown(),
                    cap.getAbility4Cooldown(),
                    cap.getDashCooldown()
            ), player);
        });
    }

    /**
     * Feet position where the player would land when looking where they look now: next to the
     * block surface in the crosshair, or the full distance when looking at open air. Null when
     * that spot has no room for the player. Uses only Level API, so the client's preview and the
     * server agree.
     */
    public static Vec3 findSafeTeleportLocation(Player player, int maxDistance) {
        Level level = player.level();
        Vec3 eyePos = player.getEyePosition(1.0f);
        Vec3 endPos = eyePos.add(player.getLookAngle().scale(maxDistance));
        // Fluids are ignored, so the ray passes through water and lava and the destination can lie
        // under a fluid surface.
        BlockHitResult hit = level.clip(new ClipContext(eyePos, endPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // On a miss the feet go to the far end of the ray, which can be in mid-air; the fall
        // distance is reset after the move.
        if (hit.getType() != HitResult.Type.BLOCK) {
            return hasRoom(level, BlockPos.containing(endPos)) ? endPos : null;
        }

        // The block in front of the hit face; one lower too, for ceilings and head-high wall hits
        BlockPos front = hit.getBlockPos().relative(hit.getDirection());
        // The block in front of the face is tried first, and the one below it only when the first
        // has no room.
        for (BlockPos feet : new BlockPos[] { front, front.below() }) {
            if (hasRoom(level, feet)) {
                // Centred on the block in x and z, with the feet on the block's bottom face.
                return new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
            }
        }
        return null;
    }

    /** Feet and head blocks are both free. */
    private static boolean hasRoom(Level level, BlockPos feet) {
        // Only solid states block the spot, so fluids and other non-solid blocks count as room.
        return !level.getBlockState(feet).isSolid() && !level.getBlockState(feet.above()).isSolid();
    }

    private static void performTeleport(ServerPlayer player, Vec3 destination) {
        ServerLevel level = player.serverLevel();

        // 6 damage and Wither II to everything within 10 blocks of the departure point
        for (LivingEntity target : ClassAbilityHandler.nearby(player, DEPARTURE_RADIUS)) {
            ClassAbilityHandler.registerAbilityDamage(player, target);
            target.hurt(player.damageSources().playerAttack(player), 6.0f);
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1)); // Wither II for 10 seconds
        }

        // Departure effects
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                60, 0.5, 1.0, 0.5, 0.5);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

        player.teleportTo(destination.x, destination.y, destination.z);
        // Motion is cleared and fall distance is reset, so a fall before the teleport causes no
        // damage on arrival.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        // Makes the server send the zeroed motion to the client.
        player.hurtMarked = true;

        // Arrival effects
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, destination.x, destination.y + 1.0, destination.z,
                60, 0.5, 1.0, 0.5, 0.1);
        // The higher pitch makes the arrival sound differ from the departure sound.
        level.playSound(null, destination.x, destination.y, destination.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
    }
}
