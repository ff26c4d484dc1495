package com.welmelia;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests: one host with the mod per test class (each class runs in its own JVM), driven as
 * the console drives it.
 */
public abstract class HostTest {
    /**
     * The folder is static, so it is shared by every test in a class and by the one host started
     * for that class.
     */
    @TempDir
    static Path runDir;
    protected static GameHost host;

    @BeforeAll
    static void startHost() {
        host = GameHost.start(runDir.toFile());
    }

    @AfterAll
    static void stopHost() {
        host.quit();
    }

    /** Joins a player, acts as it and picks its class the way ClassSelectionScreen's Confirm does. */
    protected static ServerPlayer joinAs(String name, PlayerClass playerClass) {
        host.join(name);
        host.as(name);
        // Sent from the client, which now acts as the named player. The tick lets the server apply
        // the class before the player is returned.
        ModNetworking.sendToServer(new SelectClassPacket(playerClass.getId()));
        host.tick(1);
        return host.player(name);
    }

    /** Makes every ability usable without the advancements. */
    protected static void unlockAbilities() {
        host.gamerule("requireAdvancementsForAbilities", "false");
    }

    /** Whether a chat or action bar line since the last call contains the text. */
    protected static boolean said(String text) {
        // This consumes the output. A second call only sees lines that came after the first, so
        // the same line never matches twice.
        return host.drainOutput().stream().anyMatch(line -> line.contains(text));
    }

    protected static PlayerClassData data(ServerPlayer player) {
        return player.getData(ModAttachmentTypes.PLAYER_CLASS);
    }

    protected static File runFolder() {
        return runDir.toFile();
    }
}
