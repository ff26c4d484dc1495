// Stand-in for the host (Minecraft/NeoForge): wind charge: flies straight (no acceleration), 1 damage to an entity it hits, then a wind burst that pushes entities within 3 blocks.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractWindCharge extends AbstractHurtingProjectile {
    public AbstractWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) {
        super(type, level);
        this.accelerationPower = 0.0;
    }

    @Override
    protected float getInertia() {
        return 1.0F;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;
        Entity owner = getOwner();
        LivingEntity thrower = owner instanceof LivingEntity living ? living : null;
        result.getEntity().hurt(damageSources().mobProjectile(this, thrower), 1.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        Vec3 at = position();
        // The real burst is an explosion that also works doors and buttons; here only entities
        // move, pushed by 1.2 at the centre down to 0 at 3 blocks, e.g. 0.6 at 1.5 blocks.
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(3.0))) {
            Vec3 away = e.position().subtract(at);
            double dist = away.length();
            if (dist > 3.0 || dist < 1.0E-4) continue;
            e.push(away.normalize().scale((3.0 - dist) / 3.0 * 1.2));
        }
        discard();
    }
}
