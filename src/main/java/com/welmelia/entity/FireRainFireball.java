/*
 * A large fireball projectile that detonates on every entity or block hit, using explosion power
 * 1. onHit sends each hit to onHitEntity or onHitBlock. Both of those run triggerExplosion only on
 * the server, then discard the fireball on either side. The blast always sets fire. It uses the
 * MOB interaction mode when the ABILITY_BLOCK_DESTRUCTION game rule is true, and NONE otherwise.
 */
package com.welmelia.entity;

import com.welmelia.ModGameRules;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Großer Fireball für die "Feuerregen"-Fähigkeit.
 *
 * Detoniert bei JEDER Kollision.
 */
public class FireRainFireball extends LargeFireball {

    /**
     * Used twice: as the power handed to the LargeFireball constructor and as the radius passed to
     * explode, so changing it changes the blast here directly.
     */
    private static final int EXPLOSION_POWER = 1;

    public FireRainFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public FireRainFireball(Level level, LivingEntity shooter, Vec3 direction) {
        super(level, shooter, direction, EXPLOSION_POWER);
    }

    /**
     * Hits of any other type, such as MISS, leave the fireball flying, and super.onHit is never
     * called.
     */
    @Override
    protected void onHit(HitResult result) {
        // Dispatch directly so only triggerExplosion detonates the fireball.
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            triggerExplosion();
        }
        // Discarding runs on both client and server, while the blast itself is created only on the
        // server.
        this.discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide) {
            triggerExplosion();
        }
        this.discard();
    }

    private void triggerExplosion() {
        // The pattern check returns without effect on a client level, so the method does nothing
        // there even if it is called.
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 impactPos = this.position();

            // Hole das Block-Zerstörungs-GameRule
            boolean canDestroyBlocks = serverLevel.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

            // Mob-Explosion (zerstört Blöcke nur wenn GameRule aktiv)
            Level.ExplosionInteraction explosionMode = canDestroyBlocks
                ? Level.ExplosionInteraction.MOB
                : Level.ExplosionInteraction.NONE;

            // causesFire is always true here regardless of the rule; only the interaction mode
            // follows it. The fireball itself is passed as the source entity.
            serverLevel.explode(
                this,
                impactPos.x,
                impactPos.y,
                impactPos.z,
                EXPLOSION_POWER,
                true,
                explosionMode
            );
        }
    }
}
