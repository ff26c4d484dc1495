package com.welmelia.entity;

import com.welmelia.ModGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Großer Fireball, der beim Start 3 Sekunden lang in der Luft schwebt
 * und dann mit Sprenkraft 18 einschlägt.
 */
public class MeteorProjectile extends LargeFireball {

    private static final int EXPLOSION_POWER = 18;
    /**
     * Ticks 1 through 60 hover; the fall begins on tick 61, since ticksAlive is incremented before
     * the check.
     */
    private static final int HOVER_DELAY_TICKS = 60; // 3 Sekunden bei 20 TPS

    /**
     * These counters are not saved, so a meteor reloaded from disk starts its hover phase again.
     */
    private int ticksAlive = 0;
    private boolean hasStartedFalling = false;

    public MeteorProjectile(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public MeteorProjectile(Level level, LivingEntity shooter, Vec3 direction) {
        super(level, shooter, direction, EXPLOSION_POWER);
    }

    @Override
    public void tick() {
        // Incremented first, so the first tick counts as 1 and the modulo checks below fire on
        // ticks 2, 4, 20, 40 and 60.
        ticksAlive++;

        // Schwebe-Phase: Warte 3 Sekunden bevor die Fall-Phase beginnt
        if (ticksAlive <= HOVER_DELAY_TICKS) {
            // Stoppe alle Bewegung während der Schwebezeit
            this.setDeltaMovement(Vec3.ZERO);

            // Partikel-Effekt um zu zeigen dass der Meteor schwebt
            if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
                // Während des Schwebens Flammen-Partikel
                if (ticksAlive % 2 == 0) {
                    // Sende mehrere Flammen-Punkte für einen runden Effekt
                    for (int i = 0; i < 5; i++) {
                        // Each offset is in [-2, 2), so flames land within a 4-block cube centred
                        // on the meteor.
                        double offsetX = (random.nextDouble() - 0.5) * 4.0;
                        double offsetY = (random.nextDouble() - 0.5) * 4.0;
                        double offsetZ = (random.nextDouble() - 0.5) * 4.0;

                        serverLevel.sendParticles(
                            ParticleTypes.FLAME,
                            this.getX() + offsetX,
                            this.getY() + offsetY,
                            this.getZ() + offsetZ,
                            1,  // Ein Partikel pro Punkt
                            0, 0, 0,
                            0.02
                        );
                    }

                    // Zusätzlich Lava-Partikel für mehr Volumen
                    serverLevel.sendParticles(
                        ParticleTypes.LAVA,
                        this.getX(),
                        this.getY(),
                        this.getZ(),
                        2,  // Weniger Partikel
                        1.5, 1.5, 1.5,  // Größere Verteilung
                        0.01
                    );
                }

                // Feuer-Geräusch wäre zu spammy, nur alle 20 Ticks (1 Sekunde)
                if (ticksAlive % 20 == 0) {
                    // Sound plays three times while hovering, on ticks 20, 40 and 60.
                    serverLevel.playSound(
                        null,
                        this.getX(),
                        this.getY(),
                        this.getZ(),
                        SoundEvents.FIRE_AMBIENT,
                        SoundSource.BLOCKS,
                        2.0f,
                        0.3f   // Tiefer Ton
                    );
                }
            }
            // Returning skips super.tick(), so no movement, collision or lifetime logic runs while
            // hovering.
            return;
        }

        // Nach der Schwebe-Phase: Starte den Fall
        if (!hasStartedFalling) {
            // The flag makes the downward push and launch sound happen once; later ticks keep the
            // velocity from super.tick().
            hasStartedFalling = true;
            // Setze initiale Geschwindigkeit nach unten
            this.setDeltaMovement(new Vec3(0, -0.5, 0));

            // Sound für den Beginn des Sturzes
            if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
                serverLevel.playSound(
                    null,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    SoundEvents.GHAST_SHOOT,
                    SoundSource.BLOCKS,
                    3.0f,
                    0.5f  // Sehr tiefer Ton
                );
            }
        }

        // Rufe die normale Tick-Logik auf (Bewegung, Partikel, etc.)
        super.tick();
    }

    @Override
    protected void onHit(HitResult result) {
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            triggerMeteorImpact();
        }
        this.discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide) {
            triggerMeteorImpact();
        }
        this.discard();
    }

    /**
     * The block position is taken before the explosion so fire spreading is centred on the impact
     * point regardless of what the blast removes.
     */
    private void triggerMeteorImpact() {
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 impactPos = this.position();
            BlockPos impactBlockPos = BlockPos.containing(impactPos);

            // Hole das Block-Zerstörungs-GameRule
            boolean canDestroyBlocks = serverLevel.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);

            // Explosion mit Sprenkraft 18 VOR dem Feuer erzeugen
            Level.ExplosionInteraction explosionMode = canDestroyBlocks
                ? Level.ExplosionInteraction.TNT
                : Level.ExplosionInteraction.NONE;

            // TNT mode (not MOB) is used when destruction is allowed, so block breaking here is
            // not tied to the mob-griefing rule.
            serverLevel.explode(
                this,
                impactPos.x,
                impactPos.y,
                impactPos.z,
                EXPLOSION_POWER,
                canDestroyBlocks,  // causesFire
                explosionMode
            );

            // ZUSÄTZLICHE GEFÄHRLICHE SOUNDS - Explosion + Lava/Feuer
            // 1. Starke Explosion
            serverLevel.playSound(
                null,
                impactPos.x,
                impactPos.y,
                impactPos.z,
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS,
                3.0f,
                0.5f  // Sehr tiefer Ton für maximale Bedrohung
            );

            // 2. Lava/Feuer Sound für "Feuer gefangen" Gefahr
            serverLevel.playSound(
                null,
                impactPos.x,
                impactPos.y,
                impactPos.z,
                SoundEvents.LAVA_EXTINGUISH,  // "Feuer sizzelt" Sound = Brandgefahr
                SoundSource.BLOCKS,
                2.0f,
                0.8f
            );

            // Feuer nur spawnen wenn Block-Zerstörung AKTIV ist, NACH der Explosion
            if (canDestroyBlocks) {
                // Fire is placed after the blast so the scan finds the cleared crater floor rather
                // than blocks that are about to be destroyed.
                spreadFire(serverLevel, impactBlockPos);
            }
        }
    }

    /**
     * Verteilt Feuer-Blöcke im Radius.
     * Wird NACH der Explosion aufgerufen, damit der Krater bereits freigesprengt ist.
     */
    private void spreadFire(ServerLevel level, BlockPos center) {
        // Radius 9 covers a disc of 253 columns (x² + z² ≤ 81); at 30% chance about 76 fire blocks
        // are attempted.
        int fireRadius = 9; // Radius für Feuer (der Hauptkrater entsteht durch die Explosion)

        // Verteile Feuer-Blöcke im Radius
        for (int x = -fireRadius; x <= fireRadius; x++) {
            // Each column scans from y+5 down to y-9 relative to the impact block, 15 levels, so
            // fire can land on ledges slightly above and up to 9 below.
            for (int z = -fireRadius; z <= fireRadius; z++) {
                // Nur innerhalb eines kreisförmigen Radius
                if (x * x + z * z <= fireRadius * fireRadius) {
                    // Chance für Feuer (nicht jeder Block)
                    if (level.random.nextFloat() < 0.3f) {
                        // Finde die erste AIR-Position über einer SOLID-Fläche von oben
                        for (int y = 5; y >= -fireRadius; y--) {
                            // The first air block directly above a solid one is chosen, top-down,
                            // so the highest exposed surface in range gets the fire.
                            BlockPos checkPos = center.offset(x, y, z);
                            BlockPos below = checkPos.below();
                            BlockState blockAt = level.getBlockState(checkPos);
                            BlockState blockBelow = level.getBlockState(below);

                            // Suche nach AIR über SOLID
                            if (blockAt.isAir() && blockBelow.isSolid()) {
                                // Setze Feuer über dem soliden Block
                                level.setBlock(checkPos, Blocks.FIRE.defaultBlockState(), 3);
                                // Stops after one fire block per column; columns with no
                                // air-over-solid pair in range get none.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
