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
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.level.Level;

/**
 * Beschworener Breeze.
 * Verwendet die normale Minecraft Breeze AI (Jumping, Windkollisionen, Wind charges).
 * Despawnt nach 25 Sekunden.
 */
public class SummonedBreeze extends Breeze {

    // Zeit in Ticks bis zum Despawnen (25 Sekunden * 20 Ticks = 500 Ticks)
    private static final int DESPAWN_TIME_TICKS = 500;

    // Der Spieler, der diesen Breeze beschworen hat
    @Nullable
    private UUID summonerUUID;

    // Ticks seit der Breeze gespawnt wurde
    private int ticksAlive = 0;

    /**
     * Summoner and tick counter start empty; callers set them after construction.
     */
    public SummonedBreeze(EntityType<? extends Breeze> entityType, Level level) {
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
     * super.tick() runs first, so a vanilla target pick on this tick can be cleared before the
     * next.
     */
    @Override
    public void tick() {
        super.tick();

        // Despawn fires at 500 ticks, on the server only.
        this.ticksAlive++;

        // Despawn nach 25 Sekunden
        if (!this.level().isClientSide && this.ticksAlive >= DESPAWN_TIME_TICKS) {
            // Spawn Wind-ähnliche Partikel
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                    ParticleTypes.CLOUD,
                    this.getX(), this.getY() + 1, this.getZ(),
                    20,
                    0.5, 0.5, 0.5,
                    0.1
                );
                serverLevel.sendParticles(
                    ParticleTypes.POOF,
                    this.getX(), this.getY() + 1, this.getZ(),
                    10,
                    0.3, 0.3, 0.3,
                    0.05
                );
            }
            // Removal happens on the server; the client follows via the removal sync.
            this.discard();
        }

        // Ignoriere NUR den Beschwörer
        LivingEntity target = this.getTarget();
        // Only the summoner is dropped as a target; unlike SummonedBlaze, other minions stay valid
        // targets.
        if (target != null && summonerUUID != null && target.getUUID().equals(summonerUUID)) {
            this.setTarget(null);
        }
    }

    /**
     * Behaviour: Greife alles an außer dem Beschwörer!
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Niemals den Beschwörer angreifen
        if (summonerUUID != null && target.getUUID().equals(summonerUUID)) {
            return false;
        }

        // Without the minion exclusions used by SummonedBlaze, breezes may attack other summoned
        // minions.
        return super.canAttack(target);
    }

    /**
     * Behaviour: Der Beschwörer und Breezes desselben Beschwörers sind verbündet.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Der Beschwörer ist verbündet
        if (summonerUUID != null && other.getUUID().equals(summonerUUID)) {
            return true;
        }

        // SummonedBreeze desselben Beschwörers sind verbündet
        if (other instanceof SummonedBreeze otherBreeze) {
            // Alliance covers only breezes with the same non-null summoner, not blazes, so the
            // blaze-to-breeze alliance is one-sided.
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
        // Paired with requiresCustomPersistence so only the tick timer removes the breeze.
        return false;
    }

    /**
     * Der Breeze muss persistent sein.
     */
    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    /**
     * Speichert den Beschwörer in den NBT-Daten.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (this.summonerUUID != null) {
            // Written only when set; reading uses hasUUID so a missing key leaves the field null.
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
        // A missing key reads as 0 and restarts the 500-tick timer.
        this.ticksAlive = compound.getInt("TicksAlive");
    }
}
