/*
 * Turns a wither skeleton into a timed ally of a summoner. Each tick raises ticksAlive, and on the
 * server the mob is removed with smoke and soul-fire particles once ticksAlive reaches 500. Each
 * tick also clears any target that is the summoner or an instance of SummonedWitherSkeleton,
 * SummonedBlaze, SummonedGhast or SummonedBreeze. canAttack and the extra Monster-targeting goal
 * from registerGoals repeat that four-type exclusion, so the lists must be changed together.
 * isAlliedTo accepts the summoner and summoned wither skeletons, blazes and ghasts that share its
 * summoner UUID. The UUID and the tick count round-trip through NBT.
 */
package com.welmelia.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.Level;

public class SummonedWitherSkeleton extends WitherSkeleton {
    
    /**
     * getDespawnTimeTicks returns this, and tick removes the mob once ticksAlive reaches it.
     */
    private static final int DESPAWN_TIME_TICKS = 500; // 25 seconds at 20 TPS

    
    @Nullable private UUID summonerUUID;
    /**
     * Counts up on both sides and is saved, so a skeleton saved at 300 resumes there with 200
     * ticks left.
     */
    private int ticksAlive = 0;
    
    public SummonedWitherSkeleton(EntityType<? extends WitherSkeleton> entityType, Level level) {
        super(entityType, level);
    }
    
    public void setSummoner(@Nullable UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }
    
    @Nullable
    public UUID getSummonerUUID() {
        return summonerUUID;
    }
    
    /**
     * A value of 499 or more makes the next server tick despawn the mob, since tick increments
     * before it compares.
     */
    public void setTicksAlive(int ticks) {
        this.ticksAlive = ticks;
    }
    
    public int getTicksAlive() {
        return ticksAlive;
    }
    
    public static int getDespawnTimeTicks() {
        return DESPAWN_TIME_TICKS;
    }
    
    @Override
    public void tick() {
        super.tick();
        ticksAlive++;
        
        if (!this.level().isClientSide && ticksAlive >= DESPAWN_TIME_TICKS) {
            if (this.level() instanceof ServerLevel serverLevel) {
                // Both bursts are centred one block above the feet; the numbers after the
                // coordinates are count, x/y/z spread and speed.
                serverLevel.sendParticles(ParticleTypes.SMOKE, 
                    this.getX(), this.getY() + 1.0, this.getZ(), 
                    20, 0.5, 0.5, 0.5, 0.1);
                serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, 
                    this.getX(), this.getY() + 1.0, this.getZ(), 
                    15, 0.3, 0.3, 0.3, 0.05);
            }
            // The mob is removed outright rather than killed, and the target check below still
            // runs in this call.
            this.discard();
        }
        
        // Prevent attacking the summoner and allied summoned mobs
        LivingEntity target = this.getTarget();
        if (target != null) {
            if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
                // The summoner check runs first; a null summoner skips it, but the type check
                // below still applies.
                this.setTarget(null);
            } else if (target instanceof SummonedWitherSkeleton || 
                      target instanceof SummonedBlaze || 
                      target instanceof SummonedGhast || 
                      target instanceof SummonedBreeze) {
                // Any instance of these types is dropped regardless of its summoner, so this
                // skeleton also leaves other summoners' mobs alone.
                this.setTarget(null);
            }
        }
    }
    
    @Override
    public boolean canAttack(LivingEntity target) {
        // Refusing the summoner here keeps it out of any target selection that consults canAttack.
        if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
            return false;
        }
        if (target instanceof SummonedWitherSkeleton) {
            return false;
        }
        if (target instanceof SummonedBlaze) {
            return false;
        }
        if (target instanceof SummonedGhast) {
            return false;
        }
        if (target instanceof SummonedBreeze) {
            return false;
        }
        // Anything not excluded above, including players other than the summoner, follows the
        // wither skeleton's own rules.
        return super.canAttack(target);
    }
    
    @Override
    public boolean isAlliedTo(Entity entity) {
        // An exact summoner match returns before any type checks.
        if (summonerUUID != null && entity.getUUID().equals(summonerUUID)) {
            return true;
        }
        // For each summoned type, both UUIDs must be non-null and equal; mobs without a summoner
        // are not allied through these checks.
        if (entity instanceof SummonedWitherSkeleton summonedSkeleton) {
            if (summonerUUID != null && summonerUUID.equals(summonedSkeleton.getSummonerUUID())) {
                return true;
            }
        }
        if (entity instanceof SummonedBlaze summonedBlaze) {
            if (summonerUUID != null && summonerUUID.equals(summonedBlaze.getSummonerUUID())) {
                return true;
            }
        }
        if (entity instanceof SummonedGhast summonedGhast) {
            if (summonerUUID != null && summonerUUID.equals(summonedGhast.getSummonerUUID())) {
                return true;
            }
        }
        // Entities with no matching summoner fall back to the vanilla team check.
        return super.isAlliedTo(entity);
    }
    
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean recentlyHitByPlayer) {
        // No loot drops
    }
    
    public boolean shouldDropExperience() {
        return false;
    }
    
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Combined with requiresCustomPersistence, distance and natural despawning never remove
        // the mob; the countdown or death does.
        return false;
    }
    
    public boolean requiresCustomPersistence() {
        return true;
    }
    
    @Override
    protected void registerGoals() {
        // Keeps the parent goals and adds a priority-4 goal targeting any Monster, with random
        // interval 1 (no skipped searches) and no line-of-sight or reachability requirement.
        super.registerGoals();
        // Additionally target monsters, excluding allies
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, 
            Monster.class, 
            1, false, false, 
            (entity) -> {
                // This filter mirrors the type list in canAttack and tick.
                if (entity instanceof SummonedWitherSkeleton) {
                    return false;
                }
                if (entity instanceof SummonedBlaze) {
                    return false;
                }
                if (entity instanceof SummonedGhast) {
                    return false;
                }
                if (entity instanceof SummonedBreeze) {
                    return false;
                }
                // Every other Monster, including ordinary wither skeletons, is a candidate.
                return true;
            }));
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The key is written only when a summoner is set; on read, a missing key leaves the field
        // unchanged.
        if (summonerUUID != null) {
            compound.putUUID("SummonerUUID", summonerUUID);
        }
        compound.putInt("TicksAlive", ticksAlive);
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.hasUUID("SummonerUUID")) {
            this.summonerUUID = compound.getUUID("SummonerUUID");
        }
        // A missing TicksAlive key reads as 0 and restarts the 500-tick countdown.
        this.ticksAlive = compound.getInt("TicksAlive");
    }

}
