// Stand-in for the host (Minecraft/NeoForge): runs away from the nearest matching entity within a distance.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final Predicate<LivingEntity> predicateOnAvoidEntity;
    @Nullable protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
            double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e != mob && e.isAlive() && !e.isSpectator() && predicateOnAvoidEntity.test(e))) {
            double d = mob.distanceToSqr(e);
            if (d <= maxDist * maxDist && d < best) {
                best = d;
                toAvoid = e;
            }
        }
        return toAvoid != null;
    }

    /**
     * Minecraft continues only until the flee path is done; here the goal runs while the threat
     * lives within 1.5 times the squared radius.
     */
    @Override
    public boolean canContinueToUse() {
        return toAvoid != null && toAvoid.isAlive() && mob.distanceToSqr(toAvoid) <= maxDist * maxDist * 1.5;
    }

    @Override
    public void start() {
        flee(walkSpeedModifier);
    }

    @Override
    public void stop() {
        toAvoid = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (toAvoid == null) return;
        flee(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }

    /**
     * Heads off in a straight line with no reachability check; Minecraft picks a random reachable
     * spot away from the threat and skips the goal if it finds none.
     */
    private void flee(double speed) {
        Vec3 away = mob.position().subtract(toAvoid.position());
        Vec3 dir = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : new Vec3(away.x, 0, away.z).normalize();
        Vec3 to = mob.position().add(dir.scale(maxDist));
        mob.getNavigation().moveTo(to.x, to.y, to.z, speed);
    }
}
