// Stand-in for the host (Minecraft/NeoForge): creeper: walks to its target (melee goal, priority 4), swells within 3 blocks of it and explodes (power 3) after 30 ticks (it calms if the target gets 7 blocks away).
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new SwellGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    static class SwellGoal extends Goal {
        private final Creeper creeper;

        SwellGoal(Creeper creeper) {
            this.creeper = creeper;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /** Starts within 3 blocks of the target and goes on while it is within 7. */
        @Override
        public boolean canUse() {
            LivingEntity target = creeper.getTarget();
            return target != null && creeper.distanceToSqr(target) < 9.0;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = creeper.getTarget();
            return target != null && creeper.distanceToSqr(target) < 49.0;
        }

        @Override
        public void start() {
            creeper.getNavigation().stop();
        }

        @Override
        public void stop() {
            // Resets at once, unlike Minecraft's creeper, whose swell counts back down one per
            // tick after it calms.
            creeper.swell = 0;
        }

        @Override
        public void tick() {
            // Counts up with no line-of-sight check and always at power 3, unlike Minecraft's
            // creeper, which calms when it can't see its target and doubles the power when
            // charged.
            if (++creeper.swell >= 30 && !creeper.level().isClientSide) {
                creeper.level().explode(creeper, creeper.getX(), creeper.getY(), creeper.getZ(), 3.0F,
                        Level.ExplosionInteraction.MOB);
                creeper.discard();
            }
        }
    }
}
