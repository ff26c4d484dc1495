/*
 * Checks the class selection screen: paging, the info screen, confirming a class, and the server
 * refusing a class that game rules disable or that needs an operator. enableAll flips the
 * per-class enable rules, and waitForScreen lets the screen open after a join before any click.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.client.gui.ClassInfoScreen;
import com.welmelia.client.gui.ClassSelectionScreen;
import com.welmelia.data.PlayerClass;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Class selection from the screen; the server's enable rules and operator check. */
class ClassSelectionTest extends HostTest {
    /**
     * 125 ticks is the wait the tests use for the selection screen to open after a join or a
     * refused confirm; the assert fails if it has not opened.
     */
    private static void waitForScreen() {
        host.tick(125);
        assertInstanceOf(ClassSelectionScreen.class, host.currentScreen());
    }

    /**
     * Builds each rule name from the display name by upper-casing each word's first letter and
     * joining the words after "enable", so a name "Ice age" would become "enableIceAge". The first
     * two constants by ordinal are skipped and keep their own rule values.
     */
    private static void enableAll(boolean on) {
        for (PlayerClass c : PlayerClass.values()) {
            if (c.ordinal() > 1) {
                host.gamerule("enable" + Arrays.stream(c.getDisplayName().split(" "))
                        .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining()), "" + on);
            }
        }
    }

    @Test
    void screenOpensPagesShowsInfoAndConfirms() {
        host.join("Ann");
        host.as("Ann");
        waitForScreen();
        host.click(">>");
        // The screen has three pages, and ">>" moves from the first to the second.
        assertTrue(host.screen().contains("Page 2 / 3"));
        host.click("i");
        assertInstanceOf(ClassInfoScreen.class, host.currentScreen());
        // The "i" button opens the info screen, which shows this class's lore and its Z ability.
        assertTrue(host.screen().contains("Krystell"));
        assertTrue(host.screen().contains("Force Push (Z)"));
        host.click("Back");
        host.click("Lich Zen");
        host.click("Confirm");
        ServerPlayer ann = host.player("Ann");
        assertEquals(PlayerClass.LICH_ZEN, data(ann).getPlayerClass());
        assertTrue(data(ann).hasSelectedClass());
        // The choice is stored on the server and synced to the local player's attachment.
        assertEquals(PlayerClass.LICH_ZEN, host.localPlayer().getData(ModAttachmentTypes.PLAYER_CLASS).getPlayerClass());
        host.tick(200);
        // After confirming, no screen is open 200 ticks later.
        assertNull(host.currentScreen());
    }

    @Test
    void randomAndServerKeepToRulesAndOperators() {
        enableAll(false);
        host.join("Bob");
        host.as("Bob");
        ServerPlayer bob = host.player("Bob");
        waitForScreen();
        host.click(">>");
        host.click("Random");
        // With the other classes disabled, Random lands on Human.
        assertTrue(host.screen().contains("Human: Normal human"));
        host.click(">>");
        host.drainOutput();
        host.click("Confirm");
        assertTrue(said("This class is disabled by game rules!"));
        // The server refuses the disabled choice and the class stays NONE.
        assertEquals(PlayerClass.NONE, data(bob).getPlayerClass());

        enableAll(true);
        waitForScreen();
        host.click(">>");
        host.click(">>");
        host.click("Confirm");
        // With classes enabled again, the choice on the third page is refused without operator
        // rights and nothing is marked as selected.
        assertTrue(said("You need operator permissions"));
        assertFalse(data(bob).hasSelectedClass());

        host.op("Bob");
        waitForScreen();
        host.click(">>");
        host.click(">>");
        host.click("Confirm");
        // After the op, the same choice goes through as Lord of the Burning Skies.
        assertEquals(PlayerClass.LORD_OF_THE_BURNING_SKIES, data(bob).getPlayerClass());
    }
}
