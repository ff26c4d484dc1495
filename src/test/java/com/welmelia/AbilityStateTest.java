/*
 * Drives a hosted server and client through HostTest's shared host to check timed class state and
 * ability side effects. host.as picks which player the client acts as, so key presses and clicks
 * go to that player. Server state is read with data() on the ServerPlayer, and client copies
 * through host.localPlayer(). Each test teleports its players to its own x area (0, 50, 100, -100)
 * before spawning anything.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** ClassAbilityHandler's timed state and calls: stun end, Lucky Rush cooldowns, ability kill credit, class hitbox. */
class AbilityStateTest extends HostTest {
    @Test
    void contractStunEnds() {
        unlockAbilities();
        joinAs("Lich", PlayerClass.LICH_ZEN);
        host.tp(0.5, 64, 0.5, null);
        host.look(0, 0);
        ServerPlayer alex = joinAs("Alex", PlayerClass.HUMAN);
        host.tp(0.5, 64, 6.5, null);
        // Alex is offered the contract from Lich's ability3, so the client must act as Lich for
        // the key and then as Alex to accept it.
        host.as("Lich");
        host.key("ability3");
        host.as("Alex");
        host.click("Buff 1");
        host.as("Lich");
        host.key("inventory");
        host.click("Contracts");
        // The "☠" button in Lich's Contracts screen stuns the contractor; the chat line gives the
        // length as 15 seconds, which is 300 ticks at 20 ticks per second.
        host.click("☠");
        assertTrue(said("Stunned Alex for 15 seconds"));
        host.as("Alex");
        // Checks the client's attachment as well, so the stun must already have been synced to
        // Alex's client.
        assertTrue(host.localPlayer().getData(ModAttachmentTypes.PLAYER_CLASS).isStunned());
        // 290 ticks is still short of the 300-tick stun; the 12 ticks below bring it to 302, past
        // the end, so both the server and the synced client flag must clear.
        host.tick(290);
        assertTrue(data(alex).isStunned());
        host.tick(12);
        assertFalse(data(alex).isStunned());
        assertFalse(host.localPlayer().getData(ModAttachmentTypes.PLAYER_CLASS).isStunned());
        assertTrue(said("You are no longer stunned."));
    }

    @Test
    void contractRules() {
        unlockAbilities();
        ServerPlayer lich = joinAs("Morti", PlayerClass.LICH_ZEN);
        data(lich).setSoulCount(75);
        host.tp(50.5, 64, 0.5, null);
        host.look(0, 0);
        ServerPlayer bea = joinAs("Bea", PlayerClass.HUMAN);
        host.tp(50.5, 64, 6.5, null);
        // A player_attack hit from the Lich puts the two in combat, which blocks the contract
        // offer until the wait below has passed.
        assertTrue(host.hurt(2, "player_attack", lich.getId()));
        host.as("Morti");
        host.key("ability3");
        assertTrue(said("You must wait 20 seconds after combat with Bea!"));
        // 400 ticks is the 20 seconds the refusal names, so the second ability3 press is accepted.
        host.tick(400);
        host.key("ability3");
        assertTrue(said("Contract offer sent to Bea!"));
        host.as("Bea");
        host.click("Buff 2");
        assertTrue(data(bea).hasContract());
        // hurt returns false when the damage is refused, so an accepted contract makes drowning do
        // nothing.
        assertFalse(host.hurt(2, "drown", null), "undead by contract: no drowning");
        host.tick(20);
        assertTrue(bea.getRemainingFireTicks() > 0, "undead by contract: burns in sunlight");
        host.as("Morti");
        // Attack damage from Bea to her Lich is refused while the contract holds.
        assertFalse(host.hurt(2, "player_attack", bea.getId()), "a contractor cannot harm their Lich");
    }

    @Test
    void luckyRushHalvesRabbitCooldowns() {
        unlockAbilities();
        ServerPlayer rabbit = joinAs("Bunny", PlayerClass.RABBIT);
        host.tp(100.5, 64, 0.5, null);
        host.look(0, 0);
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", new Vec3(100.5, 64, 10.5));
        host.hurt(5, null, null);
        long t = rabbit.level().getGameTime();
        host.key("ability2");
        zombie.discard();
        assertTrue(data(rabbit).isCarrotRushActive());
        // Lucky Rush sets its own ability2 cooldown to 3000 ticks from the press.
        assertEquals(t + 3000, data(rabbit).getAbility2Cooldown());
        assertTrue(host.hud().contains("Lucky Rush"));
        t = rabbit.level().getGameTime();
        host.key("ability");
        // While the rush is active, ability costs 100 ticks; the same press after it ends costs
        // 200, which shows the halving.
        assertEquals(t + 100, data(rabbit).getAbilityCooldown());
        host.hurt(100, null, null);
        // A 100-point hit leaves exactly 1 health, the totem save the message names.
        assertEquals(1, rabbit.getHealth(), "totem save");

        host.tick(1800);
        assertFalse(data(rabbit).isCarrotRushActive());
        assertFalse(host.hud().contains("Lucky Rush"));
        t = rabbit.level().getGameTime();
        host.key("ability");
        assertEquals(t + 200, data(rabbit).getAbilityCooldown());
    }

    @Test
    void abilityKillIsCreditedToThePlayer() {
        unlockAbilities();
        host.gamerule("abilityBlockDestruction", "false");
        host.join("Lord");
        host.op("Lord");
        host.as("Lord");
        // The packet is sent straight from the client instead of through the screen; the op above
        // lets the server accept this class, and the tick lets it apply.
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.LORD_OF_THE_BURNING_SKIES.getId()));
        host.tick(1);
        ServerPlayer lord = host.player("Lord");
        host.tp(-100.5, 64, 0.5, null);
        host.look(0, 0);
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", new Vec3(-100.5, 64, 12.5));
        host.key("ability3");
        assertTrue(zombie.isDeadOrDying());
        // The ability kill must name the Lord's ServerPlayer itself as the zombie's kill credit.
        assertSame(lord, zombie.getKillCredit());
    }

    @Test
    void classHitbox() {
        ServerPlayer rabbit = joinAs("Hopper", PlayerClass.RABBIT);
        // The local client sees the 1.4 height at once; the server copy is checked after 20 ticks,
        // together with the 1.0 width.
        assertEquals(1.4f, host.localPlayer().getBbHeight(), 1e-6);
        host.tick(20);
        assertEquals(1.4f, rabbit.getBbHeight(), 1e-6);
        assertEquals(1.0f, rabbit.getBbWidth(), 1e-6);
    }
}
