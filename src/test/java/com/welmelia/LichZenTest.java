/*
 * Drives Lich Zen players: skeleton and phantom summons whose numbers follow the soul count, a
 * contract offer aimed at another player, Pact Amplify, the walk toggle and the Self Contact
 * screen. Summons are found by a tag holding their owner's UUID, which also lets the last test
 * follow them across the owner's death and respawn and check they leave the new player object
 * alone.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.gui.ContractOfferScreen;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncSoulCountPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Skeleton;

import org.junit.jupiter.api.Test;

/** Lich Zen: summons scaled by souls, contract offer, Pact Amplify, the walk button, the Self Contact screen. */
class LichZenTest extends HostTest {
    /**
     * Counts mobs of the type within 30 blocks tagged with this owner's UUID, so other players'
     * summons are left out.
     */
    private static long summons(ServerPlayer owner, Class<? extends Mob> type) {
        return owner.level().getEntitiesOfClass(type, owner.getBoundingBox().inflate(30),
                e -> e.getTags().contains("LichZenOwner:" + owner.getUUID())).size();
    }

    @Test
    void abilitiesFromKeys() {
        ServerPlayer lich = joinAs("Lich", PlayerClass.LICH_ZEN);
        host.gamerule("requireAdvancementsForAbilities", "true");
        host.key("ability");
        assertTrue(said("Ability 1 is locked! Complete 'Acquire Hardware'"));
        assertEquals(0, summons(lich, Skeleton.class));
        unlockAbilities();
        // With 50 souls the first key gives 4 skeletons; players with no souls get 2 in the other
        // tests.
        data(lich).setSoulCount(50);
        host.key("ability");
        assertEquals(4, summons(lich, Skeleton.class));
        // Cooldown more than 390 ticks ahead, so the next press is still inside it.
        assertTrue(data(lich).getAbilityCooldown() > lich.level().getGameTime() + 390);
        host.key("ability");
        assertEquals(4, summons(lich, Skeleton.class), "on cooldown");
        host.key("ability2");
        // With the same 50 souls the second key gives 10 phantoms.
        assertEquals(10, summons(lich, Phantom.class));
        assertTrue(host.hud().contains("Z - Skeletons"));

        host.key("ability3");
        assertTrue(said("No player in crosshair!"));
        // A failed offer with nobody in the crosshair sets no cooldown, so the key can be tried
        // again right away.
        assertEquals(0, data(lich).getAbility3Cooldown());
        host.join("Alex");
        host.player("Alex").teleportTo(lich.getX(), lich.getY(), lich.getZ() + 6);
        // The other player stands six blocks along positive Z, which yaw 0 faces.
        host.look(0, 0);
        host.key("ability3");
        assertTrue(said("Contract offer sent to Alex"));
        host.as("Alex");
        // The offer is checked on the other player's client, by acting as that player and reading
        // its open screen.
        assertInstanceOf(ContractOfferScreen.class, host.currentScreen());
        host.as("Lich");
        // With no contracted players the ability says so, yet still gives the caster Strength II
        // (amplifier 1) and a cooldown of over 5900 ticks.
        host.key("ability4");
        assertTrue(said("No contracted players found"));
        assertEquals(1, lich.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(data(lich).getAbility4Cooldown() > lich.level().getGameTime() + 5900);
    }

    @Test
    void selfContactScreenTogglesContacts() {
        unlockAbilities();
        ServerPlayer zen = joinAs("Zen", PlayerClass.LICH_ZEN);
        data(zen).setSoulCount(30);
        // The count is set on the server data and sent to the player's client as well, so both
        // sides hold 30.
        ModNetworking.sendToPlayer(new SyncSoulCountPacket(30), zen);
        host.key("inventory");
        host.click("Walk: ON");
        assertFalse(data(zen).isWaterLavaWalkEnabled());
        host.click("Self Contact");
        // The first OFF click turns on Self Contact I, the next one Self Contact II, after which
        // the souls are 0.
        host.click("OFF");
        assertTrue(data(zen).isLichZenSelfContactActive(1));
        host.click("OFF");
        assertTrue(data(zen).isLichZenSelfContactActive(2));
        assertEquals(0, data(zen).getSoulCount());
        host.click("Back");
        assertTrue(host.screen().contains("[Contracts: SC1] (inactive)"));
        host.esc();
        host.key("ability3");
        assertTrue(said("Self Contact I: Ability 3 is disabled!"));
        // With 0 souls the first key gives two skeletons, each with Strength IV (amplifier 3).
        host.key("ability");
        assertEquals(2, summons(zen, Skeleton.class));
        zen.level().getEntitiesOfClass(Skeleton.class, zen.getBoundingBox().inflate(5),
                e -> e.getTags().contains("LichZenOwner:" + zen.getUUID()))
                .forEach(s -> assertEquals(3, s.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier()));
        host.key("inventory");
        host.click("Self Contact");
        host.click("ON");
        assertFalse(data(zen).isLichZenSelfContactActive(1));
    }

    @Test
    void summonsSpareTheirRespawnedOwner() {
        unlockAbilities();
        ServerPlayer zed = joinAs("Zed", PlayerClass.LICH_ZEN);
        // Moved to x 300 so the summons gathered are only this player's.
        host.tp(300, 64, 0, null);
        host.key("ability");
        host.hurt(1000, null, null); // the Undead Revival takes the first death
        // The second hurt, with the generic_kill damage type, is what kills the player.
        host.hurt(1000, "generic_kill", null);
        host.tick(125);
        host.click("Human");
        // After 125 ticks the class screen is answered with Human and Confirm; the player object
        // then returned is a new one.
        host.click("Confirm");
        ServerPlayer owner = host.player("Zed");
        assertNotSame(zed, owner);
        host.tp(300, 64, 0, null);
        // Matched by the new object's UUID, so the owner tag still names the player after respawn.
        List<Skeleton> skeletons = owner.level().getEntitiesOfClass(Skeleton.class, owner.getBoundingBox().inflate(5),
                e -> e.getTags().contains("LichZenOwner:" + owner.getUUID()));
        assertEquals(2, skeletons.size(), "summons outlive their owner's death");
        // Sixty ticks give the skeletons time to pick targets.
        host.tick(60);
        skeletons.forEach(s -> assertNotSame(owner, s.getTarget(), "the respawned owner is still their owner"));
        assertNull(owner.getLastHurtByMob(), "and is not attacked by them");
        host.look(90, 0);
        // The attack aims along negative X; a summon struck by its owner must not end up targeting
        // itself.
        host.key("attack");
        host.tick(20);
        skeletons.forEach(s -> assertNotSame(s, s.getTarget(), "a summon hit by its owner does not target itself"));
    }
}
