// Stand-in for the host (Minecraft/NeoForge): fired in Mob.setTarget; cancel to keep the old target, or change the new one.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final ILivingTargetType targetType;
    @Nullable private final LivingEntity originalTarget;
    @Nullable private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    @Nullable
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public void setNewAboutToBeSetTarget(@Nullable LivingEntity target) {
        this.newTarget = target;
    }

    public ILivingTargetType getTargetType() {
        return targetType;
    }

    @Nullable
    public LivingEntity getOriginalAboutToBeSetTarget() {
        return originalTarget;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET, BEHAVIOR_TARGET
    }
}
