// Stand-in for the host (Minecraft/NeoForge): thrown potion: falls with gravity, on impact gives its effects to living entities within 4 blocks (lingering ones too, once).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the real potion, the directly hit entity gets no full-strength dose, instant effects such
 * as healing are skipped because their one-tick duration never passes 20, and a lingering potion
 * leaves no effect cloud but splashes once like any other.
 */
public class ThrownPotion extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public void setItem(ItemStack item) {
        this.item = item.copy();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide) return;
        Vec3 motion = getDeltaMovement();
        HitResult hit = findHit(motion);
        if (hit != null) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getGravity(), 0));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        PotionContents contents = item.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        Entity owner = getOwner();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            double d = distanceToSqr(e);
            if (d >= 16.0) continue;
            double scale = 1.0 - Math.sqrt(d) / 4.0;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                int duration = (int) (scale * effect.getDuration() + 0.5);
                if (duration > 20) {
                    e.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier(), effect.isAmbient(),
                            effect.isVisible()), owner);
                }
            }
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Item", 10)) item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}
