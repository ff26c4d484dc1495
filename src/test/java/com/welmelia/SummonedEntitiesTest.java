/*
 * Tests the entities Lavadon's abilities spawn, counting them in a 60-block box around the player.
 * Ability4 is pressed before each pair of ability2 and ability3, and the pairs give different
 * results: fire rain and a meteor in one, blazes and ghasts in the other. Tick counts check when
 * each entity explodes or leaves, and the block-destruction gamerule controls whether the meteor
 * leaves a crater and fire.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.entity.FireRainFireball;
import com.welmelia.entity.MeteorProjectile;
import com.welmelia.entity.SummonedBlaze;
import com.welmelia.entity.SummonedGhast;

import java.util.List;

import net.minecraft.core.BlockPos;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The mod's other entities as Lavadon's abilities spawn them (its wither skeletons are in LavadonTest). */
class SummonedEntitiesTest extends HostTest {
    /**
     * Inflates the player's box by 60 in every direction, enough to hold the meteor's target 50
     * blocks away.
     */
    private static <T extends Entity> List<T> all(ServerPlayer near, Class<T> type) {
        return near.level().getEntitiesOfClass(type, near.getBoundingBox().inflate(60));
    }

    @Test
    void fireRainMeteorBlazesAndGhasts() {
        unlockAbilities();
        // With the cooldown percentage at 0, the keys are pressed again below without waiting.
        host.gamerule("abilityCooldownPercent", "0");
        ServerPlayer ash = joinAs("Ash", PlayerClass.LAVADON);
        host.key("ability4");
        host.look(0, 18);
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", new Vec3(0.5, 64, 5.5));
        host.key("ability2");
        // One press makes 9 fireballs, and within 20 ticks every one has landed and exploded.
        assertEquals(9, all(ash, FireRainFireball.class).size());
        host.tick(20);
        assertTrue(all(ash, FireRainFireball.class).isEmpty(), "each fireball explodes where it lands");
        zombie.discard();

        zombie = (LivingEntity) host.spawn("zombie", new Vec3(0.5, 64, 50.5));
        // Pitches down by atan(eye height above 64 / 50): with the eye at about 65.62, that is
        // atan(1.62 / 50), roughly 1.9°. This aims at the ground 50 blocks along +z.
        host.look(0, (float) Math.toDegrees(Math.atan((ash.getEyeY() - 64) / 50)));
        host.key("ability3");
        MeteorProjectile meteor = all(ash, MeteorProjectile.class).get(0);
        double hover = meteor.getY();
        host.tick(58);
        // The height is unchanged after 58 ticks, about three seconds; 60 ticks later the meteor
        // is gone, the zombie is dead and a crater remains.
        assertEquals(hover, meteor.getY(), 0.01, "it hovers for three seconds");
        host.tick(60);
        assertTrue(meteor.isRemoved());
        assertFalse(zombie.isAlive());
        assertTrue(ash.level().getBlockState(new BlockPos(0, 63, 50)).isAir(), "a crater");

        host.gamerule("abilityBlockDestruction", "false");
        host.setblock(0, 64, -50, "snow");
        // Same aim toward −z, the side with the snow layer.
        host.look(180, (float) Math.toDegrees(Math.atan((ash.getEyeY() - 64) / 50)));
        host.key("ability3");
        meteor = all(ash, MeteorProjectile.class).get(0);
        host.tick(118);
        assertTrue(meteor.isRemoved());
        assertTrue(ash.level().getBlockState(new BlockPos(0, 64, -50)).is(Blocks.SNOW), "with abilityBlockDestruction off not even snow goes");
        for (int x = -4; x <= 4; x++) {
            for (int z = -54; z <= -46; z++) {
                assertFalse(ash.level().getBlockState(new BlockPos(x, 64, z)).is(Blocks.FIRE), "nor is fire set");
            }
        }
        host.gamerule("abilityBlockDestruction", "true");

        host.look(0, 0);
        host.key("ability4");
        host.key("ability2");
        // Four blazes, each recording Ash's UUID as its summoner, followed by two ghasts.
        List<SummonedBlaze> blazes = all(ash, SummonedBlaze.class);
        assertEquals(4, blazes.size());
        blazes.forEach(b -> assertEquals(ash.getUUID(), b.getSummonerUUID()));
        host.key("ability3");
        assertEquals(2, all(ash, SummonedGhast.class).size());
        LivingEntity husk = (LivingEntity) host.spawn("zombie", new Vec3(4.5, 64, 0.5));
        host.tick(200);
        assertFalse(husk.isAlive(), "the summons fight monsters");
        blazes.forEach(b -> assertTrue(b.getTarget() != ash, "but not their summoner"));
        // 200 + 400 = 600 ticks is 30 s, when the blazes go and the ghasts remain; 100 more ticks
        // (35 s) and the ghasts are gone.
        host.tick(400);
        assertTrue(all(ash, SummonedBlaze.class).isEmpty(), "blazes go after 30 s");
        assertEquals(2, all(ash, SummonedGhast.class).size());
        host.tick(100);
        assertTrue(all(ash, SummonedGhast.class).isEmpty(), "ghasts after 35 s");
    }
}
