// Stand-in for the host (Minecraft/NeoForge): end crystal: when hurt (unless invulnerable) it goes away in a power-6 explosion.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    private boolean showBottom = true;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public EndCrystal(Level level, double x, double y, double z) {
        this(EntityType.END_CRYSTAL, level);
        setPos(x, y, z);
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public void tick() {
        baseTick();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (!isRemoved() && !level().isClientSide) {
            remove(RemovalReason.KILLED);
            // Blasts for every source, unlike Minecraft, where explosion damage removes the
            // crystal without a blast.
            level().explode(null, getX(), getY(), getZ(), 6.0F, Level.ExplosionInteraction.BLOCK);
        }
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("ShowBottom", showBottom);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        showBottom = tag.getBoolean("ShowBottom");
    }
}
