/*
 * Tests the Portal Demon's four abilities as pressed through client keys, reading health, effects,
 * position and data values from the server. Cooldowns are checked as the game time at the press
 * plus a fixed tick count. Body forms are read as numbers: ability4 cycles through them, and sneak
 * with ability4 returns to form 1. The teleport helper copies the real input order: hold the key,
 * draw frames for the preview, release, then let one server tick handle the request. Each test
 * teleports to its own x so its zombies and walls do not mix.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.UsePortalDemonAbility3Packet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Portal Demon: Wither Strike, Sonic Boom, Teleport with its preview, Transform; ghost form and form exclusion. */
class PortalDemonTest extends HostTest {
    private static LivingEntity zombie(double x, double z) {
        return (LivingEntity) host.spawn("zombie", new Vec3(x, 64, z));
    }

    /**
     * Wither at amplifier 1 (level II); getEffect is reached only after hasEffect is true.
     */
    private static boolean withered(LivingEntity e) {
        return e.hasEffect(MobEffects.WITHER) && e.getEffect(MobEffects.WITHER).getAmplifier() == 1;
    }

    /** Holds C (the preview frames), releases it; the teleport goes out on release. */
    private static void teleportKey() {
        host.hold("ability3");
        // A frame drawn while the key is held lets the preview run; the request goes out on
        // release, and the tick lets the server apply it.
        host.frame();
        host.release("ability3");
        host.frame();
        host.tick(1);
    }

    @Test
    void abilitiesFromKeys() {
        unlockAbilities();
        ServerPlayer p = joinAs("Demon", PlayerClass.PORTAL_DEMON);
        // Yaw 90 faces −x, so the zombie at x −40 is straight ahead and the one at (4, 4) is off
        // to the side.
        host.look(90, 0);
        LivingEntity aimed = zombie(-40, 0.5);
        LivingEntity side = zombie(4, 4);
        long t = p.level().getGameTime();
        host.key("ability");
        assertTrue(aimed.getHealth() < 15 && withered(aimed));
        assertEquals(20, side.getHealth());
        float health = aimed.getHealth();
        // A second press within the 60-tick cooldown must leave the aimed zombie's health
        // unchanged.
        host.key("ability");
        assertEquals(health, aimed.getHealth());
        assertEquals(t + 60, data(p).getAbilityCooldown());
        host.tick(60);
        // Looking straight up, the strike reaches the side zombie that the aimed press spared.
        host.look(0, -90);
        host.key("ability");
        assertTrue(side.getHealth() < 15 && withered(side));
        side.discard();
        aimed.discard();
        host.tick(20);

        host.look(90, 0);
        LivingEntity beamed = (LivingEntity) host.spawn("zombie", p.position().add(-8, 0, 0));
        t = p.level().getGameTime();
        host.key("ability2");
        // The beam leaves the zombie 8 blocks ahead at 10 health and starts a 160-tick cooldown.
        assertEquals(10, beamed.getHealth(), 0.01);
        assertTrue(p.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(t + 160, data(p).getAbility2Cooldown());

        // Builds a 3-high stone wall 12 blocks toward −x. The expected landing is the block centre
        // just in front of it, at y 65.
        int wall = (int) Math.floor(p.getX()) - 12;
        for (int y = 64; y <= 66; y++) {
            host.setblock(wall, y, (int) Math.floor(p.getZ()), "minecraft:stone");
        }
        Vec3 spot = new Vec3(wall + 1.5, 65, Math.floor(p.getZ()) + 0.5);
        // This zombie stays 3 blocks behind the start point; it must be withered by the departure,
        // proving the hit happens where the demon leaves.
        LivingEntity left = zombie(p.getX() + 3, p.getZ());
        t = p.level().getGameTime();
        host.hold("ability3");
        host.frame();
        assertEquals(spot, UsePortalDemonAbility3Packet.findSafeTeleportLocation(host.localPlayer(), 100));
        host.release("ability3");
        host.frame();
        host.tick(1);
        assertEquals(spot.x, p.getX());
        assertEquals(spot.z, p.getZ());
        assertTrue(left.getHealth() < 15 && withered(left));
        assertEquals(t + 240, data(p).getAbility3Cooldown());

        host.key("ability4");
        // One press sets form 2. Sneak held across a tick plus the key returns to form 1 without
        // starting a cooldown.
        assertEquals(2, data(p).getBodyForm());
        host.hold("sneak");
        host.tick(1);
        host.key("ability4");
        host.release("sneak");
        assertEquals(1, data(p).getBodyForm());
        assertEquals(0, data(p).getAbility4Cooldown());
    }

    @Test
    void formEffectsEndWithTheForm() {
        unlockAbilities();
        ServerPlayer p = joinAs("Shifter", PlayerClass.PORTAL_DEMON);
        host.tp(900.5, 64, 0.5, null);
        host.key("ability4");
        // Two presses reach form 3, which grants resistance and fire resistance; the extra tick
        // lets the form's effects apply.
        host.key("ability4");
        host.tick(1);
        assertEquals(3, data(p).getBodyForm());
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE) && p.hasEffect(MobEffects.FIRE_RESISTANCE));
        host.key("ability4");
        host.tick(1);
        assertTrue(p.hasEffect(MobEffects.DAMAGE_BOOST) && p.hasEffect(MobEffects.JUMP));
        assertFalse(p.hasEffect(MobEffects.DAMAGE_RESISTANCE) || p.hasEffect(MobEffects.FIRE_RESISTANCE));
        // Fire resistance given from outside must outlive the form change, while the form's own
        // strength and jump are removed.
        p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600));
        host.key("ability4");
        host.tick(1);
        assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST) || p.hasEffect(MobEffects.JUMP));
        assertTrue(p.hasEffect(MobEffects.FIRE_RESISTANCE), "a potion's effect stays");
    }

    @Test
    void ghostFormAndFormExclusion() {
        unlockAbilities();
        ServerPlayer p = joinAs("Ghost", PlayerClass.PORTAL_DEMON);
        host.tp(300.5, 64, 0.5, null);
        // Advances until game time is at least 601, ticking at least once.
        host.tick((int) Math.max(1, 601 - p.level().getGameTime()));
        host.key("inventory");
        host.click("Ghost");
        host.click("Small");
        host.esc();
        // Choosing Ghost sets form 5, and clicking Small marks form 2 as excluded.
        assertEquals(5, data(p).getBodyForm());
        assertTrue(data(p).isFormExcluded(2));
        host.drainOutput();
        host.key("ability");
        teleportKey();
        // Ability 1 and the teleport each give one refusal while in Ghost Form, so exactly two
        // messages appear and neither position nor cooldown changes.
        assertEquals(2, host.drainOutput().stream()
                .filter("[chat] Cannot use abilities 1, 2, and 3 while in Ghost Form!"::equals).count());
        assertEquals(300.5, p.getX());
        assertEquals(0, data(p).getAbilityCooldown());
        host.key("ability4");
        assertEquals(3, data(p).getBodyForm());

        // Taking damage puts the player in combat, so the next Ghost request is refused and form 3
        // stays.
        host.hurt(1, null, null);
        host.key("inventory");
        host.click("Ghost");
        host.esc();
        assertEquals(3, data(p).getBodyForm());
        assertTrue(host.drainOutput().stream().anyMatch(l -> l.startsWith("[chat] Cannot enter Ghost Form while in combat!")));
    }

    @Test
    void lockedStunnedAndNoSafeSpot() {
        // With advancements required and none earned, the teleport is refused with a message
        // naming the needed advancement.
        host.gamerule("requireAdvancementsForAbilities", "true");
        ServerPlayer p = joinAs("Rookie", PlayerClass.PORTAL_DEMON);
        host.tp(600.5, 64, 0.5, null);
        host.look(90, 0);
        host.drainOutput();
        teleportKey();
        assertTrue(host.drainOutput().contains("[chat] Ability 3 is locked! Complete 'Diamonds!' advancement to unlock."));
        assertEquals(600.5, p.getX());

        unlockAbilities();
        LivingEntity near = zombie(603, 0.5);
        // Stun is set for 100 ticks; the press must leave the zombie 3 blocks away untouched.
        data(p).setStunned(true);
        data(p).setStunEndTime(p.level().getGameTime() + 100);
        host.look(0, -90);
        host.key("ability");
        assertEquals(20, near.getHealth());
        data(p).setStunned(false);

        host.look(90, 0);
        // Stone at 590–591 blocks the spot the search would choose, so it returns null. The key
        // then sends a chat refusal and no cooldown is charged.
        host.setblock(590, 65, 0, "minecraft:stone");
        host.setblock(591, 66, 0, "minecraft:stone");
        host.setblock(591, 64, 0, "minecraft:stone");
        assertNull(UsePortalDemonAbility3Packet.findSafeTeleportLocation(p, 100));
        teleportKey();
        assertTrue(host.drainOutput().contains("[chat] No safe teleport destination!"));
        assertEquals(600.5, p.getX());
        assertEquals(0, data(p).getAbility3Cooldown());
    }
}
