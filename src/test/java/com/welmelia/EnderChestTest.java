/*
 * These tests cover the ender chest from two sides: a player opening their own chest from the
 * inventory, and a Lich Zen opening the chests of contracted players through the Contracts button.
 * Each test acts through the one client as a player would, then checks the server side. For the
 * server, that means whether a menu is still open (getMenuTitle) and what the chest slots hold.
 * Chests of offline players open as a copy marked "(Offline)". The tests check that changes to
 * that copy reach the saved chest and the live one, and that the window closes when its owner
 * leaves or comes back.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.gui.EnderChestContractsScreen;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.OpenOwnEnderChestPacket;
import com.welmelia.network.SyncSoulCountPacket;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Own ender chests from the inventory, contracted players' ender chests from its Contracts button. */
class EnderChestTest extends HostTest {
    /**
     * Sets the count on the server and also sends it to the Lich's client, so the inventory button
     * and the server check agree. The last test relies on 49 locking the chest and 50 opening it.
     */
    private static void souls(ServerPlayer lich, int souls) {
        data(lich).setSoulCount(souls);
        ModNetworking.sendToPlayer(new SyncSoulCountPacket(souls), lich);
    }

    /** The target holds a contract with the Lich, as an accepted offer leaves it. */
    private static void contract(ServerPlayer lich, ServerPlayer target) {
        // Sets only the contract flag and the Lich's UUID, with no buff.
        data(target).setHasContract(true);
        data(target).setContractWith(lich.getUUID());
    }

    private static void openOwnChest() {
        // Closes any open screen first, so the inventory key always starts from the bare game
        // view.
        if (host.currentScreen() != null) {
            host.esc();
        }
        host.key("inventory");
        host.click("Ender Chest");
    }

    @Test
    void portalDemonOpensOwnEnderChest() {
        ServerPlayer demon = joinAs("Dan", PlayerClass.PORTAL_DEMON);
        // Puts three gold in slot 4, so the screen text must read "3x Gold Ingot" and slot 0 stays
        // empty for the iron.
        demon.getEnderChestInventory().setItem(4, new ItemStack(Items.GOLD_INGOT, 3));
        host.give("minecraft:iron_ingot", 2);
        openOwnChest();
        assertInstanceOf(ContainerScreen.class, host.currentScreen());
        String screen = host.screen();
        assertTrue(screen.contains("Ender Chest") && screen.contains("3x Gold Ingot"));
        assertFalse(screen.contains("Contracts"), "the Contracts button is for a Lich Zen");
        // Clicking the player's iron moves both ingots into the chest's first free slot, which is
        // 0.
        host.click("Iron Ingot");
        assertEquals(2, demon.getEnderChestInventory().getItem(0).getCount());
        host.esc();
        // Closing the screen must also close the menu on the server, so no menu title remains.
        assertNull(demon.getMenuTitle());
    }

    @Test
    void contractedChestClosesWhenItsOwnerLeaves() {
        ServerPlayer lich = joinAs("Liv", PlayerClass.LICH_ZEN);
        ServerPlayer cy = joinAs("Cy", PlayerClass.HUMAN);
        contract(lich, cy);
        cy.getEnderChestInventory().setItem(0, new ItemStack(Items.CARROT, 5));
        host.as("Liv");
        souls(lich, 50);
        openOwnChest();
        host.click("Contracts");
        host.click("Cy");
        assertTrue(host.screen().contains("Cy's Ender Chest"));
        // Once the owner leaves, one tick is enough for the server to close the Lich's menu and
        // for the client to drop the chest screen.
        host.leave("Cy");
        host.tick(1);
        assertNull(lich.getMenuTitle());
        assertNull(host.currentScreen());
    }

    @Test
    void offlineChestClosesWhenItsOwnerComesBack() {
        ServerPlayer lich = joinAs("Lex", PlayerClass.LICH_ZEN);
        host.give("minecraft:iron_ingot", 4);
        ServerPlayer dee = joinAs("Dee", PlayerClass.HUMAN);
        contract(lich, dee);
        dee.getEnderChestInventory().setItem(0, new ItemStack(Items.CARROT, 5));
        host.tick(1);
        host.leave("Dee");
        host.as("Lex");
        souls(lich, 50);
        openOwnChest();
        host.click("Contracts");
        host.click("Dee");
        // The title carries "(Offline)" because Dee has already left.
        assertTrue(host.screen().contains("Dee (Offline)'s Ender Chest"));
        // The iron was given before Dee joined, while Lex was the one acted as.
        host.click("Iron Ingot");
        dee = host.join("Dee");
        host.tick(1);
        assertNull(lich.getMenuTitle(), "the offline copy closes once Dee is back");
        assertNull(host.currentScreen());
        // The carrots hold slot 0, so the four iron ingots moved into the offline copy land in
        // slot 1 of the live chest.
        assertEquals(4, dee.getEnderChestInventory().getItem(1).getCount(), "the Lich's change reaches the live chest");
        // After the copy closes, Dee empties slot 0. The next tick must not write the copy's
        // carrots back over the live chest.
        dee.getEnderChestInventory().setItem(0, ItemStack.EMPTY);
        host.tick(1);
        assertTrue(dee.getEnderChestInventory().getItem(0).isEmpty(), "the carrots Dee took out stay out");
    }

    @Test
    void lichZenOpensContractedEnderChestsOnlineAndOffline() {
        ServerPlayer lich = joinAs("Lia", PlayerClass.LICH_ZEN);
        host.give("minecraft:iron_ingot", 5);
        host.give("minecraft:gold_ingot", 2);
        ServerPlayer bob = joinAs("Bob", PlayerClass.HUMAN);
        contract(lich, bob);
        host.tick(1);
        host.as("Lia");
        // At 49 souls the chest button is drawn inactive.
        souls(lich, 49);
        host.key("inventory");
        assertTrue(host.screen().contains("[Chest: Locked] (inactive)"));
        // The packet is sent straight to the server, bypassing the inactive button, to check that
        // the server refuses it too.
        ModNetworking.sendToServer(new OpenOwnEnderChestPacket());
        host.tick(1);
        assertNull(lich.getMenuTitle(), "the server checks the souls again");

        souls(lich, 50);
        openOwnChest();
        host.click("Contracts");
        assertInstanceOf(EnderChestContractsScreen.class, host.currentScreen());
        host.click("Bob");
        assertTrue(host.screen().contains("Bob's Ender Chest"));
        host.click("Iron Ingot");
        // Bob's chest starts empty, so all five iron ingots go to slot 0.
        assertEquals(5, bob.getEnderChestInventory().getItem(0).getCount());

        host.leave("Bob");
        openOwnChest();
        host.click("Contracts");
        host.click("Bob");
        assertTrue(host.screen().contains("Bob (Offline)'s Ender Chest"));
        host.click("Gold Ingot");
        host.esc();
        ServerPlayer back = host.join("Bob");
        // The gold placed while Bob was offline is in slot 1 when he rejoins. The iron added while
        // he was online is still in slot 0.
        assertEquals(Items.GOLD_INGOT, back.getEnderChestInventory().getItem(1).getItem());
        assertEquals(5, back.getEnderChestInventory().getItem(0).getCount());
    }
}
