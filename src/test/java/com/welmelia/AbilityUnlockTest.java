/*
 * Checks that Explosion Master abilities stay locked until chosen vanilla advancements are
 * granted, with requireAdvancementsForAbilities in force, and that unlockAbilities lets a locked
 * ability fire without writing the stored unlock flag.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.LargeFireball;

import org.junit.jupiter.api.Test;

/** Abilities unlock from advancements under requireAdvancementsForAbilities. */
class AbilityUnlockTest extends HostTest {
    /**
     * Counts large fireballs anywhere in p's level whose owner is p by identity, which is how the
     * tests see that ability 1 fired.
     */
    private static long fireballs(ServerPlayer p) {
        return p.level().allEntities().stream().filter(e -> e instanceof LargeFireball f && f.getOwner() == p).count();
    }

    @Test
    void lockedUntilAdvancementEarned() {
        ServerPlayer p = joinAs("Ann", PlayerClass.EXPLOSION_MASTER);
        host.tp(100, 64, 100, null);
        // Earlier output is drained so the said check below can only match the lock message from
        // this key press.
        host.drainOutput();
        host.key("ability");
        assertTrue(said("Ability 1 is locked! Complete 'Acquire Hardware'"));
        assertEquals(0, fireballs(p));
        // Granting smelt_iron is enough for the same key to fire one fireball, while the HUD still
        // marks X as locked.
        host.advance("minecraft:story/smelt_iron");
        host.key("ability");
        assertEquals(1, fireballs(p));
        assertTrue(host.hud().contains("X - Detonation") && host.hud().contains("[LOCKED]"));
    }

    @Test
    void eachAdvancementUnlocksItsAbilityAndTheRuleOverrides() {
        ServerPlayer p = joinAs("Bob", PlayerClass.EXPLOSION_MASTER);
        host.advance("minecraft:story/form_obsidian");
        assertTrue(data(p).isAbility2Unlocked());
        // Each grant sets only its own flag: form_obsidian sets ability 2 and nothing else.
        assertFalse(data(p).isAbility1Unlocked() || data(p).isAbility3Unlocked() || data(p).isAbility4Unlocked());
        host.advance("minecraft:story/mine_diamond");
        host.advance("minecraft:story/enter_the_nether");
        assertTrue(data(p).isAbility3Unlocked() && data(p).isAbility4Unlocked());
        // mine_diamond and enter_the_nether set abilities 3 and 4; ability 1 stays unset until
        // kill_dragon.
        assertFalse(data(p).isAbility1Unlocked());
        host.advance("minecraft:end/kill_dragon");
        assertTrue(data(p).isAbility1Unlocked());

        ServerPlayer c = joinAs("Cal", PlayerClass.EXPLOSION_MASTER);
        unlockAbilities();
        host.key("ability");
        assertTrue(data(c).getAbilityCooldown() > 0);
        // The key fires (a cooldown is set) while the stored flag stays false, so the override is
        // checked without writing the unlock.
        assertFalse(data(c).isAbility1Unlocked());
    }
}
