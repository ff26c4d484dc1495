/*
 * Checks what survives death and respawn with keepClassAfterDeath off and on, and that logging out
 * and back in keeps a cooldown's remaining time and restores Lich Zen summons. dieAndRespawn gives
 * back the new ServerPlayer that respawn creates, which later calls must use in place of the old
 * one.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.ClientCooldownData;
import com.welmelia.client.gui.ClassSelectionScreen;
import com.welmelia.data.PlayerClass;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Skeleton;

import org.junit.jupiter.api.Test;

/** Death and respawn under keepClassAfterDeath; logout and login keep cooldowns and summons. */
class DeathAndLoginTest extends HostTest {
    private static ServerPlayer dieAndRespawn(String name) {
        ServerPlayer before = host.player(name);
        // 1000 damage kills at once; one tick lets the respawn swap in a new ServerPlayer, which
        // the assert checks.
        host.hurt(1000, null, null);
        host.tick(1);
        ServerPlayer after = host.player(name);
        assertNotSame(before, after);
        return after;
    }

    @Test
    void deathResetsOrKeepsTheClass() {
        ServerPlayer ann = joinAs("Ann", PlayerClass.CYBORG);
        host.advance("minecraft:story/smelt_iron");
        assertTrue(data(ann).isAbility1Unlocked());
        ann = dieAndRespawn("Ann");
        assertEquals(PlayerClass.CYBORG, data(ann).getPlayerClass());
        // With the rule off the class value stays Cyborg but the selected flag is cleared, so the
        // selection screen reopens after 125 ticks.
        assertFalse(data(ann).hasSelectedClass());
        assertTrue(data(ann).isAbility1Unlocked(), "unlocks survive death");
        host.tick(125);
        assertInstanceOf(ClassSelectionScreen.class, host.currentScreen());
        host.click("Rabbit");
        host.click("Confirm");
        assertEquals(PlayerClass.RABBIT, data(ann).getPlayerClass());

        host.gamerule("keepClassAfterDeath", "true");
        host.key("ability");
        long cooldown = data(ann).getAbilityCooldown();
        assertTrue(cooldown > ann.level().getGameTime());
        ann = dieAndRespawn("Ann");
        assertEquals(PlayerClass.RABBIT, data(ann).getPlayerClass());
        assertTrue(data(ann).hasSelectedClass());
        // With the rule on, the class, the selected flag and the absolute cooldown end tick all
        // survive.
        assertEquals(cooldown, data(ann).getAbilityCooldown());
        host.tick(125);
        assertNull(host.currentScreen());
        assertTrue(host.hud().contains("Z - Kick"));
    }

    @Test
    void logoutAndLoginKeepCooldownsAndSummons() {
        unlockAbilities();
        host.server().overworld().setDayTime(14000);
        ServerPlayer zed = joinAs("Zed", PlayerClass.LICH_ZEN);
        host.key("ability");
        // The remaining ticks are kept as a difference from game time, so the check after
        // rejoining is on time left, not on the end tick.
        long left = data(zed).getAbilityCooldown() - zed.level().getGameTime();
        assertTrue(left > 0);
        assertEquals(2, skeletons(zed));
        host.leave("Zed");
        // The two skeletons from the ability are gone while Zed is offline.
        assertEquals(0, skeletons(zed), "summons leave with their owner");
        host.tick(200);
        zed = host.join("Zed");
        assertTrue(said("Your summoned minions have been restored!"));
        assertEquals(2, skeletons(zed));
        // After 200 offline ticks the time left is unchanged, so the stored end tick must have
        // moved by those 200 ticks.
        assertEquals(left, data(zed).getAbilityCooldown() - zed.level().getGameTime());
        host.as("Zed");
        // The client's ability 1 cooldown matches the server's after rejoining.
        assertEquals(data(zed).getAbilityCooldown(), ClientCooldownData.getAbility1Cooldown());
    }

    /**
     * Counts living skeletons in the overworld that carry the "LichZenOwner:" tag with the owner's
     * UUID.
     */
    private static long skeletons(ServerPlayer owner) {
        return host.server().overworld().allEntities().stream()
                .filter(e -> e instanceof Skeleton && e.isAlive() && e.getTags().contains("LichZenOwner:" + owner.getUUID()))
                .count();
    }
}
