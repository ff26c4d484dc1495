// Stand-in for the host (Minecraft/NeoForge): picks the nearest attackable entity of a class (with an optional filter) within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected final Predicate<LivingEntity> selector;
    @Nullable protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here; in Minecraft it makes the goal require a path to the target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double range) {
        return mob.getBoundingBox().inflate(range, 4.0, range);
    }

    protected void findTarget() {
        double range = getFollowDistance();
        List<T> candidates = mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(range),
                e -> canAttack(e) && (selector == null || selector.test(e)));
        target = null;
        double best = Double.MAX_VALUE;
        for (T e : candidates) {
            double d = mob.distanceToSqr(e);
            if (d <= range * range && d < best) {
                best = d;
                target = e;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
