// Stand-in for the host (Minecraft/NeoForge): now and then walks to a random nearby point.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval = 120;
    private double wantedX, wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || mob.getRandom().nextInt(interval) != 0) return false;
        // Any point up to 10 blocks off per axis, unchecked; Minecraft picks a random reachable
        // spot and skips the stroll when it finds none.
        wantedX = mob.getX() + (mob.getRandom().nextDouble() - 0.5) * 20.0;
        wantedZ = mob.getZ() + (mob.getRandom().nextDouble() - 0.5) * 20.0;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && mob.getTarget() == null;
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, mob.getY(), wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
