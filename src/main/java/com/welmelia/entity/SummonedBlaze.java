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
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Beschworener Blaze.
 * Verwendet die normale Minecraft Blaze AI (Feuerbälle werfen, herumfliegen).
 * Despawnt nach 30 Sekunden.
 */
public class SummonedBlaze extends Blaze {

    // Zeit in Ticks bis zum Despawnen (30 Sekunden * 20 Ticks = 600 Ticks)
    private static final int DESPAWN_TIME_TICKS = 600;

    // Der Spieler, der diesen Blaze beschworen hat
    @Nullable
    private UUID summonerUUID;

    // Ticks seit der Blaze gespawnt wurde
    private int ticksAlive = 0;

    /**
     * Summoner and tick counter start empty; callers set them after construction.
     */
    public SummonedBlaze(EntityType<? extends Blaze> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Setzt den Beschwörer (für Spieler-Ignorieren).
     */
    public void setSummoner(@Nullable UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }

    @Nullable
    public UUID getSummonerUUID() {
        return this.summonerUUID;
    }

    /**
     * Setzt die Ticks-Alive Zeit (für Persistenz nach Reload).
     */
    public void setTicksAlive(int ticks) {
        this.ticksAlive = ticks;
    }

    public int getTicksAlive() {
        return this.ticksAlive;
    }

    public static int getDespawnTimeTicks() {
        return DESPAWN_TIME_TICKS;
    }

    /**
     * super.tick() runs first, so vanilla AI may pick a target this tick before the summoner check
     * below clears it.
     */
    @Override
    public void tick() {
        super.tick();

        // Counts server and client ticks; the despawn check below acts only on the server.
        this.ticksAlive++;

        // Despawn nach 30 Sekunden
        if (!this.level().isClientSide && this.ticksAlive >= DESPAWN_TIME_TICKS) {
            // Spawn Feuer-Partikel beim Despawnen
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                    ParticleTypes.SMOKE,
                    this.getX(), this.getY() + 1, this.getZ(),
                    20,  // Partikel-Anzahl
                    0.5, 0.5, 0.5,
                    0.1
                );
                serverLevel.sendParticles(
                    ParticleTypes.FLAME,
                    this.getX(), this.getY() + 1, this.getZ(),
                    15,  // Partikel-Anzahl
                    0.3, 0.3, 0.3,
                    0.05
                );
            }
            // Despawn fires once ticksAlive reaches 600; a reloaded blaze resumes from its saved
            // count.
            this.discard();
        }

        // Ignoriere den Beschwörer und andere Minions
        LivingEntity target = this.getTarget();
        // The target check still runs after discard on the despawn tick; it only clears a target.
        if (target != null) {
            // Wenn das Ziel der Beschwörer ist -> Ziel verwerfen
            if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
                this.setTarget(null);
            }
            // Wenn das Ziel ein anderer beschworener Minion ist -> Ziel verwerfen
            else if (target instanceof SummonedWitherSkeleton ||
                target instanceof SummonedBlaze ||
                target instanceof SummonedGhast ||
                target instanceof SummonedBreeze) {
                this.setTarget(null);
            }
        }
    }

    /**
     * Behaviour: Greife alles an außer dem Beschwörer und anderen Minions!
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Niemals den Beschwörer angreifen
        if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
            // A null summoner means no player is spared; only other minions are still excluded.
            return false;
        }

        // Niemals andere Minions angreifen
        if (target instanceof SummonedWitherSkeleton ||
            target instanceof SummonedBlaze ||
            target instanceof SummonedGhast ||
            target instanceof SummonedBreeze) {
            return false;
        }

        // SummonedEnderman is not in the exclusion list, so blazes may attack it.
        return super.canAttack(target);
    }

    /**
     * Behaviour: Der Beschwörer und Blazes/Breezes desselben Beschwörers sind verbündet.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Der Beschwörer ist verbündet
        if (summonerUUID != null && other.getUUID().equals(summonerUUID)) {
            return true;
        }

        // SummonedBlaze desselben Beschwörers sind verbündet
        if (other instanceof SummonedBlaze otherBlaze) {
            // Blazes only ally with blazes and breezes sharing a non-null summoner; two unowned
            // minions are not allied.
            if (this.summonerUUID != null && this.summonerUUID.equals(otherBlaze.getSummonerUUID())) {
                return true;
            }
        }

        // SummonedBreeze desselben Beschwörers sind verbündet
        if (other instanceof SummonedBreeze otherBreeze) {
            if (this.summonerUUID != null && this.summonerUUID.equals(otherBreeze.getSummonerUUID())) {
                return true;
            }
        }

        return super.isAlliedTo(other);
    }

    /**
     * Behaviour: KEINE Items beim Tod droppen.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHitByPlayer) {
        // KEIN Loot - keine Items beim Sterben
    }

    /**
     * KEINE Erfahrungspunkte beim Sterben!
     */
    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    /**
     * Behaviour: Entfernen bei Entfernung deaktivieren.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Together with requiresCustomPersistence, the blaze stays loaded until its despawn timer
        // removes it.
        return false;
    }

    /**
     * Das Blaze muss persistent sein.
     */
    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    /**
     * Ziele für das Blaze: die normalen Blaze-Ziele plus ein Monster-Ziel.
     */
    @Override
    protected void registerGoals() {
        // Priority 4 runs after the vanilla Blaze target goals, which keep precedence.
        super.registerGoals();

        // Füge ein Target-Goal für Monster hinzu, außer beschworenen Minions
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
            this, Monster.class, 1, false, false,
                (entity) -> !(entity instanceof SummonedWitherSkeleton) &&
                           !(entity instanceof SummonedBlaze) &&
                           !(entity instanceof SummonedGhast) &&
                           !(entity instanceof SummonedBreeze)));
    }

    /**
     * Speichert den Beschwörer in den NBT-Daten.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (this.summonerUUID != null) {
            // Omitted when null, so reading checks hasUUID and leaves the field unset otherwise.
            compound.putUUID("SummonerUUID", this.summonerUUID);
        }
        compound.putInt("TicksAlive", this.ticksAlive);
    }

    /**
     * Lädt den Beschwörer aus den NBT-Daten.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.hasUUID("SummonerUUID")) {
            this.summonerUUID = compound.getUUID("SummonerUUID");
        }
        // getInt returns 0 when the key is missing, so an old save restarts the 600-tick timer.
        this.ticksAlive = compound.getInt("TicksAlive");
    }
}
