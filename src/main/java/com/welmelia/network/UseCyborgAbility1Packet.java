package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.List;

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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * CYBORG Ability 1
 * - Box in front of the player (5 forward, 3 to each side, 0.5 below, 3 above)
 * - 6 damage + attack damage attribute
 * - Levitation for 6 seconds
 * - Sound + particles
 * - Cooldown: 120 ticks (scaled by the cooldown game rule)
 */
public record UseCyborgAbility1Packet() implements CustomPacketPayload {

    /**
     * Channel id for this payload; the client must register the same id or the packet is rejected.
     */
    public static final Type<UseCyborgAbility1Packet> TYPE = new Type<>(
            WelmeliaMod.id("use_cyborg_ability1"));

    public static final StreamCodec<FriendlyByteBuf, UseCyborgAbility1Packet> STREAM_CODEC = StreamCodec.unit(new UseCyborgAbility1Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseCyborgAbility1Packet packet, IPayloadContext context) {
        // Runs on the server thread, since hurting entities and reading attachments happen there.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Only works for CYBORG class
            if (cap.getPlayerClass() != PlayerClass.CYBORG) {
                return;
            }

            // Check if ability is locked
            boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbilityCooldown();

            // Using the ability while on cooldown does nothing and gives no feedback; the end tick
            // is absolute game time.
            if (currentTime >= cooldownEnd) {
                executeSlash(player);

                // Set cooldown with scaling (base 120 ticks)
                // Scaling is applied at usage time, not unlock time
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // Example: a base of 120 ticks at the rule's normal setting gives a 6 second wait;
                // the rule value is read fresh on each use.
                long cooldownDuration = ModGameRules.calculateAdjustedCooldown(120L, cooldownPercent);
                cap.setAbilityCooldown(currentTime + cooldownDuration);

                // Sync to client
                ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                ), player);
            }
        });
    }

    private static void executeSlash(ServerPlayer player) {
        Vec3 playerPos = player.position();
        Vec3 lookVec = player.getLookAngle();

        // Calculate forward and right vectors
        Vec3 forward = lookVec;
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right;

        // Handle case where player is looking straight up/down
        if (Math.abs(forward.y) > 0.999) {
            right = new Vec3(1, 0, 0);
        } else {
            // Crossing look with up gives a horizontal side axis, so the box turns with the
            // player's yaw.
            right = forward.cross(worldUp).normalize();
        }

        // Damage = 6 + attack damage attribute
        float damage = 6.0f + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Find all entities in the area (rotated box)
        // The box is: 5 forward, 6 wide (3 each side), 3.5 tall (0.5 below, 3 above)
        // We need to check each entity if it's within the rotated box
        double maxDimension = Math.sqrt(5 * 5 + 3 * 3) + 1; // Diagonal + margin

        AABB areaOfEffect = new AABB(
                playerPos.x - maxDimension, playerPos.y - 0.5, playerPos.z - maxDimension,
                playerPos.x + maxDimension, playerPos.y + 3.5, playerPos.z + maxDimension
        );

        // The caster, dead entities and spectators are dropped before the box test, so the caster
        // never hits itself.
        List<LivingEntity> entities = player.level().getEntitiesOfClass(
                LivingEntity.class,
                areaOfEffect,
                entity -> entity != player && entity.isAlive() && !entity.isSpectator()
        );

        ServerLevel level = player.serverLevel();

        for (LivingEntity entity : entities) {
            Vec3 toEntity = entity.position().subtract(playerPos);

            // Project onto forward and right vectors
            double forwardDist = toEntity.dot(forward);
            double rightDist = toEntity.dot(right);
            double upDist = toEntity.y;

            // Check if entity is within our box bounds
            // Box: 5 forward, 3 each side (6 wide), 0.5 below, 3 above (3.5 tall)
            if (forwardDist >= 0 && forwardDist <= 5 &&  // 5 units forward
                    rightDist >= -3 && rightDist <= 3 &&     // 6 units wide (3 each side)
                    upDist >= -0.5 && upDist <= 3) {          // 3.5 units tall (0.5 below, 3 above)

                // Register this as ability damage
                ClassAbilityHandler.registerAbilityDamage(player, entity);

                // Deal damage
                entity.hurt(player.damageSources().playerAttack(player), damage);

                // Apply levitation for 6 seconds (120 ticks), level 0
                entity.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 120, 0));
            }
        }

        // Play sound
        level.playSound(null, playerPos.x, playerPos.y, playerPos.z,
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Play particles in the box area
        for (int i = 0; i < 20; i++) {
            // t runs from 0 to 1 over 20 steps, so the particles draw one diagonal from near-left
            // to far-right across the box.
            double t = i / 19.0;
            double forwardDist = 1 + t * 4;  // From 1 to 5 forward
            double rightDist = -3 + t * 6;   // From -3 to 3 right (center line)

            Vec3 particlePos = playerPos
                    .add(forward.scale(forwardDist))
                    .add(right.scale(rightDist))
                    .add(0, 1, 0);  // Slightly elevated for visibility

            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    particlePos.x, particlePos.y, particlePos.z,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
