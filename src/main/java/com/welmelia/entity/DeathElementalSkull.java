/*
 * Defines a wither skull projectile that, on any hit, runs the usual entity or block hit handling
 * and then, on the server, explodes with power 2 without fire and removes itself. Entity hits on
 * the skull's owner skip the entity handling but still reach the explosion.
 */
package com.welmelia.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A charged wither skull used by the Death Elemental.
 * Explodes on impact.
 */
public class DeathElementalSkull extends WitherSkull {

    public DeathElementalSkull(EntityType<? extends DeathElementalSkull> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHit(HitResult result) {
        // Trigger vanilla WitherSkull collision logic, never hitting the owner
        HitResult.Type hitType = result.getType();
        if (hitType == HitResult.Type.ENTITY) {
            EntityHitResult entityHit = (EntityHitResult) result;
            // A hit on the owner skips onHitEntity but still falls through to the explosion below.
            if (entityHit.getEntity() != this.getOwner()) {
                this.onHitEntity(entityHit);
            }
        } else if (hitType == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }

        // Create explosion (radius 2, no fire)
        if (!this.level().isClientSide) {
            // Power 2 with fire off; the MOB interaction means block damage follows the mob
            // griefing game rule.
            this.level().explode(this,
                    this.getX(), this.getY(), this.getZ(),
                    2.0f,
                    false,
                    Level.ExplosionInteraction.MOB);
            // Discarding runs only on the server, right after the explosion, so each skull
            // explodes once.
            this.discard();
        }
    }
}
