/*
 * Scripts a World Eater player through ability keys and the inventory toggle buttons, checking mob
 * health, blocks, attributes, chat and screen text. Both tests set enableWorldEater before
 * joining, and abilitiesFromKeys flips the block-destruction and cooldown gamerules between
 * Exchange presses, so its steps must stay in order.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** World Eater: Consume, Exchange (abilityBlockDestruction), Roar, War Mode, the mining/eating/smelt buttons. */
class WorldEaterTest extends HostTest {
    @Test
    void abilitiesFromKeys() {
        host.gamerule("enableWorldEater", "true");
        ServerPlayer we = joinAs("Gorge", PlayerClass.WORLD_EATER);
        host.gamerule("requireAdvancementsForAbilities", "true");
        host.key("ability2");
        assertTrue(said("Ability 2 is locked! Complete 'Ice Bucket Challenge'"));
        unlockAbilities();
        host.look(0, 0);
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", we.position().add(0, 0, 12));
        host.key("ability");
        host.tick(25);
        // The zombie started 12 blocks ahead; after Consume and 25 ticks it must be within 7
        // blocks and hurt.
        assertTrue(zombie.getZ() < we.getZ() + 7 && zombie.getHealth() < 20, "Consume");
        host.key("ability3");
        assertTrue(zombie.hasEffect(MobEffects.CONFUSION), "Roar");

        BlockPos floor = we.blockPosition().below();
        // With block destruction off and a 0% cooldown, Exchange still hits the zombie, taking it
        // from 20 down to 5, but consumes no blocks, and it can fire again at once.
        host.gamerule("abilityBlockDestruction", "false");
        host.gamerule("abilityCooldownPercent", "0");
        LivingEntity target = (LivingEntity) host.spawn("zombie", we.position().add(5, 0, 0));
        host.key("ability2");
        assertEquals(5, target.getHealth(), 0.5);
        assertFalse(we.level().getBlockState(floor).isAir());
        assertTrue(said("Consumed 0 blocks"));
        host.gamerule("abilityBlockDestruction", "true");
        host.gamerule("abilityCooldownPercent", "100");
        // Taking 10 damage first makes the healing visible: returning to full health means at
        // least 10 blocks were eaten at 1 HP each.
        host.hurt(10, null, null);
        host.key("ability2");
        assertTrue(we.level().getBlockState(floor).isAir());
        assertEquals(we.getMaxHealth(), we.getHealth(), 0.01, "1 HP per block");
        assertTrue(said("[EXCHANGE]"));
        // The 100% cooldown set above makes this second press fail.
        host.key("ability2");
        assertFalse(said("[EXCHANGE]"), "on cooldown");

        double armor = we.getAttributeValue(Attributes.ARMOR);
        host.key("ability4");
        assertTrue(data(we).isWorldEaterWarModeActive());
        // War Mode adds 30 armour and drops block break speed to 0.
        assertEquals(armor + 30, we.getAttributeValue(Attributes.ARMOR), 0.01);
        assertEquals(0, we.getAttributeValue(Attributes.BLOCK_BREAK_SPEED), 0.01);
        assertTrue(host.hud().contains("V - War Mode"));
    }

    @Test
    void inventoryButtonsToggleModes() {
        host.gamerule("enableWorldEater", "true");
        ServerPlayer we = joinAs("Glutton", PlayerClass.WORLD_EATER);
        host.key("inventory");
        // Each button shows its current setting and a click moves to the next one, so the data and
        // the labels change together.
        host.click("Mine: 9x9");
        host.click("Eat: Both ON");
        host.click("Smelt: ON");
        assertEquals(5, data(we).getWorldEaterMiningMode());
        assertEquals(1, data(we).getWorldEaterEatingMode());
        assertFalse(data(we).isWorldEaterAutoSmeltEnabled());
        String screen = host.screen();
        assertTrue(screen.contains("[Mine: 5x5]") && screen.contains("[Eat: Right-click]") && screen.contains("[Smelt: OFF]"));
    }
}
