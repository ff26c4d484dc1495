package com.welmelia.entity;

import com.welmelia.ModGameRules;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Fireball that on any impact damages every living entity within EXPLOSION_RADIUS blocks by a flat
 * DAMAGE_AMOUNT with knockback, and clears a sphere of blocks when the gamerule allows.
 */
public class SupernovaProjectile extends LargeFireball {

    private static final int EXPLOSION_RADIUS = 25;
    private static final float DAMAGE_AMOUNT = 240.0F;

    public SupernovaProjectile(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public SupernovaProjectile(Level level, LivingEntity shooter, double xPower, double yPower, double zPower) {
        // The final argument is passed as the inherited fireball explosion power; impacts here go
        // through triggerSupernova instead.
        super(level, shooter, new Vec3(xPower, yPower, zPower), 0);
    }

    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            triggerSupernova();
        }
        // Discarded on both sides so the client copy disappears at once; only the server applies
        // the effects.
        this.discard();
    }

    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide) {
            triggerSupernova();
        }
        this.discard();
    }

    private void triggerSupernova() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 explosionPos = this.position();

        // Find all entities in the explosion radius
        AABB damageBox = new AABB(explosionPos, explosionPos).inflate(EXPLOSION_RADIUS);
        // Passing this leaves the projectile itself out of the list; the box is a cube, so the
        // distance check below trims it to a sphere.
        List<Entity> entities = serverLevel.getEntities(this, damageBox);

        // Create explosion damage source
        DamageSource damageSource = serverLevel.damageSources().explosion(this, this.getOwner());

        // Damage all entities in radius
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                // Measured from the entity's feet position, so a tall entity just outside the
                // radius at its base is missed.
                double distance = entity.position().distanceTo(explosionPos);
                if (distance <= EXPLOSION_RADIUS) {
                    // Apply damage
                    livingEntity.hurt(damageSource, DAMAGE_AMOUNT);

                    // Apply knockback
                    double knockbackStrength = Math.max(0, (EXPLOSION_RADIUS - distance) / EXPLOSION_RADIUS) * 5.0;
                    // An entity exactly at the centre gives a zero vector, and so no knockback.
                    Vec3 knockbackDir = entity.position().subtract(explosionPos).normalize();
                    // Vertical push is halved to keep targets from being thrown far upward.
                    entity.setDeltaMovement(entity.getDeltaMovement().add(
                            knockbackDir.x * knockbackStrength,
                            knockbackDir.y * knockbackStrength * 0.5,
                            knockbackDir.z * knockbackStrength));
                }
            }
        }

        // Destroy blocks around the explosion
        destroyBlocksInRadius(serverLevel, explosionPos);
    }

    /**
     * Destroys all blocks in a 25-block radius around the explosion.
     * Skips bedrock and other protected blocks.
     * Only destroys blocks if the ability block destruction gamerule is enabled.
     */
    private void destroyBlocksInRadius(ServerLevel level, Vec3 center) {
        BlockPos centerPos = BlockPos.containing(center);
        int radius = EXPLOSION_RADIUS;
        int radiusSquared = radius * radius;

        // Check if block destruction is allowed via the ability block destruction gamerule
        boolean canDestroyBlocks = level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

        // Checked after the entity damage, so the gamerule limits only terrain damage and never
        // the hits on entities.
        if (!canDestroyBlocks) {
            return; // Don't destroy blocks if gamerule is disabled
        }

        // Iterate through the cube bounding box
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Check if position is within spherical radius
                    int distanceSquared = x * x + y * y + z * z;
                    // Integer offsets keep the sphere centred on the containing block; a radius of
                    // 25 clears about 65,000 blocks.
                    if (distanceSquared <= radiusSquared) {
                        BlockPos pos = centerPos.offset(x, y, z);
                        BlockState state = level.getBlockState(pos);

                        // Skip bedrock and other protected blocks
                        if (!shouldExcludeBlock(state) && !state.isAir()) {

                            // Destroy the block (false = no drops)
                            level.destroyBlock(pos, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Determines if a block should be protected from destruction.
     */
    private boolean shouldExcludeBlock(BlockState state) {
        // Bedrock shouldn't be broken
        if (state.is(Blocks.BEDROCK)) {
            // Bedrock, obsidian, crying obsidian and end portal frames are never removed, so these
            // walls survive the blast.
            return true;
        }

        if (state.is(Blocks.OBSIDIAN) ||
                state.is(Blocks.END_PORTAL_FRAME) ||
                state.is(Blocks.CRYING_OBSIDIAN)) {
            return true;
        }

        return false;
    }
}
