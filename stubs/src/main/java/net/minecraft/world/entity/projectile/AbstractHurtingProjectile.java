// Stand-in for the host (Minecraft/NeoForge): fireball-like projectile: no gravity, accelerates along its motion (inertia 0.95), hits what is on its way.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Its constructors aim it along a normalized direction at acceleration-power speed.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
            Vec3 movement, Level level) {
        this(type, level);
        moveTo(x, y, z, getYRot(), getXRot());
        assignDirectionalMovement(movement, accelerationPower);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement,
            Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), movement, level);
        setOwner(owner);
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
    }

    private void assignDirectionalMovement(Vec3 movement, double power) {
        setDeltaMovement(movement.normalize().scale(power));
    }

    protected float getInertia() {
        return 0.95F;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public double getGravity() {
        return 0.0;
    }

    @Override
    public void tick() {
        baseTick();
        // Stops here on the client; Minecraft moves the projectile on both sides, uses 0.8 inertia
        // in water and sets it on fire each tick.
        if (level().isClientSide) return;
        Vec3 motion = getDeltaMovement();
        HitResult hit = findHit(motion);
        if (hit != null) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.add(m.normalize().scale(accelerationPower)).scale(getInertia()));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("acceleration_power", accelerationPower);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("acceleration_power", 6)) accelerationPower = tag.getDouble("acceleration_power");
    }
}
