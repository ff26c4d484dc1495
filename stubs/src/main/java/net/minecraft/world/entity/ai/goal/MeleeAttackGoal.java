// Stand-in for the host (Minecraft/NeoForge): walks to the target and hits it when in reach, at most once per 20 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private int ticksUntilNextAttack;

    /**
     * followingTargetEvenIfNotSeen is ignored; Minecraft uses it to keep chasing a target that is
     * out of sight or off the path.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        return !(target instanceof Player player && (player.isSpectator() || player.isCreative()));
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(mob.getTarget(), speedModifier);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        mob.getNavigation().moveTo(target, speedModifier);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        if (ticksUntilNextAttack <= 0 && isWithinMeleeAttackRange(target)) {
            ticksUntilNextAttack = 20;
            mob.doHurtTarget(target);
        }
    }

    protected boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = mob.getBbWidth() * 2.0 + target.getBbWidth();
        double dx = mob.getX() - target.getX();
        double dz = mob.getZ() - target.getZ();
        double dy = Math.max(0, Math.abs((mob.getY() + mob.getBbHeight() / 2) - (target.getY() + target.getBbHeight() / 2))
                - (mob.getBbHeight() + target.getBbHeight()) / 2);
        return dx * dx + dz * dz + dy * dy <= reach * reach;
    }
}
