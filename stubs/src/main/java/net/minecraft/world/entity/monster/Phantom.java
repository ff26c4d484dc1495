// Stand-in for the host (Minecraft/NeoForge): phantom: flies (no gravity), targets players and swoops to hit its target.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Phantom extends FlyingMob implements Enemy {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new SwoopGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    static class SwoopGoal extends Goal {
        private final Phantom phantom;
        private int cooldown;

        SwoopGoal(Phantom phantom) {
            this.phantom = phantom;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = phantom.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void stop() {
            phantom.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = phantom.getTarget();
            if (target == null) return;
            // Goes straight for the target each tick instead of Minecraft's circling and sweeping.
            phantom.getNavigation().moveTo(target.getX(), target.getY(0.5), target.getZ(), 1.0);
            if (cooldown > 0) cooldown--;
            if (cooldown == 0 && phantom.getBoundingBox().inflate(0.2).intersects(target.getBoundingBox())) {
                phantom.doHurtTarget(target);
                cooldown = 20;
            }
        }
    }
}
