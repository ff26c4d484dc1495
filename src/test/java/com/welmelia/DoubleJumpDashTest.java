/*
 * Checks double jump and dash from held keys against the baseDoubleJumps, dashDistancePercent,
 * dashCooldownTicks and abilityCooldownPercent rules, boots and class. airJumps and dash measure
 * velocity changes across ticks, and the rules are reset before each test because the tests change
 * them.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.DoubleJumpData;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Double jump and dash with their rules and class modifiers. */
class DoubleJumpDashTest extends HostTest {
    private static DoubleJumpData jumps(ServerPlayer p) {
        return p.getData(ModAttachmentTypes.DOUBLE_JUMP);
    }

    /** Jumps, then presses jump twice in the air; returns the upward speed each air press gave. */
    private static double[] airJumps(ServerPlayer p) {
        host.tick(5);
        host.hold("jump");
        host.tick(3);
        double[] boosts = new double[2];
        for (int i = 0; i < 2; i++) {
            host.release("jump");
            host.tick(1);
            assertFalse(p.onGround());
            double before = p.getDeltaMovement().y;
            host.hold("jump");
            host.tick(1);
            boosts[i] = p.getDeltaMovement().y - before;
        }
        host.release("jump");
        host.tick(60);
        return boosts;
    }

    /** Dashes looking west; returns the dash speed and the dash cooldown set. */
    private static double[] dash(String name) {
        host.as(name);
        ServerPlayer p = host.player(name);
        host.look(90, 0);
        host.tick(20);
        long t = p.level().getGameTime();
        double x = p.getDeltaMovement().x;
        host.hold("dash");
        // Facing west a dash lowers x speed, so before minus after is the dash speed; the cooldown
        // is given relative to the tick before the press.
        double[] r = {x - p.getDeltaMovement().x, data(p).getDashCooldown() - t};
        host.release("dash");
        return r;
    }

    @BeforeEach
    void defaultRules() {
        host.gamerule("baseDoubleJumps", "1");
        host.gamerule("dashDistancePercent", "100");
        host.gamerule("dashCooldownTicks", "60");
        host.gamerule("abilityCooldownPercent", "100");
    }

    @Test
    void doubleJumpAndDashFromKeys() {
        ServerPlayer p = joinAs("Jumper", PlayerClass.CYBORG);
        double[] boosts = airJumps(p);
        assertTrue(boosts[0] > 0.5);
        // With one double jump the first air press boosts by over 0.5 and the second only shows
        // gravity's negative change.
        assertTrue(boosts[1] < 0);
        // Landing after the jumps brings the count back to 1.
        assertEquals(1, jumps(p).getRemainingJumps());
        double[] d = dash("Jumper");
        assertEquals(1.2, d[0], 1e-6);
        // At 100% the dash speed is 1.2 and the cooldown is the rule's 60 ticks.
        assertEquals(60, d[1]);
    }

    @Test
    void jumpCountFollowsRuleBootsAndClass() {
        ServerPlayer p = joinAs("Counter", PlayerClass.CYBORG);
        host.gamerule("baseDoubleJumps", "2");
        host.equip("feet", "minecraft:diamond_boots", "welmelia:sky_strider", 2);
        host.tick(1);
        // Base 2 plus Sky Strider level 2 gives 4 jumps.
        assertEquals(4, jumps(p).getMaxJumps());
        ServerPlayer eater = joinAs("Eater2", PlayerClass.WORLD_EATER);
        ServerPlayer demon = joinAs("Demon2", PlayerClass.PORTAL_DEMON);
        unlockAbilities();
        for (int i = 0; i < 3; i++) {
            host.key("ability4");
        }
        assertEquals(4, data(demon).getBodyForm());
        // Three ability4 presses take Portal Demon to body form 4, with 3 jumps; World Eater gets
        // 0.
        assertEquals(3, jumps(demon).getMaxJumps());
        assertEquals(0, jumps(eater).getMaxJumps());
        host.gamerule("baseDoubleJumps", "0");
        host.as("Counter");
        host.equip("feet", "minecraft:diamond_boots", null, 0);
        host.tick(1);
        // With base 0 and the boots removed, the first air press gives no boost.
        assertTrue(airJumps(p)[0] < 0);
    }

    @Test
    void dashFollowsClassRulesCooldownAndStun() {
        joinAs("Rabbit", PlayerClass.RABBIT);
        joinAs("Eater", PlayerClass.WORLD_EATER);
        joinAs("Dragon", PlayerClass.TIME_DRAGON);
        ServerPlayer demon = joinAs("Demon", PlayerClass.PORTAL_DEMON);
        ServerPlayer cyborg = joinAs("Cyborg", PlayerClass.CYBORG);
        double[] d = dash("Rabbit");
        assertEquals(1.5, d[0], 1e-6);
        assertEquals(40, d[1]);
        assertEquals(140, dash("Eater")[1]);
        // Class dash cooldowns differ from the 60-tick rule: Rabbit 40 (with speed 1.5), World
        // Eater 140, Time Dragon 30.
        assertEquals(30, dash("Dragon")[1]);
        unlockAbilities();
        host.as("Demon");
        host.key("ability4");
        assertEquals(2, data(demon).getBodyForm());
        d = dash("Demon");
        assertEquals(4.8, d[0], 1e-6);
        // In body form 2, Portal Demon dashes at 4.8, four times the base 1.2, with a 40-tick
        // cooldown.
        assertEquals(40, d[1]);

        host.gamerule("dashDistancePercent", "200");
        host.gamerule("dashCooldownTicks", "10");
        host.gamerule("abilityCooldownPercent", "50");
        d = dash("Cyborg");
        assertEquals(2.4, d[0], 1e-6);
        // 200% distance doubles 1.2 to 2.4, and the 10-tick rule at 50% ability cooldown gives 5.
        assertEquals(5, d[1]);
        host.gamerule("dashCooldownTicks", "400");
        d = dash("Cyborg");
        // 400 ticks at 50% gives 200.
        assertEquals(200, d[1]);
        d = dash("Cyborg");
        // The next dash right away is blocked by that cooldown.
        assertEquals(0, d[0], 1e-6, "on cooldown");
        data(cyborg).setDashCooldown(0);
        data(cyborg).setStunned(true);
        data(cyborg).setStunEndTime(cyborg.level().getGameTime() + 100);
        d = dash("Cyborg");
        // With the cooldown cleared, the stun alone blocks the dash.
        assertEquals(0, d[0], 1e-6, "stunned");
    }
}
