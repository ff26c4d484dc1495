/*
 * Checks the bone-block statue that summons the Death Elemental, whom it targets, the heal it gets
 * when a mob dies nearby, and what it drops. Builds statues and spawns mobs at fixed block
 * positions so distances can be worked out.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.entity.DeathElementalEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The statue summons the Death Elemental; its targets, its heal when things die near it, its drops. */
class DeathElementalTest extends HostTest {
    /**
     * Lists only living Death Elementals, so discarded or dead ones do not count.
     */
    private static List<DeathElementalEntity> elementals(ServerLevel level) {
        return level.allEntities().stream().filter(e -> e instanceof DeathElementalEntity && e.isAlive())
                .map(e -> (DeathElementalEntity) e).toList();
    }

    @Test
    void statueSummonsTheDeathElemental() {
        ServerPlayer sam = joinAs("Sam", PlayerClass.HUMAN);
        host.tp(0, 64, -40, null);
        host.setblock(10, 64, 0, "minecraft:bone_block");
        host.setblock(10, 65, 0, "minecraft:bone_block");
        host.setblock(9, 65, 0, "minecraft:bone_block");
        host.setblock(10, 66, 0, "minecraft:wither_skeleton_skull");
        // This statue has a base, a middle block, only the arm at x 9 and a skull, and nothing is
        // summoned.
        assertEquals(0, elementals(sam.serverLevel()).size(), "one arm is missing");

        host.setblock(20, 64, 0, "minecraft:bone_block");
        host.setblock(20, 65, 0, "minecraft:bone_block");
        host.setblock(20, 65, 1, "minecraft:bone_block");
        host.setblock(20, 65, -1, "minecraft:bone_block");
        // With arms on both sides along z, placing the skull last completes the statue.
        host.setblock(20, 66, 0, "minecraft:wither_skeleton_skull");
        List<DeathElementalEntity> summoned = elementals(sam.serverLevel());
        assertEquals(1, summoned.size());
        // The elemental stands at the centre of the middle block, 20.5, 65, 0.5.
        assertEquals(new Vec3(20.5, 65, 0.5), summoned.get(0).position());
        for (BlockPos pos : new BlockPos[] {new BlockPos(20, 64, 0), new BlockPos(20, 65, 1), new BlockPos(20, 66, 0)}) {
            assertTrue(sam.serverLevel().getBlockState(pos).isAir());
        }
        // The statue's blocks are cleared, while the incomplete statue at x 9 keeps its bone
        // block.
        assertTrue(sam.serverLevel().getBlockState(new BlockPos(9, 65, 0)).is(Blocks.BONE_BLOCK));
        summoned.forEach(Entity::discard);
    }

    @Test
    void fightHealAndDrops() {
        host.server().overworld().setDayTime(14000);
        ServerPlayer lich = joinAs("Lou", PlayerClass.LICH_ZEN);
        host.tp(100, 64, 0, null);
        DeathElementalEntity boss = (DeathElementalEntity) host.spawn("welmelia:death_elemental", new Vec3(100, 64, 6));
        host.tick(40);
        // After 40 ticks the elemental has no target while only a Lich Zen is near.
        assertNull(boss.getTarget(), "a Lich Zen is no target");

        ServerPlayer hal = joinAs("Hal", PlayerClass.HUMAN);
        host.tp(100, 64, 0, null);
        host.tick(40);
        // Hal either becomes the target or has already died in those 40 ticks, so both outcomes
        // pass.
        assertTrue(boss.getTarget() == hal || said("Hal died and respawned"));
        host.as("Hal");
        host.tp(500, 64, 500, null);
        // Hal is fetched again since a death would have replaced the ServerPlayer.
        hal = host.player("Hal");

        // The 100 damage brings the boss below full health, so a heal can show.
        boss.hurt(hal.damageSources().playerAttack(hal), 100);
        float health = boss.getHealth();
        Entity near = host.spawn("zombie", new Vec3(100, 64, 30));
        near.kill();
        // The zombie dies 24 blocks away (z 30 against z 6) and heals the boss by 3.
        assertEquals(health + 3, boss.getHealth(), 0.01);
        Entity far = host.spawn("zombie", new Vec3(100, 64, 60));
        far.kill();
        // At z 60 the zombie is 54 blocks away and gives no heal.
        assertEquals(health + 3, boss.getHealth(), 0.01, "too far to heal it");

        boss.hurt(hal.damageSources().playerAttack(hal), 5000);
        List<ItemEntity> drops = boss.level().getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox().inflate(2));
        assertEquals(1, drops.size());
        assertSame(Items.NETHERITE_INGOT, drops.get(0).getItem().getItem());
        int count = drops.get(0).getItem().getCount();
        assertTrue(count >= 2 && count <= 4);
        // An overkill hit leaves one netherite stack of 2 to 4 within 2 blocks and gives Hal at
        // least 9038 experience.
        assertTrue(hal.totalExperience >= 9038);
    }
}
