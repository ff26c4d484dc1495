/*
 * Makes a mob attack whatever its owner player last hit. canUse finds the owner by UUID in the
 * mob's own level, reads the owner's last hurt mob and stores it in ownerLastTarget. start then
 * gives that stored entity to the mob as its target, so canUse must run before start.
 */
package com.welmelia.ai.goal;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;

public class CopyOwnerTargetGoal extends TargetGoal {
    
    private final Mob mob;
    private final UUID ownerUUID;
    private LivingEntity ownerLastTarget;
    private int timestamp;
    
    public CopyOwnerTargetGoal(Mob mob, UUID ownerUUID) {
        super(mob, false);
        this.mob = mob;
        this.ownerUUID = ownerUUID;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }
    
    @Override
    public boolean canUse() {
        if (this.ownerUUID == null) {
            return false;
        }
        
        Player owner = this.mob.level().getPlayerByUUID(this.ownerUUID);
        if (owner == null) {
            return false;
        }
        
        LivingEntity lastTarget = owner.getLastHurtMob();
        
        // Comparing by identity with ownerLastTarget means one victim triggers this only once,
        // while the owner hitting a different mob fires it again.
        if (lastTarget != null && lastTarget != this.ownerLastTarget && lastTarget != this.mob
                && lastTarget.isAlive() && !this.mob.isAlliedTo(lastTarget) && !lastTarget.isAlliedTo(owner)) {
            this.ownerLastTarget = lastTarget;
            return true;
        }
        
        return false;
    }
    
    @Override
    public void start() {
        this.mob.setTarget(this.ownerLastTarget);
        super.start();
    }
}
