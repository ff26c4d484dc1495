/*
 * Tests the Time Dragon's abilities from keys and how Reversal handles effect durations. The first
 * test goes through the advancement lock, a stun synced by packet, Slow Time, Reversal and its
 * cooldown, Time Delay blocking damage, and Warp dashes that use charges. The second test shows
 * that added effects are lengthened once, and that Reversal restores durations saved a few seconds
 * earlier.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncStunPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Time Dragon: Slow Time, Reversal, Time Delay, Warp (dash teleports), the stun blocking the keys. */
class TimeDragonTest extends HostTest {
    @Test
    void abilitiesFromKeys() {
        ServerPlayer td = joinAs("Chrono", PlayerClass.TIME_DRAGON);
        host.gamerule("requireAdvancementsForAbilities", "true");
        host.key("ability3");
        assertTrue(said("Ability 3 is locked!"));
        unlockAbilities();
        // The stun packet reaches the client, which then refuses the key; the tick lets the packet
        // arrive. Sending false clears the stun.
        ModNetworking.sendToPlayer(new SyncStunPacket(true, td.level().getGameTime() + 200), td);
        host.tick(1);
        host.key("ability");
        assertFalse(td.hasEffect(MobEffects.SLOW_FALLING), "stunned");
        ModNetworking.sendToPlayer(new SyncStunPacket(false, 0), td);
        host.tick(1);

        LivingEntity zombie = (LivingEntity) host.spawn("zombie", td.position().add(3, 0, 0));
        host.key("ability");
        // Slow Time grants Resistance II and slow falling, and slows the zombie 3 blocks away.
        assertEquals(1, td.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(td.hasEffect(MobEffects.SLOW_FALLING) && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        double x = td.getX();
        host.tp(x + 10, 64, td.getZ(), null);
        host.hurt(6, null, null);
        // Reversal returns to the spot held 10 blocks back and heals the 6 damage; pressed again,
        // it is on cooldown.
        host.key("ability2");
        assertEquals(x, td.getX(), 0.01, "Reversal");
        assertEquals(20, td.getHealth(), 0.01);
        host.tp(x + 10, 64, td.getZ(), null);
        host.key("ability2");
        assertEquals(x + 10, td.getX(), 0.01, "on cooldown");

        host.key("ability3");
        // hurt returns false while Time Delay holds the damage off.
        assertFalse(host.hurt(5, null, null), "Time Delay");
        assertTrue(data(td).isTimeDelayActive());

        host.key("ability4");
        host.look(0, 0);
        double z = td.getZ();
        host.key("dash");
        assertTrue(td.getZ() > z + 8, "warp dash");
        // Ability4 starts Warp: a level dash toward +z covers more than 8 blocks and uses one
        // charge, leaving 29.
        assertEquals(29, data(td).getWarpCharges());
        assertTrue(host.hud().contains("Warp Charges:"));

        host.tick(5);
        host.look(0, 90);
        double y = td.getY();
        host.key("dash");
        assertEquals(28, data(td).getWarpCharges());
        // Dashing straight down into the ground still uses a charge, leaving 28, but the height
        // stays the same.
        assertEquals(y, td.getY(), 0.01, "warp into solid ground stays put");
    }

    @Test
    void reversalRestoresSavedDurations() {
        unlockAbilities();
        ServerPlayer td = joinAs("Rewind", PlayerClass.TIME_DRAGON);
        host.tp(-300.5, 64, 0.5, null);
        td.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400));
        // A 400-tick effect becomes 600 when added.
        assertEquals(600, td.getEffect(MobEffects.SLOW_FALLING).getDuration(), "lengthened once");
        host.tick(200);
        host.key("ability2");
        assertTrue(said("[REVERSAL]"));
        int restored = td.getEffect(MobEffects.SLOW_FALLING).getDuration();
        // After 200 ticks the effect holds 400. The snapshot from 8 s (160 ticks) ago was taken at
        // tick 40, when 600 − 40 = 560 remained, hence the upper bound.
        assertTrue(restored > 500 && restored <= 560, "saved 8 s ago: " + restored);
    }
}
