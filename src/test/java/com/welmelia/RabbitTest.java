/*
 * Tests the Rabbit class through its keys and inventory screens. Kick, Superiority, Earthquake and
 * Set Home are pressed in turn, and each result is checked against health, effects, blocks and
 * cooldowns counted from the press time. The screen test walks the Teleport menu for home,
 * coordinates, respawn and a different dimension, then the texture and mining buttons. Other tests
 * cover the advancement lock, stun, the block-destruction gamerule, and the client hitbox after
 * the class is changed.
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
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Rabbit: Kick, Superiority with Lucky Rush, Earthquake, Set Home; teleport screen, variants, mining button. */
class RabbitTest extends HostTest {
    private static LivingEntity spawn(String type, double x, double z) {
        return (LivingEntity) host.spawn(type, new Vec3(x, 64, z));
    }

    @Test
    void abilitiesFromKeys() {
        unlockAbilities();
        ServerPlayer p = joinAs("Bunny", PlayerClass.RABBIT);
        host.look(90, 0);
        long t = p.level().getGameTime();
        // Sets home at the current x and starts a 100-tick cooldown.
        host.key("ability4");
        assertTrue(data(p).hasRabbitHome());
        assertEquals(p.getX(), data(p).getRabbitHomeX());
        assertEquals(t + 100, data(p).getAbility4Cooldown());

        // Facing −x, the zombie 2 blocks ahead must be pushed past x −6 within 8 ticks.
        LivingEntity kicked = spawn("zombie", -2, 0.5);
        t = p.level().getGameTime();
        host.key("ability");
        host.tick(8);
        assertTrue(kicked.getX() < -6);
        // Lucky Rush may be active, in which case the kick costs 100 ticks instead of 200. It is
        // cleared so the later cooldowns use normal values.
        assertEquals(data(p).isCarrotRushActive() ? 100 : 200, data(p).getAbilityCooldown() - t);
        data(p).setCarrotRushActive(false);
        kicked.discard();

        LivingEntity shaken = spawn("zombie", 10.5, 0.5);
        BlockPos center = p.blockPosition();
        t = p.level().getGameTime();
        host.key("ability3");
        // The zombie 10 blocks away drops to about 14 health and gets nausea; Earthquake's
        // cooldown is 800 ticks.
        assertEquals(14, shaken.getHealth(), 0.2);
        assertTrue(shaken.hasEffect(MobEffects.CONFUSION));
        shaken.discard();
        assertEquals(t + 800, data(p).getAbility3Cooldown());
        host.tick(20);
        // The quake digs downward over time: after 20 ticks only one block is gone under the
        // centre. After 80 more, depth 5 is air 20 blocks out, while depth 6 under the centre
        // stays solid.
        assertTrue(p.level().getBlockState(center.below()).isAir());
        assertFalse(p.level().getBlockState(center.below(2)).isAir());
        host.tick(80);
        assertTrue(p.level().getBlockState(center.below(5).offset(20, 0, 0)).isAir());
        assertFalse(p.level().getBlockState(center.below(6)).isAir());

        LivingEntity equal = (LivingEntity) host.spawn("villager", p.position().add(-10, 0, 0));
        t = p.level().getGameTime();
        host.key("ability2");
        // Superiority with a villager 10 blocks away grants 20 absorption and a 600-tick cooldown.
        assertEquals(20, p.getAbsorptionAmount(), 0.01);
        assertEquals(t + 600, data(p).getAbility2Cooldown());

        // 30 damage against 20 absorption plus 20 health leaves 10 health. The ability is pressed
        // again at this low health, and Lucky Rush must now be active with Strength II.
        host.hurt(30, null, null);
        data(p).setAbility2Cooldown(0);
        host.key("ability2");
        assertTrue(data(p).isCarrotRushActive());
        assertEquals(1, p.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        data(p).setAbility3Cooldown(0);
        t = p.level().getGameTime();
        host.key("ability3");
        // With Lucky Rush active, the Earthquake cooldown is 400 instead of 800.
        assertEquals(t + 400, data(p).getAbility3Cooldown());
        equal.discard();
    }

    @Test
    void teleportScreenVariantsAndMining() {
        ServerPlayer p = joinAs("Hopper", PlayerClass.RABBIT);
        host.tp(300.5, 64, 0.5, null);
        host.key("inventory");
        host.click("Teleport");
        host.click("Teleport to Home");
        // With no home set yet, the menu refuses and the chat message names ability 4.
        assertTrue(host.drainOutput().contains("[chat] No home point set! Use Ability 4 (V key) to set a home point first."));

        unlockAbilities();
        host.key("ability4");
        host.tp(320.5, 64, 0.5, null);
        host.key("inventory");
        host.click("Teleport");
        host.click("Teleport to Home");
        assertEquals(new Vec3(300.5, 64, 0.5), p.position());

        host.key("inventory");
        host.click("Teleport");
        host.click("X");
        for (int i = 0; i < 4; i++) {
            // Key code 259 is backspace in GLFW; four presses clear the X field before typing.
            host.client().pressKeyCode(259);
        }
        host.type("-37");
        host.click("Teleport to Coordinates");
        // Typing −37 lands on the block centre, x −36.5.
        assertEquals(new Vec3(-36.5, 64, 0.5), p.position());

        host.key("inventory");
        host.click("Teleport");
        host.click("Teleport to Respawn");
        BlockPos spawn = p.serverLevel().getSharedSpawnPos();
        assertEquals(spawn.getX() + 0.5, p.getX());

        host.tp(0.5, 64, 0.5, "nether");
        host.key("inventory");
        host.click("Teleport");
        host.drainOutput();
        host.click("Teleport to Home");
        // A home in the overworld cannot be reached from the nether.
        assertTrue(host.drainOutput().contains("[chat] Your home is in a different dimension! Can only teleport within the same dimension."));

        host.key("inventory");
        host.click("Texture");
        host.click("Gold");
        // The Gold texture is stored as variant 4.
        assertEquals(4, data(p).getRabbitVariant());
        host.key("inventory");
        host.click("Mine: 3x3");
        host.esc();
        // Clicking the mining button turns 3×3 mining off.
        assertFalse(data(p).isRabbitMiningEnabled());
    }

    @Test
    void lockedStunnedAndKeptGround() {
        host.gamerule("requireAdvancementsForAbilities", "true");
        ServerPlayer p = joinAs("Shy", PlayerClass.RABBIT);
        host.tp(600.5, 64, 0.5, null);
        LivingEntity near = spawn("villager", 605, 0.5);
        host.drainOutput();
        host.key("ability3");
        assertTrue(host.drainOutput().contains("[chat] Ability 3 is locked! Complete 'Diamonds!' advancement to unlock."));
        unlockAbilities();
        data(p).setStunned(true);
        data(p).setStunEndTime(p.level().getGameTime() + 100);
        host.key("ability3");
        assertEquals(20, near.getHealth());
        assertEquals(0, data(p).getAbility3Cooldown());
        data(p).setStunned(false);
        // With abilityBlockDestruction off, Earthquake still hurts the villager 5 blocks away but
        // leaves the ground under the start point.
        host.gamerule("abilityBlockDestruction", "false");
        host.key("ability3");
        host.tick(30);
        host.gamerule("abilityBlockDestruction", "true");
        assertTrue(near.getHealth() < 20);
        assertFalse(p.level().getBlockState(new BlockPos(600, 63, 0)).isAir());
    }

    @Test
    void leavingRabbitRestoresTheClientHitbox() {
        joinAs("Hare", PlayerClass.RABBIT);
        // The rabbit player's client hitbox is 1.4 high; after reselecting Human it must be back
        // to 1.8.
        assertEquals(1.4f, host.localPlayer().getBbHeight(), 1e-6);
        host.chat("/reselectclass");
        // Advances 125 ticks before the class screen is used.
        host.tick(125);
        host.click("Human");
        host.click("Confirm");
        assertEquals(1.8f, host.localPlayer().getBbHeight(), 1e-6);
    }
}
