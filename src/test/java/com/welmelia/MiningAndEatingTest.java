/*
 * Uses the attack and use keys on Rabbit players. Mining looks straight down at a block and holds
 * attack; the 3x3 square at that height must lose every block but one differing ore, with stone
 * outside the square left in place. Eating holds use on carrots while hungry and expects
 * Regeneration IV.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The attack and use keys: Rabbit 3x3 mining (BreakEvent) and Rabbit carrots (LivingEntityUseItemEvent). */
class MiningAndEatingTest extends HostTest {
    @Test
    void rabbitMinesThreeByThreeOfTheSameBlock() {
        ServerPlayer p = joinAs("Digger", PlayerClass.RABBIT);
        ServerLevel level = p.serverLevel();
        // Iron ore at one corner of the square under the player; it differs from the mined block,
        // so it must be spared.
        level.setBlockAndUpdate(new BlockPos(1, 63, 1), Blocks.IRON_ORE.defaultBlockState());
        host.tp(0.5, 64, 0.5, null);
        host.tick(5);
        // Pitch 90 looks straight down at the block under the player at 0, 63, 0.
        host.look(0, 90);
        host.hold("attack");
        host.tick(40);
        host.release("attack");
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Only the corner at x 1, z 1 holds ore and must stay; the other eight must be
                // air.
                boolean ore = x == 1 && z == 1;
                assertEquals(ore, !level.getBlockState(new BlockPos(x, 63, z)).isAir(), x + " 63 " + z);
            }
        }
        // One block past the square's edge the stone must remain.
        assertTrue(level.getBlockState(new BlockPos(2, 63, 0)).is(Blocks.STONE));
    }

    @Test
    void rabbitEatingACarrotGetsRegeneration() {
        ServerPlayer p = joinAs("Muncher", PlayerClass.RABBIT);
        host.tp(20.5, 64, 0.5, null);
        host.give("carrot", 2);
        // Food at 10 of 20 lets the player eat; 40 ticks of holding use cover one carrot's 32-tick
        // eat time.
        p.getFoodData().setFoodLevel(10);
        host.hold("use");
        host.tick(40);
        host.release("use");
        MobEffectInstance regen = p.getEffect(MobEffects.REGENERATION);
        assertNotNull(regen);
        // Amplifier 3 is Regeneration IV.
        assertEquals(3, regen.getAmplifier());
    }
}
