// Stand-in for the host (Minecraft/NeoForge): base of target goals: keeps the mob's target while it stays attackable and within follow range.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    @Nullable protected LivingEntity targetMob;

    /**
     * mustSee is dropped; Minecraft lets go of a target that stays unseen for a while.
     */
    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        if (target == null || !mob.canAttack(target) || mob.isAlliedTo(target)) return false;
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    /** Whether the mob may pick this entity as a target (alive, attackable, not itself or an ally). */
    protected boolean canAttack(@Nullable LivingEntity target) {
        if (target == null || target == mob || !target.isAlive()) return false;
        if (!mob.canAttack(target) || mob.isAlliedTo(target)) return false;
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }
}
