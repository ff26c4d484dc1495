// Stand-in for the host (Minecraft/NeoForge): wither skull: 8 damage and Wither to an entity it hits, then a power-1 explosion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WitherSkull extends AbstractHurtingProjectile {
    /**
     * The flag is neither synced nor saved here, and it only changes inertia; in the real class a
     * dangerous skull also caps the blast resistance of blocks it can destroy, so it breaks harder
     * blocks.
     */
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.WITHER_SKULL, owner, movement, level);
    }

    public void setDangerous(boolean dangerous) {
        this.dangerous = dangerous;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected float getInertia() {
        return dangerous ? 0.73F : super.getInertia();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;
        Entity target = result.getEntity();
        Entity owner = getOwner();
        boolean hurt;
        if (owner instanceof LivingEntity living) {
            hurt = target.hurt(damageSources().witherSkull(this, living), 8.0F);
            if (hurt && !target.isAlive()) living.heal(5.0F);
        } else {
            hurt = target.hurt(damageSources().magic(), 5.0F);
        }
        if (hurt && target instanceof LivingEntity living) {
            int seconds = level().getDifficulty() == Difficulty.HARD ? 40 : level().getDifficulty() == Difficulty.NORMAL ? 10 : 0;
            if (seconds > 0) living.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * seconds, 1), getOwner());
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) {
            level().explode(this, getX(), getY(), getZ(), 1.0F, false, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
