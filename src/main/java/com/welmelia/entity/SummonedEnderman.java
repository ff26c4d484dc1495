/*
 * Turns a vanilla enderman into a temporary mob bound to a summoner. Each tick raises ticksAlive,
 * and on the server the mob is removed with a portal-particle burst once ticksAlive reaches
 * DESPAWN_TIME_TICKS. The summoner UUID is checked in tick, canAttack and isAlliedTo, so the mob
 * neither keeps nor picks the summoner as a target and treats fellow endermen of the same summoner
 * as allies. Until setSummoner is given a UUID the field is null and every summoner check is
 * skipped. Both fields round-trip through NBT, so the countdown and ownership survive a save and
 * reload.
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
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;

public class SummonedEnderman extends EnderMan {
    
    private static final int DESPAWN_TIME_TICKS = 900; // 45 seconds at 20 TPS

    
    @Nullable private UUID summonerUUID;
    /**
     * Increments on both client and server, but only the server acts on it. It is saved to NBT, so
     * an enderman saved at 600 resumes there and despawns after 300 more ticks.
     */
    private int ticksAlive = 0;
    
    public SummonedEnderman(EntityType<? extends EnderMan> entityType, Level level) {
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
     * Any value of 899 or more makes the next server tick despawn the mob, because tick increments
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
        
        // Despawn after configured time
        if (!this.level().isClientSide && ticksAlive >= DESPAWN_TIME_TICKS) {
            // Create a poof effect before de-spawning
            if (this.level() instanceof ServerLevel serverLevel) {
                // Both bursts are centred one block above the feet; the numbers after the
                // coordinates are count, x/y/z spread and speed.
                serverLevel.sendParticles(ParticleTypes.PORTAL, 
                    this.getX(), this.getY() + 1.0, this.getZ(), 
                    30, 0.5, 1.0, 0.5, 0.1);
                serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, 
                    this.getX(), this.getY() + 1.0, this.getZ(), 
                    20, 0.3, 0.8, 0.3, 0.05);
            }
            // The mob is removed outright rather than killed, and the rest of this tick call still
            // runs afterwards.
            this.discard();
        }
        
        // Prevent attacking the summoner
        if (this.getTarget() != null && summonerUUID != null) {
            // This runs every tick, so a summoner target set by any goal or event is dropped
            // within one tick.
            if (this.getTarget().getUUID().equals(summonerUUID)) {
                this.setTarget(null);
            }
        }
    }
    
    @Override
    public boolean canAttack(LivingEntity target) {
        // Don't attack the summoner
        if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
            // Only the exact summoner is refused; every other entity falls through to the
            // enderman's normal rules.
            return false;
        }
        return super.canAttack(target);
    }
    
    @Override
    public boolean isAlliedTo(Entity entity) {
        // Always consider the summoner as an ally
        if (summonerUUID != null && entity.getUUID().equals(summonerUUID)) {
            return true;
        }
        
        // Friendly to other summoned mobs from the same summoner
        if (entity instanceof SummonedEnderman summonedEnderman) {
            // Both UUIDs must be non-null and equal, so two endermen without a summoner are not
            // allied through this check.
            if (summonerUUID != null && summonerUUID.equals(summonedEnderman.getSummonerUUID())) {
                return true;
            }
        }
        
        return super.isAlliedTo(entity);
    }
    
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean recentlyHitByPlayer) {
        // No loot drops for summoned entities
    }
    
    public boolean shouldDropExperience() {
        return false;
    }
    
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Together with requiresCustomPersistence this stops natural despawning, so removal comes
        // from the countdown or from death.
        return false; // Don't despawn due to distance
    }
    
    public boolean requiresCustomPersistence() {
        return true; // Don't despawn naturally
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (summonerUUID != null) {
            // The key is written only when a summoner is set; on read, a missing key leaves the
            // field as it was.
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
        // A missing TicksAlive key reads as 0, which restarts the full 900-tick countdown.
        this.ticksAlive = compound.getInt("TicksAlive");
    }

}
