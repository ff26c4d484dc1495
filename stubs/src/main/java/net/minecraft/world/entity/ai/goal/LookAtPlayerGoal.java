// Stand-in for the host (Minecraft/NeoForge): looks at the nearest entity of a class within a distance for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    @Nullable protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        if (mob.getTarget() != null) lookAt = mob.getTarget();
        else {
            List<? extends LivingEntity> found = mob.level().getEntitiesOfClass(lookAtType,
                    mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), e -> e != mob && e.isAlive());
            lookAt = null;
            double best = Double.MAX_VALUE;
            // Candidates are limited only by the box, so one in a corner beyond lookDistance can
            // be picked and then dropped by the next continue check; Minecraft also applies the
            // lookDistance range when choosing.
            for (LivingEntity e : found) {
                double d = mob.distanceToSqr(e);
                if (d < best) {
                    best = d;
                    lookAt = e;
                }
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void start() {
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        if (lookAt != null && lookAt.isAlive()) mob.getLookControl().setLookAt(lookAt);
        lookTime--;
    }
}
