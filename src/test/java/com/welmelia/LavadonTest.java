/*
 * Tests a Lavadon player whose ability keys act according to a mode number kept in its class data,
 * changed with the fourth key, and an enchantment shop that takes experience levels and caps
 * purchases per day. Plain presses moved the mode from 0 to 2, and a press while sneaking moved it
 * back to 1.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.entity.SummonedWitherSkeleton;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Lavadon: the abilities of each mode, switching modes, the enchantment shop. */
class LavadonTest extends HostTest {
    /**
     * Counts stacks in the main inventory list that are enchanted books; each stack counts once
     * whatever its size.
     */
    private static long books(ServerPlayer p) {
        return p.getInventory().items.stream().filter(s -> s.is(Items.ENCHANTED_BOOK)).count();
    }

    @Test
    void modesAndAbilities() {
        ServerPlayer lava = joinAs("Magma", PlayerClass.LAVADON);
        // Requiring advancements makes the fourth key fail, so the mode must still be 0.
        host.gamerule("requireAdvancementsForAbilities", "true");
        host.key("ability4");
        assertTrue(said("Ability 4 is locked!"));
        assertEquals(0, data(lava).getLavadonMode());
        unlockAbilities();
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", lava.position().add(3, 0, 0));
        host.key("ability");
        assertTrue(zombie.getHealth() < 20 && zombie.isOnFire(), "Fire Burst");
        host.key("ability2");
        // The same zombie Fire Burst set alight must be put out, with the chat confirming it.
        assertFalse(zombie.isOnFire(), "Fire Drain");
        assertTrue(said("[FIRE DRAIN] Extinguished"));
        host.key("ability3");
        assertTrue(said("[FIRE DETONATE]"));
        assertTrue(data(lava).getAbility3Cooldown() > lava.level().getGameTime());

        host.key("ability4");
        host.key("ability4");
        // Two presses from mode 0 reach mode 2, shown on the HUD as Summons.
        assertEquals(2, data(lava).getLavadonMode());
        assertTrue(host.hud().contains("Current: Summons"));
        host.tick(80);
        host.key("ability");
        // In Summons mode the first key puts six summoned wither skeletons within 8 blocks.
        assertEquals(6, lava.level().getEntitiesOfClass(SummonedWitherSkeleton.class, lava.getBoundingBox().inflate(8)).size());
        // Sneak is held across a tick before the press; this press takes the mode from 2 down to
        // 1.
        host.hold("sneak");
        host.tick(1);
        host.key("ability4");
        host.release("sneak");
        assertEquals(1, data(lava).getLavadonMode());
    }

    @Test
    void enchantmentShopSellsBooks() {
        ServerPlayer lava = joinAs("Smith", PlayerClass.LAVADON);
        host.key("inventory");
        host.click("Enchant Shop");
        host.click("Sky Strider");
        // With no levels the click must buy nothing.
        assertEquals(0, books(lava), "no levels");
        lava.giveExperienceLevels(10);
        // A tick passes so the ten new levels are in place before buying.
        host.tick(1);
        host.click("Sky Strider");
        assertTrue(said("Purchased Sky Strider I! (3 books remaining today)"));
        assertEquals(8, lava.experienceLevel);
        assertEquals(1, books(lava));
        assertTrue(host.screen().contains("Remaining today: 3/4"));
        // Four clicks with three purchases left: levels fall from 8 to 2 and the fourth click buys
        // nothing.
        for (int i = 0; i < 4; i++) {
            host.click("Body Strength");
        }
        assertEquals(2, lava.experienceLevel, "four books a day");
    }
}
