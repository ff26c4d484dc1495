// Stand-in for the host (Minecraft/NeoForge): fired in Mob.setTarget; cancel to keep the old target.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    @Nullable private final LivingEntity newTarget;

    /**
     * Drops the target type and cannot change the target; NeoForge has setNewAboutToBeSetTarget.
     */
    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.newTarget = originalTarget;
    }

    @Nullable
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET, BEHAVIOR_TARGET
    }
}
