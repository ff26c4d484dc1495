/*
 * Makes a mob target whoever last hurt its owner player. canUse finds the owner by UUID in the
 * mob's level and compares the owner's last-hurt-by timestamp with the one seen before. A changed
 * timestamp saves the attacker, and start passes that attacker to the mob as its target.
 */
package com.welmelia.ai.goal;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;

public class DefendOwnerGoal extends TargetGoal {
    
    private final Mob mob;
    private final UUID ownerUUID;
    private LivingEntity attacker;
    private int timestamp;
    
    public DefendOwnerGoal(Mob mob, UUID ownerUUID) {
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
        
        LivingEntity lastAttacker = owner.getLastHurtByMob();
        int currentTimestamp = owner.getLastHurtByMobTimestamp();
        
        // Only a new timestamp fires, so repeated checks after one hit do nothing; a later hit,
        // even from the same attacker, fires again.
        if (lastAttacker != null && currentTimestamp != this.timestamp) {
            this.timestamp = currentTimestamp;
            this.attacker = lastAttacker;
            return true;
        }
        
        return false;
    }
    
    @Override
    public void start() {
        this.mob.setTarget(this.attacker);
        super.start();
    }
}
