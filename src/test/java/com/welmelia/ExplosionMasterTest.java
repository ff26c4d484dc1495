/*
 * Drives an Explosion Master player through its keys and checks each of the four abilities by what
 * it leaves behind: fireballs and crystals near the player, zombie health, blocks, and the
 * cooldown stored for each key. Each cooldown is read as an offset from the game time taken just
 * before the press, so the press must act within that same tick. The second test covers the stun
 * gate and the inventory power buttons, which weaken the fourth ability until it does no harm and
 * then restore it.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Explosion Master: Inferno Shot, Detonation, Cascade, Ground Zero; the power buttons. */
class ExplosionMasterTest extends HostTest {
    /**
     * Zombies spawn at y 64, the height the player is teleported to, so they stand level with it;
     * the health checks compare against a zombie's full 20.
     */
    private static LivingEntity zombie(double x, double z) {
        return (LivingEntity) host.spawn("zombie", new Vec3(x, 64, z));
    }

    /**
     * Searches 100 blocks out on every side of the player's box, wide enough to catch a fireball
     * in flight or crystals placed twenty blocks away.
     */
    private static int count(ServerPlayer p, Class<? extends net.minecraft.world.entity.Entity> type) {
        return p.level().getEntitiesOfClass(type, p.getBoundingBox().inflate(100)).size();
    }

    @Test
    void abilitiesFromKeys() {
        unlockAbilities();
        ServerPlayer p = joinAs("Boomer", PlayerClass.EXPLOSION_MASTER);
        host.tp(0.5, 64, 0.5, null);
        // Yaw 90 faces negative X, so the zombie at x -10 is straight ahead.
        host.look(90, 0);
        LivingEntity target = zombie(-10, 0.5);
        host.tick(1);
        long t = p.level().getGameTime();
        host.key("ability");
        // The second press falls inside the cooldown the first one set, so exactly one fireball
        // must exist.
        host.key("ability");
        assertEquals(1, count(p, LargeFireball.class));
        assertEquals(t + 60, data(p).getAbilityCooldown());
        // Twenty ticks let the fireball cross the ten blocks and hit.
        host.tick(20);
        assertTrue(target.getHealth() < 20);

        // Pitch 30 tilts the view down toward a zombie three blocks ahead; Detonation must hurt it
        // within the key press itself.
        host.look(90, 30);
        target = zombie(-3, 0.5);
        t = p.level().getGameTime();
        host.key("ability2");
        assertTrue(target.getHealth() < 20);
        assertEquals(t + 160, data(p).getAbility2Cooldown());

        host.look(90, 0);
        // This zombie stands twenty blocks out and three to the side; after 80 ticks the ten
        // crystals must be gone and the zombie dead or removed.
        target = zombie(-20, 3);
        t = p.level().getGameTime();
        host.key("ability3");
        assertEquals(10, count(p, EndCrystal.class));
        assertEquals(t + 600, data(p).getAbility3Cooldown());
        host.tick(80);
        assertEquals(0, count(p, EndCrystal.class));
        assertTrue(target.isDeadOrDying() || target.isRemoved());

        // Four blocks east of the player: the fourth ability must kill it while the player's
        // health stays exactly as before the press.
        target = zombie(p.getX() + 4, p.getZ());
        t = p.level().getGameTime();
        float health = p.getHealth();
        host.key("ability4");
        assertTrue(target.isDeadOrDying());
        assertEquals(t + 800, data(p).getAbility4Cooldown());
        assertEquals(health, p.getHealth());
    }

    @Test
    void stunAndPowerButtons() {
        unlockAbilities();
        ServerPlayer p = joinAs("Careful", PlayerClass.EXPLOSION_MASTER);
        // Moved to x 200, away from the blocks the other test's blasts may have broken.
        host.tp(200.5, 64, 0.5, null);
        // Earlier output is drained so the stun message is looked for only among lines from the
        // next press.
        host.drainOutput();
        data(p).setStunned(true);
        // The stun is set straight on the class data, flag plus an end 100 ticks ahead, and is
        // cleared by hand below rather than waited out.
        data(p).setStunEndTime(p.level().getGameTime() + 100);
        host.key("ability");
        assertTrue(host.drainOutput().contains("[chat] You cannot use abilities while stunned!"));
        assertEquals(0, count(p, LargeFireball.class));
        data(p).setStunned(false);

        host.key("inventory");
        for (int i = 0; i < 4; i++) {
            host.click("Power");
        }
        host.esc();
        assertEquals(15, data(p).getExplosionPowerReduction());
        host.gamerule("abilityBlockDestruction", "false");
        LivingEntity target = zombie(p.getX() + 8, p.getZ());
        BlockPos ground = p.blockPosition().below();
        // With a reduction of 15 and block destruction off, a zombie eight blocks away must keep
        // its full 20 health and the block under the player must stay.
        host.key("ability4");
        assertEquals(20, target.getHealth());
        assertFalse(p.level().getBlockState(ground).isAir());

        host.key("inventory");
        // MAX brings the reduction back to 0; with destruction on and the cooldown zeroed so the
        // key fires again at once, the zombie is hurt and the ground block turns to air.
        host.click("MAX");
        host.esc();
        assertEquals(0, data(p).getExplosionPowerReduction());
        host.gamerule("abilityBlockDestruction", "true");
        data(p).setAbility4Cooldown(0);
        host.key("ability4");
        assertTrue(target.getHealth() < 20);
        assertTrue(p.level().getBlockState(ground).isAir());
    }
}
