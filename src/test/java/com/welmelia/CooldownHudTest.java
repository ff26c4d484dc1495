/*
 * Checks the cooldown HUD rows for class abilities, dash and double jumps, and that closing the
 * HUD editor writes the layout to config/welmelia_ui.json under the run folder.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.UIConfig;
import com.welmelia.client.gui.UIEditScreen;
import com.welmelia.data.PlayerClass;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** The cooldown HUD rows and the HUD editor saving config/welmelia_ui.json. */
class CooldownHudTest extends HostTest {
    @Test
    void rowsShowClassAbilitiesCooldownsDashAndJumps() {
        joinAs("Ann", PlayerClass.EXPLOSION_MASTER);
        host.advance("minecraft:story/smelt_iron");
        host.key("ability");
        host.key("dash");
        // 18 ticks after Z and dash are pressed, Z shows 2.0s left, about 40 ticks at 20 per
        // second, so the 41 further ticks below carry it to READY.
        host.tick(18);
        String hud = host.hud();
        assertTrue(hud.contains("Z - Inferno Shot"), hud);
        assertTrue(hud.contains("2.0s"), hud);
        assertTrue(hud.contains("X - Detonation") && hud.contains("[LOCKED]"), hud);
        assertTrue(hud.contains("Left Alt - Dash") && hud.contains("Double Jump") && hud.contains("1/1"), hud);
        // No row is READY yet, since both Z and dash are still cooling down.
        assertFalse(hud.contains("READY"), hud);
        host.tick(41);
        assertTrue(host.hud().contains("READY"));

        joinAs("Bob", PlayerClass.PORTAL_DEMON);
        hud = host.hud();
        // The rows follow the local player's class: as Bob, Portal Demon's Z replaces Inferno
        // Shot.
        assertTrue(hud.contains("Z - Wither Strike") && !hud.contains("Inferno Shot"), hud);
    }

    @Test
    void editorSavesTheLayout() throws Exception {
        joinAs("Cal", PlayerClass.CYBORG);
        host.config();
        host.click("Open UI Editor");
        Screen s = host.currentScreen();
        assertInstanceOf(UIEditScreen.class, s);
        UIConfig.UIElement bar = UIConfig.getInstance().getClassAbilities();
        // Scrolls at a point 5 pixels inside the class-abilities element's top-left corner, worked
        // out from the screen size, with a vertical amount of 5.
        s.mouseScrolled(bar.getAbsoluteX(s.width) + 5, bar.getAbsoluteY(s.height) + 5, 0, 5);
        host.esc();
        assertNull(host.currentScreen());
        // Escape closes the editor, and the file must by then hold a scale entry.
        String json = Files.readString(new File(runFolder(), "config/welmelia_ui.json").toPath());
        assertTrue(json.contains("\"scale\": 1.0"), json);
    }
}
