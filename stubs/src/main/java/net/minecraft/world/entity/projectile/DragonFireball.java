// Stand-in for the host (Minecraft/NeoForge): dragon fireball: on impact hurts living entities within 4 blocks (dragon breath, 6 damage) once, instead of leaving a cloud.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Damage skips the owner, and the fireball is discarded after its first hit.
 */
public class DragonFireball extends AbstractHurtingProjectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        super(type, level);
    }

    public DragonFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.DRAGON_FIREBALL, owner, movement, level);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        Entity owner = getOwner();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            if (e != owner && distanceToSqr(e) < 16.0) {
                e.hurt(damageSources().indirectMagic(this, owner), 6.0F);
            }
        }
        discard();
    }
}
