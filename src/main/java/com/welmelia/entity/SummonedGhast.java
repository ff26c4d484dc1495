/*
 * Turns a ghast into a timed servant of a summoner. Each tick raises ticksAlive, and on the server
 * the ghast is removed with smoke and flame once ticksAlive reaches 700. Each tick also drops any
 * target that is the summoner or an instance of SummonedWitherSkeleton, SummonedBlaze,
 * SummonedGhast or SummonedBreeze. The same four-type exclusion appears in canAttack and in the
 * extra monster-targeting goal from registerGoals, so the three lists have to change together.
 * isAlliedTo is narrower: it counts only the summoner and summoned ghasts, blazes and breezes that
 * share the same summoner UUID. The UUID and the tick count round-trip through NBT.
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
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SummonedGhast extends Ghast {

    /**
     * Reaching this value in tick triggers removal; getDespawnTimeTicks returns the same constant.
     */
    private static final int DESPAWN_TIME_TICKS = 700; // 35 seconds at 20 TPS

    @Nullable
    private UUID summonerUUID;
    /**
     * Counts up on both sides and is saved, so a ghast saved at 500 ticks reloads with 200 ticks
     * left.
     */
    private int ticksAlive = 0;

    public SummonedGhast(EntityType<? extends Ghast> entityType, Level level) {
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
     * A value of 699 or more makes the next server tick remove the ghast.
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
            if (this.level() instanceof ServerLevel serverLevel) {
                // Both bursts are centred two blocks above the ghast's position; the trailing
                // numbers are count, x/y/z spread and speed.
                serverLevel.sendParticles(ParticleTypes.SMOKE,
                        this.getX(), this.getY() + 2.0, this.getZ(),
                        30, 1.0, 1.0, 1.0, 0.1);
                serverLevel.sendParticles(ParticleTypes.FLAME,
                        this.getX(), this.getY() + 2.0, this.getZ(),
                        20, 0.8, 0.8, 0.8, 0.05);
            }
            // The ghast is removed outright rather than killed, and the target check below still
            // runs in this same call.
            this.discard();
        }

        // Prevent attacking the summoner and allied summoned mobs
        LivingEntity target = this.getTarget();
        if (target != null) {
            if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
                // The summoner is checked first, so a null summoner skips only this branch and the
                // type check still applies.
                this.setTarget(null);
            } else if (target instanceof SummonedWitherSkeleton ||
                    target instanceof SummonedBlaze ||
                    target instanceof SummonedGhast ||
                    target instanceof SummonedBreeze) {
                // Any instance of these four types is dropped whatever its summoner, so this ghast
                // also leaves other summoners' mobs alone.
                this.setTarget(null);
            }
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Don't attack the summoner
        if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
            // Returning false here also keeps the summoner out of any targeting that consults
            // canAttack.
            return false;
        }

        // Don't attack allied summoned mobs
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

        // Everything not excluded above, including players other than the summoner, follows the
        // ghast's vanilla rules.
        return super.canAttack(target);
    }

    @Override
    protected void registerGoals() {
        // The parent goals stay in place, and the added goal at priority 4 widens targeting to any
        // Monster.
        super.registerGoals();

        // Additionally target monsters, excluding allies
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this,
                Monster.class,
                1, false, false,
                (entity) -> {
                    // The arguments before this filter are: random interval 1 (so no search is
                    // skipped) and false for both must-see and must-reach, meaning candidates need
                    // no line of sight or path.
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
                    // Every other Monster, including non-summoned ghasts, is a valid candidate.
                    return true;
                }));
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Always consider the summoner as an ally
        if (summonerUUID != null && entity.getUUID().equals(summonerUUID)) {
            // An exact summoner match wins before any type checks.
            return true;
        }

        // Friendly to other summoned mobs from the same summoner
        if (entity instanceof SummonedGhast summonedGhast) {
            if (summonerUUID != null && summonerUUID.equals(summonedGhast.getSummonerUUID())) {
                // Both UUIDs must be non-null and equal; a SummonedGhast without a summoner is not
                // an ally through this check.
                return true;
            }
        }

        if (entity instanceof SummonedBlaze summonedBlaze) {
            if (summonerUUID != null && summonerUUID.equals(summonedBlaze.getSummonerUUID())) {
                return true;
            }
        }

        if (entity instanceof SummonedBreeze summonedBreeze) {
            if (summonerUUID != null && summonerUUID.equals(summonedBreeze.getSummonerUUID())) {
                return true;
            }
        }

        // Entities with no matching summoner fall back to the vanilla team check.
        return super.isAlliedTo(entity);
    }

    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource,
            boolean recentlyHitByPlayer) {
        // No loot drops
    }

    public boolean shouldDropExperience() {
        return false;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // With requiresCustomPersistence returning true, distance never despawns the ghast; only
        // the countdown or death removes it.
        return false;
    }

    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (summonerUUID != null) {
            // The key is written only when a summoner is set; when it is absent on read, the field
            // keeps its current value.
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
        // A missing TicksAlive key reads as 0 and restarts the 700-tick countdown.
        this.ticksAlive = compound.getInt("TicksAlive");
    }
}
