// Stand-in for the host (Minecraft/NeoForge): ghast: floats (no gravity), targets players and shoots large fireballs every 60 ticks.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Ghast extends FlyingMob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.FOLLOW_RANGE, 100.0);
    }

    @Override
    protected void registerGoals() {
        // Only this goal is added, unlike Minecraft's ghast, which also floats about at random and
        // turns to face its target.
        goalSelector.addGoal(7, new ShootFireballGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                e -> Math.abs(e.getY() - getY()) <= 4.0));
    }

    @Override
    protected int getBaseExperienceReward() {
        return 5;
    }

    static class ShootFireballGoal extends Goal {
        private final Ghast ghast;
        private int chargeTime;

        ShootFireballGoal(Ghast ghast) {
            this.ghast = ghast;
            setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return ghast.getTarget() != null;
        }

        @Override
        public void start() {
            chargeTime = 0;
        }

        @Override
        public void tick() {
            LivingEntity target = ghast.getTarget();
            // Charges with no line-of-sight check, unlike Minecraft's ghast, which only charges
            // while it can see its target.
            if (target == null || ghast.distanceToSqr(target) >= 64.0 * 64.0) {
                if (chargeTime > 0) chargeTime--;
                return;
            }
            ghast.getLookControl().setLookAt(target);
            if (++chargeTime >= 20) {
                Vec3 view = ghast.getViewVector(1.0F);
                Vec3 dir = new Vec3(target.getX() - (ghast.getX() + view.x * 4.0), target.getY(0.5) - (0.5 + ghast.getY(0.5)),
                        target.getZ() - (ghast.getZ() + view.z * 4.0));
                LargeFireball fireball = new LargeFireball(ghast.level(), ghast, dir.normalize(), 1);
                fireball.setPos(ghast.getX() + view.x * 4.0, ghast.getY(0.5) + 0.5, ghast.getZ() + view.z * 4.0);
                ghast.level().addFreshEntity(fireball);
                chargeTime = -40;
            }
        }
    }
}
