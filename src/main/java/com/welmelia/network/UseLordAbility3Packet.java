/*
 * Fires a flame beam from the eyes of a LORD_OF_THE_BURNING_SKIES player when the client asks for
 * ability 3. handle runs on the server thread and drops the request if the player is torpored, has
 * the ability locked or is still on cooldown. Otherwise it calls fireFlameLaser, stores the new
 * cooldown end and sends every cooldown back to the client. fireFlameLaser walks the look ray in
 * half-block steps. At each point it calls destroyBlocksInRadius, only when the block-destruction
 * gamerule is on, and then damageEntitiesInRadius. All points share one set, so each living entity
 * is hit at most once per beam.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UseLordAbility3Packet() implements CustomPacketPayload {

    public static final Type<UseLordAbility3Packet> TYPE = new Type<>(WelmeliaMod.id("use_lord_ability3"));

    /**
     * StreamCodec.unit writes no bytes and decodes to this one shared instance, which works
     * because the record has no components.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLordAbility3Packet> STREAM_CODEC = StreamCodec.unit(new UseLordAbility3Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLordAbility3Packet packet, IPayloadContext context) {
        // enqueueWork moves the body off the network thread onto the server thread, where the
        // attachment, game rules and world are touched.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // If context.player() is not a ServerPlayer, the whole request does nothing.
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {

                    // Check if player is torpored (slowness 255)
                    if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                        MobEffectInstance slowness = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                        if (slowness != null && slowness.getAmplifier() >= 255) {
                            // A torpored player is rejected silently: no message is sent and the
                            // cooldown is left as it was, so the ability is ready as soon as the
                            // effect ends.
                            return;
                        }
                    }

                    // Check if ability is unlocked
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    // isAbilityUsable combines the unlocked flag with the gamerule. The locked
                    // branch returns before the cooldown is read, so a locked attempt never starts
                    // a cooldown.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                        return;
                    }

                    // Game time counts ticks, so stored cooldown ends are absolute tick numbers
                    // compared against it.
                    long currentTime = player.level().getGameTime();

                    long cooldownEnd = cap.getAbility3Cooldown();

                    // A request made while still on cooldown is dropped with no message and no
                    // client sync.
                    if (currentTime >= cooldownEnd) {
                        // Use ability - Flame Laser
                        fireFlameLaser(player);

                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // 700 ticks, which is 35 seconds at 20 ticks per second, is the base
                        // cooldown before calculateAdjustedCooldown applies the
                        // ABILITY_COOLDOWN_PERCENT gamerule.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(700, cooldownPercent);

                        // The cooldown counts from the tick the beam fired. For example, firing at
                        // tick 10000 with an adjusted cooldown of 700 makes the ability usable
                        // again at tick 10700.
                        cap.setAbility3Cooldown(currentTime + adjustedCooldown);

                        // Sync cooldowns to client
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
     * The whole beam runs inside this one call. It is not an entity and does not stop at blocks,
     * so terrain and entities along the full 100-block ray are affected in the same tick.
     */
    private static void fireFlameLaser(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition();

        // Check if block destruction is enabled (check once before raycast)
        boolean canDestroyBlocks = level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

        // Track damaged entities to avoid hitting them multiple times
        Set<Entity> damagedEntities = new HashSet<>();

        // Raycast up to 100 blocks
        double maxDistance = 100.0;
        double step = 0.5; // Check every half block
        double laserRadius = 7.0; // 7 block radius

        // 0.5 and the bounds are exact in binary, so the loop visits 201 sample points at
        // distances 0, 0.5, ... 100. Neighbouring 7-block spheres overlap heavily, and blocks
        // already cleared are passed over later because they are air.
        for (double distance = 0; distance <= maxDistance; distance += step) {
            // lookVec is a unit vector starting at the eye position, so distance is measured in
            // blocks along the view direction.
            Vec3 currentPos = startPos.add(lookVec.scale(distance));

            // Main flame particles along the beam (this condition holds on every step)
            if (distance % 0.5 < step) {
                // Flame, soul fire, lava and smoke for the laser core
                level.sendParticles(ParticleTypes.FLAME, currentPos.x, currentPos.y, currentPos.z, 15, 0.05, 0.05, 0.05, 0.01);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, currentPos.x, currentPos.y, currentPos.z, 8, 0.05, 0.05, 0.05, 0.01);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, currentPos.x, currentPos.y, currentPos.z, 5, 0.08, 0.08, 0.08, 0.015);
                level.sendParticles(ParticleTypes.LAVA, currentPos.x, currentPos.y, currentPos.z, 3, 0.05, 0.05, 0.05, 0.0);
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, currentPos.x, currentPos.y, currentPos.z, 4, 0.1, 0.1, 0.1, 0.02);
            }

            // Additional tight flame particles along the beam
            if (distance % 0.25 < step) {
                // The remainder of distance divided by 0.25 is always below 0.25, which is less
                // than step, so this extra burst also fires at every sample point.
                level.sendParticles(ParticleTypes.FLAME, currentPos.x, currentPos.y, currentPos.z, 3, 0.03, 0.03, 0.03, 0.01);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, currentPos.x, currentPos.y, currentPos.z, 2, 0.03, 0.03, 0.03, 0.01);
            }

            // Check for block destruction (if enabled)
            if (canDestroyBlocks) {
                destroyBlocksInRadius(level, currentPos, laserRadius);
            }

            // Damage entities in radius (always active regardless of gamerule)
            damageEntitiesInRadius(level, player, currentPos, laserRadius, damagedEntities);
        }
    }

    private static void destroyBlocksInRadius(ServerLevel level, Vec3 center, double radius) {
        // ceil turns the 7.0 radius into 7, so the scan covers a 15 by 15 by 15 cube of 3375
        // offsets, and the distance test below trims it to a sphere.
        int radiusInt = (int) Math.ceil(radius);
        // The int casts truncate toward zero, so a coordinate of 3.7 maps to block 3 and -3.7 maps
        // to block -3.
        BlockPos centerPos = new BlockPos((int) center.x, (int) center.y, (int) center.z);

        for (int x = -radiusInt; x <= radiusInt; x++) {
            for (int y = -radiusInt; y <= radiusInt; y++) {
                for (int z = -radiusInt; z <= radiusInt; z++) {
                    BlockPos pos = centerPos.offset(x, y, z);
                    // Distance is taken between whole block offsets, not from the exact beam
                    // point. For example, offset (4, 4, 4) gives about 6.93 and is inside, while
                    // (5, 5, 0) gives about 7.07 and is skipped.
                    double distance = Math.sqrt(x * x + y * y + z * z);

                    if (distance <= radius) {
                        BlockState state = level.getBlockState(pos);

                        // Check if it's water or lava - completely remove it
                        boolean isWater = state.getBlock() == Blocks.WATER;
                        // Only the plain water and lava blocks match. Waterlogged blocks are other
                        // blocks, so they fall through to the destroy branch.
                        boolean isLava = state.getBlock() == Blocks.LAVA;

                        if (isWater || isLava) {
                            // Remove water/lava completely
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

                            // Spawn different effects based on what was removed
                            if (isWater) {
                                // Steam/cloud effect for evaporated water
                                level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                    10, 0.3, 0.3, 0.3, 0.05);
                                level.sendParticles(ParticleTypes.WHITE_ASH, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                    5, 0.3, 0.3, 0.3, 0.03);
                            } else {
                                // Lava burning effect
                                level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                    15, 0.3, 0.3, 0.3, 0.05);
                                level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                    8, 0.3, 0.3, 0.3, 0.02);
                            }
                        } else if (!state.isAir() && state.getBlock() != Blocks.OBSIDIAN
                            && state.getBlock() != Blocks.BEDROCK
                            && state.getBlock() != Blocks.CRYING_OBSIDIAN
                            && state.getBlock() != Blocks.END_PORTAL
                            && state.getBlock() != Blocks.END_PORTAL_FRAME) {
                            // Destroy all other blocks (no drops)
                            level.destroyBlock(pos, false);

                            // Place magma blocks on outer edge
                            boolean isOuterLayer = distance > radius - 1.5;
                            // isOuterLayer holds for offsets farther than 5.5 blocks, the last 1.5
                            // blocks of the sphere. Each block destroyed there has a 40% chance to
                            // become magma.
                            if (isOuterLayer && level.random.nextFloat() < 0.4f) {
                                level.setBlock(pos, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
                            }

                            // Random fire placement for chaos effect
                            BlockPos firePos = pos.above();
                            // The fire roll needs the block above to be air now. That position
                            // comes in a later y iteration, so if it also lies inside the sphere,
                            // the fire placed here is destroyed when the loop reaches it.
                            if (level.getBlockState(firePos).isAir() && level.random.nextFloat() < 0.3f) {
                                // Only place fire on solid ground
                                if (level.getBlockState(pos).isSolid()) {
                                    // After destroyBlock the position holds air or leftover fluid,
                                    // neither of which is solid, so this check passes when magma
                                    // was just placed there. Fire therefore only lands on fresh
                                    // magma.
                                    level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 3);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The search box is a cube of side twice the radius around the sample point. The
     * damagedEntities set belongs to the caller and lives across all sample points of one beam.
     */
    private static void damageEntitiesInRadius(ServerLevel level, ServerPlayer player, Vec3 center, double radius, Set<Entity> damagedEntities) {
        AABB searchBox = new AABB(
            center.x - radius,
            center.y - radius,
            center.z - radius,
            center.x + radius,
            center.y + radius,
            center.z + radius
        );

        // Passing player as the first argument leaves the caster out of the results. Entities that
        // are not LivingEntity, or were already hit at an earlier point, are skipped.
        for (Entity entity : level.getEntities(player, searchBox)) {
            if (entity instanceof LivingEntity && !damagedEntities.contains(entity)) {
                double distance = entity.position().distanceTo(center);
                // The cube is trimmed to a sphere using the entity's feet position, so a tall mob
                // whose feet are just over 7 blocks away is missed even if its upper body is
                // closer.
                if (distance <= radius) {
                    // Attribute the damage to the player's ability
                    ClassAbilityHandler.registerAbilityDamage(player, entity);

                    // 40 hearts = 80 damage points
                    entity.hurt(level.damageSources().magic(), 80.0f);

                    // Set on fire for 10 seconds (200 ticks)
                    entity.setRemainingFireTicks(200);

                    // Apply knockback
                    Vec3 knockbackDirection = entity.position().subtract(center).normalize();
                    double knockbackStrength = 1.0;
                    double horizontalKnockback = knockbackStrength * 0.5; // 50% less
                    // The horizontal push is half the strength along the outward direction, while
                    // the lift is a fixed 0.4. An entity due east of the point gets (0.5, 0.4, 0)
                    // added to its velocity, and one straight above gets only the 0.4 lift.
                    Vec3 knockbackVelocity = new Vec3(
                        knockbackDirection.x * horizontalKnockback,
                        knockbackStrength * 0.4, // Upward knockback
                        knockbackDirection.z * horizontalKnockback
                    );
                    entity.setDeltaMovement(entity.getDeltaMovement().add(knockbackVelocity));
                    // hurtMarked makes the server send the changed velocity to clients, so the
                    // push shows up on their side.
                    entity.hurtMarked = true;

                    // An entity is recorded only once it is inside the sphere, so one that is in
                    // the box but out of range can still be hit at later sample points.
                    damagedEntities.add(entity);
                }
            }
        }
    }
}
