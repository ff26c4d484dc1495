/*
 * Writes a gamerule defaults file under the working directory's config folder before the host
 * starts, then checks that the new world's rules and a joining player's double jumps follow it. A
 * rule the file leaves out, the cooldown percent, is expected at 100.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.level.GameRules;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new world's rules come from config/welmelia_gamerules.json (in the working directory). */
class GameRuleDefaultsTest extends HostTest {
    /**
     * A relative path, so it resolves against the JVM's working directory and not the temporary
     * run folder.
     */
    private static final File FILE = new File("config/welmelia_gamerules.json");

    /**
     * Hides the base class's static startHost of the same name, so the host starts only after the
     * file is written.
     */
    @BeforeAll
    static void startHost() {
        // The result of mkdirs is ignored; if the folder still cannot exist, writeString throws.
        FILE.getParentFile().mkdirs();
        try {
            Files.writeString(FILE.toPath(), "{\"keepClassAfterDeath\": true, \"baseDoubleJumps\": 3, \"dashCooldownTicks\": 20}");
        } catch (IOException e) {
            // Wrapped because this method declares no checked exceptions; the error stops the
            // class's tests.
            throw new UncheckedIOException(e);
        }
        // runFolder is the base class's temporary directory, so the world itself still lives
        // there.
        host = GameHost.start(runFolder());
    }

    @AfterAll
    static void removeFile() {
        // Deleted once all tests have run, so the file does not feed a later host started from the
        // same working directory.
        FILE.delete();
    }

    @Test
    void newWorldTakesTheDefaults() {
        GameRules rules = host.server().getGameRules();
        assertTrue(rules.getBoolean(ModGameRules.KEEP_CLASS_AFTER_DEATH));
        assertEquals(20, rules.getInt(ModGameRules.DASH_COOLDOWN_TICKS));
        assertEquals(100, rules.getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT));
        joinAs("Ann", PlayerClass.HUMAN);
        host.tick(1);
        // The file's baseDoubleJumps of 3 shows as the player's maximum jumps after one tick.
        assertEquals(3, host.player("Ann").getData(ModAttachmentTypes.DOUBLE_JUMP).getMaxJumps());
    }
}
