/*
 * These tests follow a Lich Zen contract from the offer through acceptance or refusal. They then
 * cover the actions in the contract list and breaking or terminating the contract, including for a
 * contractor who is offline. The Lich presses ability3 facing the target, and the client switches
 * to the target to answer the offer screen. The tests then check the contract data on the server
 * and the chat lines with `said`. One host serves every test, so the setup runs once and each test
 * places its players at its own x.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.gui.ContractOfferScreen;
import com.welmelia.client.gui.ContractedPlayerScreen;
import com.welmelia.client.gui.SecondContractOfferScreen;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ContractResponsePacket;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SecondContractResponsePacket;
import com.welmelia.network.SelectClassPacket;
import com.welmelia.network.SyncContractTeleportCooldownPacket;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lich Zen contracts, from the offer to the contract list's actions and the break. */
class LichZenContractTest extends HostTest {
    @BeforeAll
    static void night() {
        // Abilities are unlocked, cooldowns are scaled to zero so abilities can be repeated at
        // once, and the overworld is set to time 14000, which is night.
        unlockAbilities();
        host.gamerule("abilityCooldownPercent", "0");
        host.server().overworld().setDayTime(14000);
    }

    /** The Lich stands at (x, 64, 0) facing the target five blocks south and presses C; the client then acts as the target. */
    private static void offer(String lich, String target, int x) {
        // The target is placed first, so that it is already five blocks south (+z, yaw 0) when the
        // Lich turns and presses the key.
        host.as(target);
        host.tp(x, 64, 5, null);
        host.as(lich);
        host.tp(x, 64, 0, null);
        host.look(0, 0);
        host.key("ability3");
        host.as(target);
    }

    private static void openContracts(String player) {
        host.as(player);
        // Any open screen is closed, so the inventory key opens the inventory and its Contracts
        // button can be clicked.
        if (host.currentScreen() != null) {
            host.esc();
        }
        host.key("inventory");
        host.click("Contracts");
    }

    @Test
    void offerAcceptBreakAndOfflineContractor() {
        ServerPlayer lich = joinAs("Alex", PlayerClass.LICH_ZEN);
        ServerPlayer bob = joinAs("Bob", PlayerClass.HUMAN);
        offer("Alex", "Bob", 0);
        assertInstanceOf(ContractOfferScreen.class, host.currentScreen());
        // Accepting with Buff 3 records the Lich, buff 3 and the undead flag on Bob.
        host.click("Buff 3");
        assertTrue(said("Bob accepted your contract!"));
        assertEquals(lich.getUUID(), data(bob).getContractWith());
        assertEquals(3, data(bob).getContractBuff());
        assertTrue(data(bob).isUndeadByContract());

        openContracts("Bob");
        assertInstanceOf(ContractedPlayerScreen.class, host.currentScreen());
        host.click("Break Contract");
        host.click("CONFIRM BREAK CONTRACT");
        // Breaking keeps the contract and marks it broken. The Lich's list then shows "[BROKEN]"
        // and no "+2" second-contract button.
        assertTrue(data(bob).hasContract() && data(bob).hasContractBroken());
        openContracts("Alex");
        assertTrue(host.screen().contains("Bob [BROKEN]"));
        assertFalse(host.screen().contains("[+2]"), "no second contract after a break");

        host.leave("Bob");
        openContracts("Alex");
        assertTrue(host.screen().contains("[OFFLINE]"));
        // Terminating while Bob is offline is only announced, and it takes effect when he logs in.
        host.click("✖");
        host.click("Confirm Terminate");
        assertTrue(said("will be terminated when they log in"));
        host.join("Bob");
        // Bob rejoins as a new ServerPlayer, so his data is read through player("Bob").
        assertFalse(data(host.player("Bob")).hasContract());
    }

    @Test
    void contractListActions() {
        ServerPlayer lich = joinAs("Lena", PlayerClass.LICH_ZEN);
        ServerPlayer carl = joinAs("Carl", PlayerClass.HUMAN);
        offer("Lena", "Carl", 100);
        host.click("Buff 1");
        openContracts("Lena");
        // "+2" sends Carl a second offer. The client must act as Carl to see it.
        host.click("+2");
        host.as("Carl");
        assertInstanceOf(SecondContractOfferScreen.class, host.currentScreen());
        host.click("Buff 2");
        assertEquals(2, data(carl).getSecondContractBuff());

        host.as("Lena");
        host.tp(130, 64, 0, null);
        openContracts("Lena");
        // "↓" brings Carl to Lena's x of 130.
        host.click("↓");
        assertEquals(130, carl.getX(), 0.01);
        // The cooldown is zeroed on both the server and Lena's client, so the "⚡" teleport that
        // follows is not held back.
        ModNetworking.sendToPlayer(new SyncContractTeleportCooldownPacket(0), lich);
        data(lich).setContractTeleportCooldown(0);
        host.as("Carl");
        host.tp(100, 64, 40, null);
        openContracts("Lena");
        // "⚡" takes Lena to Carl, who stands at z 40.
        host.click("⚡");
        assertEquals(40, lich.getZ(), 0.01);

        openContracts("Lena");
        host.click("⌂");
        // "⌂" opens Carl's inventory as a container screen with his name in the title.
        assertInstanceOf(ContainerScreen.class, host.currentScreen());
        assertTrue(host.screen().contains("Carl's Inventory"));

        openContracts("Lena");
        host.click("✖");
        host.click("Confirm Terminate");
        assertFalse(data(carl).hasContract());
        // Terminating removes the second contract as well as the first.
        assertFalse(data(carl).hasSecondContract(), "terminating ends the second contract too");

        // The contract is made again, with a second contract at Buff 4, for the last two actions.
        offer("Lena", "Carl", 100);
        host.click("Buff 1");
        openContracts("Lena");
        host.click("+2");
        host.as("Carl");
        host.click("Buff 4");
        openContracts("Lena");
        // "☠" stuns Carl. The inventory key then opens nothing.
        host.click("☠");
        assertTrue(data(carl).isStunned());
        host.as("Carl");
        host.key("inventory");
        assertNull(host.currentScreen(), "a stunned player's keys do nothing");
        openContracts("Lena");
        host.click("▲");
        host.click("CONFIRM GIANT");
        // After "CONFIRM GIANT" a tick runs, in which Carl dies and respawns as a new
        // ServerPlayer. That is why his data is read through player("Carl") and not from the old
        // carl.
        host.tick(1);
        assertFalse(data(host.player("Carl")).hasContract());
        assertTrue(said("Carl died and respawned"));
        // Exactly one giant with the tag must exist. It is removed so that no giant stays in the
        // shared level.
        List<Entity> giants = lich.serverLevel().allEntities().stream()
                .filter(e -> e.getTags().contains("welmelia_custom_giant")).toList();
        assertEquals(1, giants.size());
        giants.forEach(Entity::discard);
    }

    @Test
    void offerRefusalsAndDecline() {
        ServerPlayer lich = joinAs("Mia", PlayerClass.LICH_ZEN);
        ServerPlayer eve = joinAs("Eve", PlayerClass.HUMAN);
        // A response sent with no offer pending changes nothing.
        ModNetworking.sendToServer(new ContractResponsePacket(lich.getUUID(), 1));
        host.tick(1);
        assertFalse(data(eve).hasContract(), "no contract without an offer");
        offer("Mia", "Eve", 200);
        // Scrolls the offer screen down so the Decline button can be reached.
        host.scroll(-20);
        host.click("Decline Contract");
        assertTrue(said("Eve declined your contract offer."));
        assertFalse(data(eve).hasContract());

        offer("Mia", "Eve", 200);
        assertInstanceOf(ContractOfferScreen.class, host.currentScreen());
        host.as("Mia");
        // Mia leaves the Lich Zen class while Eve's offer is still open. Eve's acceptance is then
        // refused with a message.
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.HUMAN.getId()));
        host.as("Eve");
        host.click("Buff 1");
        assertTrue(said("no longer a Lich Zen"));
        assertFalse(data(eve).hasContract());

        // Noah is a second Lich, and Mia becomes a Lich again so she can offer.
        joinAs("Noah", PlayerClass.LICH_ZEN);
        host.as("Mia");
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.LICH_ZEN.getId()));
        offer("Mia", "Eve", 200);
        host.click("Buff 2");
        offer("Noah", "Eve", 200);
        // Eve already holds Mia's contract, so Noah's offer opens no screen and only tells Noah.
        // The contract stays with Mia.
        assertNull(host.currentScreen());
        assertTrue(said("Eve already has a contract!"));
        assertEquals(lich.getUUID(), data(eve).getContractWith());
        host.as("Eve");
        // A second-contract answer with no second offer is ignored.
        ModNetworking.sendToServer(new SecondContractResponsePacket(lich.getUUID(), 1));
        host.tick(1);
        assertFalse(data(eve).hasSecondContract(), "no second contract without an offer");
    }
}
