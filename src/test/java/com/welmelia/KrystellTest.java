/*
 * These tests check the Krystell class end to end through the keys. They cover the damage,
 * knockback, spikes and cooldown of the four abilities, the removal of Force Push spikes, the
 * advancement lock, the stun, and the mining mode button. Zombies start at 20 health, so each
 * health assertion gives the damage dealt. Each cooldown is checked as the game time at the key
 * press plus a fixed number of ticks.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncStunPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Krystell: Force Push, Pull, Shred, Frenzy; the mining mode button. */
class KrystellTest extends HostTest {
    private static LivingEntity zombie(double x, double z) {
        // Zombies are placed at y 64 with the given x and z in the acting player's level.
        return (LivingEntity) host.spawn("zombie", new Vec3(x, 64, z));
    }

    @Test
    void abilitiesFromKeys() {
        unlockAbilities();
        ServerPlayer p = joinAs("Titan", PlayerClass.KRYSTELL);
        BlockPos feet = p.blockPosition();
        LivingEntity pushed = zombie(5.5, 0.5);
        long t = p.level().getGameTime();
        host.key("ability");
        // Push takes the zombie from 20 to about 14.1, about 5.9 damage, and throws it past x 7.
        assertEquals(14.1, pushed.getHealth(), 0.1);
        assertTrue(pushed.getX() > 7);
        // The spike is expected 18 blocks along +x from the player's feet.
        assertTrue(p.level().getBlockState(feet.offset(18, 0, 0)).is(Blocks.POINTED_DRIPSTONE));
        // 140 ticks is a 7-second cooldown at 20 ticks a second.
        assertEquals(t + 140, data(p).getAbilityCooldown());
        pushed.discard();

        LivingEntity pulled = zombie(30.5, 0.5);
        t = p.level().getGameTime();
        host.key("ability2");
        // Pull takes about 3.9 damage, from 20 to 16.1, and draws the zombie from 30.5 to below x
        // 29.
        assertEquals(16.1, pulled.getHealth(), 0.1);
        assertTrue(pulled.getX() < 29);
        assertTrue(p.level().getBlockState(feet.offset(0, 0, 60)).is(Blocks.POINTED_DRIPSTONE));
        // 320 ticks, that is 16 seconds.
        assertEquals(t + 320, data(p).getAbility2Cooldown());
        pulled.discard();

        LivingEntity hit = zombie(p.getX() - 2, p.getZ());
        // Yaw 90 faces -x, where this zombie stands two blocks away.
        host.look(90, 0);
        t = p.level().getGameTime();
        host.key("ability3");
        host.key("attack");
        // After ability3, one attack takes exactly the player's attack damage attribute from the
        // zombie, and 600 ticks (30 s) of cooldown start.
        assertEquals(20 - p.getAttributeValue(Attributes.ATTACK_DAMAGE), hit.getHealth(), 0.001);
        assertEquals(t + 600, data(p).getAbility3Cooldown());
        hit.discard();

        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        t = p.level().getGameTime();
        host.key("ability4");
        // Ability4 doubles movement speed and starts a 1000-tick (50 s) cooldown.
        assertEquals(2 * speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(t + 1000, data(p).getAbility4Cooldown());
        host.tick(20);
        double x = p.getDeltaMovement().x;
        host.hold("dash");
        // After 20 ticks, holding dash lowers x motion by exactly 2.4, toward the -x the player
        // faces.
        assertEquals(2.4, x - p.getDeltaMovement().x, 1e-6);
        host.release("dash");
        // By 620 ticks after the key the speed is back to its old value.
        host.tick(600);
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    /** Force Push's spikes vanish after five seconds in the dimension they stand in, and only there. */
    @Test
    void spikesVanishInTheirOwnDimension() throws InterruptedException {
        unlockAbilities();
        ServerPlayer p = joinAs("Nether", PlayerClass.KRYSTELL);
        host.tp(600.5, 64, 0.5, null);
        BlockPos spike = p.blockPosition().offset(18, 0, 0);
        host.setblock(spike.getX(), spike.getY(), spike.getZ(), "minecraft:pointed_dripstone");
        host.tp(600.5, 64, 0.5, "nether");
        host.key("ability");
        assertTrue(p.level().getBlockState(spike).is(Blocks.POINTED_DRIPSTONE));
        // A 5.1-second real sleep followed by a single tick is enough, so the removal follows
        // elapsed time rather than counting 100 game ticks.
        Thread.sleep(5100);
        host.tick(1);
        assertTrue(p.level().getBlockState(spike).isAir());
        // The overworld block placed at the same position beforehand must survive.
        assertTrue(host.server().overworld().getBlockState(spike).is(Blocks.POINTED_DRIPSTONE),
                "the overworld's own dripstone stays");
    }

    @Test
    void lockedStunnedAndMiningButton() {
        // With this rule on and no advancement yet, the first key press only gives the lock
        // message.
        host.gamerule("requireAdvancementsForAbilities", "true");
        ServerPlayer p = joinAs("Pebble", PlayerClass.KRYSTELL);
        host.tp(300.5, 64, 0.5, null);
        LivingEntity near = zombie(305, 0.5);
        host.drainOutput();
        host.key("ability");
        assertTrue(host.drainOutput().contains("[chat] Ability 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
        unlockAbilities();
        long end = p.level().getGameTime() + 100;
        // The stun is set on the server and sent to the client, ending 100 ticks later. One tick
        // delivers it.
        data(p).setStunned(true);
        data(p).setStunEndTime(end);
        ModNetworking.sendToPlayer(new SyncStunPacket(true, end), p);
        host.tick(1);
        host.key("ability");
        // While stunned, the key neither hurts the zombie 4.5 blocks away nor starts a cooldown.
        assertEquals(20, near.getHealth());
        assertEquals(0, data(p).getAbilityCooldown());

        host.key("inventory");
        host.click("Mine: 5x5");
        host.esc();
        // The "Mine: 5x5" button stores mining mode 3.
        assertEquals(3, data(p).getKrystellMiningMode());
    }
}
