/*
 * Tests each class's passive traits by driving the shared host: they join a player of a class,
 * spawn mobs beside it, press keys, deal damage and advance ticks, then check health, effects or
 * stats. Every test works in its own column, from x 0 up to x 1100 in steps of 100, at z 0.5 and y
 * 64. Mobs, blocks and lightning from one test therefore stay away from the others. The two
 * helpers set this layout: joinAt places the player, and spawn puts a mob a chosen distance along
 * z from that player.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** One passive trait of each class at work (ClassAbilityHandler). */
class PassiveTraitsTest extends HostTest {
    /**
     * Puts the mob at y 64 on the player's x, dz blocks toward +z, which is where a yaw-0 look
     * points. The cast requires a living entity type.
     */
    private static LivingEntity spawn(String type, ServerPlayer near, double dz) {
        return (LivingEntity) host.spawn(type, new Vec3(near.getX(), 64, near.getZ() + dz));
    }

    /**
     * Teleports to the centre of block column x at z 0.5, so block positions like (x, 63, 0) are
     * directly under the player's feet.
     */
    private static ServerPlayer joinAt(String name, PlayerClass playerClass, double x) {
        ServerPlayer p = joinAs(name, playerClass);
        host.tp(x + 0.5, 64, 0.5, null);
        return p;
    }

    @Test
    void explosionMasterUnhurtByACreeper() {
        ServerPlayer human = joinAt("Bob", PlayerClass.HUMAN, 0);
        ServerPlayer master = joinAt("Boom", PlayerClass.EXPLOSION_MASTER, 2);
        LivingEntity creeper = spawn("creeper", master, 3);
        // Runs at most 300 ticks and stops as soon as the creeper is removed by its explosion.
        for (int i = 0; i < 300 && !creeper.isRemoved(); i++) {
            host.tick(1);
        }
        // The human stands two blocks from the master and inside the blast, which proves the
        // explosion did damage; only the master stays at full health.
        assertTrue(human.getHealth() < 20);
        assertEquals(20, master.getHealth());
    }

    @Test
    void portalDemonEmergencyEscape() {
        ServerPlayer demon = joinAt("Demon", PlayerClass.PORTAL_DEMON, 100);
        // Taking 17 of 20 health leaves 3. The test then expects an escape message and a jump of
        // more than 20 blocks from the starting block centre.
        host.hurt(17, null, null);
        assertTrue(said("EMERGENCY ESCAPE"));
        assertTrue(demon.position().distanceTo(new Vec3(100.5, 64, 0.5)) > 20);
    }

    @Test
    void cyborgMarksWhatItHits() {
        ServerPlayer cyborg = joinAt("Borg", PlayerClass.CYBORG, 200);
        LivingEntity zombie = spawn("zombie", cyborg, 1.5);
        // A pitch of 30 degrees down, facing +z, brings the crosshair onto the zombie 1.5 blocks
        // ahead.
        host.look(0, 30);
        host.key("attack");
        assertTrue(zombie.hasEffect(MobEffects.GLOWING));
        assertTrue(zombie.hasEffect(MobEffects.POISON));
    }

    @Test
    void iceAgeSpeedOnIce() {
        ServerPlayer ice = joinAt("Frost", PlayerClass.ICE_AGE, 300);
        // No speed effect is present before ice is placed under the feet at y 63. Amplifier 3
        // afterwards means Speed IV.
        host.tick(2);
        assertNull(ice.getEffect(MobEffects.MOVEMENT_SPEED));
        host.setblock(300, 63, 0, "minecraft:ice");
        host.tick(2);
        assertEquals(3, ice.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
    }

    @Test
    void rabbitTakesNoFallDamage() {
        ServerPlayer rabbit = joinAt("Hop", PlayerClass.RABBIT, 400);
        // This is a 16-block drop onto the ground; 30 ticks is enough to land, and health must
        // still be 20.
        host.tp(400.5, 80, 0.5, null);
        host.tick(30);
        assertTrue(rabbit.onGround());
        assertEquals(20, rabbit.getHealth());
    }

    @Test
    void krystellStats() {
        ServerPlayer krystell = joinAt("Krys", PlayerClass.KRYSTELL, 500);
        host.tick(1);
        assertEquals(40, krystell.getMaxHealth());
        assertEquals(20, krystell.getArmorValue());
    }

    @Test
    void lichZenGainsASoulPerKill() {
        ServerPlayer lich = joinAt("Lich", PlayerClass.LICH_ZEN, 600);
        LivingEntity zombie = spawn("zombie", lich, 1.5);
        // At 0.5 health a single melee hit is enough to kill, so the soul count is checked after
        // exactly one kill.
        zombie.setHealth(0.5f);
        host.look(0, 30);
        host.key("attack");
        assertTrue(zombie.isDeadOrDying());
        assertEquals(1, data(lich).getSoulCount());
    }

    @Test
    void lavadonHurtByWater() {
        ServerPlayer lavadon = joinAt("Lava", PlayerClass.LAVADON, 700);
        // hurt returns false when lava damage is refused outright. Water placed under the feet
        // then wears health down within 40 ticks.
        assertFalse(host.hurt(4, "lava", null));
        host.setblock(700, 63, 0, "minecraft:water");
        host.tick(40);
        assertTrue(lavadon.getHealth() < 20);
    }

    @Test
    void timeDragonRegeneratesFast() {
        ServerPlayer dragon = joinAt("Chrono", PlayerClass.TIME_DRAGON, 800);
        // 8 damage leaves 12 health; after 40 ticks at least 14 is expected.
        host.hurt(8, null, null);
        float hurt = dragon.getHealth();
        host.tick(40);
        assertTrue(dragon.getHealth() >= hurt + 2);
    }

    @Test
    void voidLordBlindsItsAttacker() {
        ServerPlayer lord = joinAt("Umbra", PlayerClass.VOID_LORD, 900);
        LivingEntity zombie = spawn("zombie", lord, 2);
        // The damage is marked as a mob attack from the zombie's id, so the trait knows whom to
        // blind.
        host.hurt(2, "mob_attack", zombie.getId());
        assertTrue(zombie.hasEffect(MobEffects.BLINDNESS));
        assertTrue(zombie.hasEffect(MobEffects.DARKNESS));
    }

    @Test
    void worldEaterReflectsDamage() {
        // The World Eater class is turned on through a gamerule before joining. The zombie's 20
        // health dropping to 16 means all 4 points are reflected.
        host.gamerule("enableWorldEater", "true");
        ServerPlayer eater = joinAt("Maw", PlayerClass.WORLD_EATER, 1000);
        LivingEntity zombie = spawn("zombie", eater, 2);
        host.hurt(4, "mob_attack", zombie.getId());
        assertEquals(16, zombie.getHealth());
    }

    @Test
    void lordStrikesItsAttacker() {
        host.join("Ignis");
        host.op("Ignis");
        host.as("Ignis");
        // The class is picked by sending the selection packet from the acting client, not through
        // joinAs.
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.LORD_OF_THE_BURNING_SKIES.getId()));
        host.tp(1100.5, 64, 0.5, null);
        ServerPlayer lord = host.player("Ignis");
        LivingEntity zombie = spawn("zombie", lord, 4);
        host.hurt(2, "mob_attack", zombie.getId());
        // Exactly one bolt must land within 2 blocks of the attacker. After 2 more ticks the
        // zombie is hurt, while the lord sits at 20 − 2 = 18, losing only the original hit.
        assertEquals(1, lord.level().getEntitiesOfClass(LightningBolt.class, zombie.getBoundingBox().inflate(2)).size());
        host.tick(2);
        assertTrue(zombie.getHealth() < 20);
        assertEquals(18, lord.getHealth());
    }
}
