/*
 * Checks that saved player data is written and read back correctly: contracts ended while their
 * holders are offline must reach those players' saved files, and a Rabbit texture variant of 7
 * must survive a relog. Saved files are read straight from the world's player data folder.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;
import com.welmelia.network.TerminateContractPacket;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

/** Saved data read back under the names and range it was written with. */
class OfflineDataTest extends HostTest {
    @Test
    void offlineContractEndsAreSaved() throws IOException {
        ServerPlayer zia = joinAs("Zia", PlayerClass.LICH_ZEN);
        ServerPlayer ana = joinAs("Ana", PlayerClass.HUMAN);
        ServerPlayer bea = joinAs("Bea", PlayerClass.HUMAN);
        // Both humans are given contracts with the lich and then leave, so their state exists only
        // in their saved files.
        for (ServerPlayer p : List.of(ana, bea)) {
            data(p).setHasContract(true);
            data(p).setContractWith(zia.getUUID());
            host.leave(p.getName().getString());
        }
        host.as("Zia");
        // Ending one offline contract must rewrite that player's file at once, leaving the other's
        // contract in place.
        ModNetworking.sendToServer(new TerminateContractPacket(ana.getUUID()));
        host.tick(1);
        assertFalse(savedContract(ana));
        assertTrue(savedContract(bea));
        // The lich changing to Human ends its remaining contract, which reaches the offline
        // player's file too, and rejoining shows none.
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.HUMAN.getId()));
        host.tick(1);
        assertFalse(savedContract(bea));
        assertFalse(data(host.join("Bea")).hasContract());
    }

    /** Whether the player's saved file (what a restart reads) holds a contract. */
    private static boolean savedContract(ServerPlayer p) throws IOException {
        // The file is named by the UUID under the world's player data folder; missing compounds
        // read as empty and a missing flag as false.
        Path file = p.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(p.getUUID() + ".dat");
        return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("neoforge:attachments")
                .getCompound("welmelia:player_class").getBoolean("HasContract");
    }

    @Test
    void rabbitVariantSevenSurvivesRelog() {
        joinAs("Rob", PlayerClass.RABBIT);
        host.key("inventory");
        host.click("Texture");
        // Toast picks variant 7, which must still be set after leaving, rejoining and two ticks,
        // and still ticked on the Texture screen.
        host.click("Toast");
        host.leave("Rob");
        host.join("Rob");
        host.as("Rob");
        host.tick(2);
        assertEquals(7, data(host.player("Rob")).getRabbitVariant());
        host.key("inventory");
        host.click("Texture");
        assertTrue(host.screen().contains("Toast ✓"));
    }
}
