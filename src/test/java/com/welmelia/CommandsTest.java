/*
 * Checks the /reselectclass and /summongiant commands: reselecting clears the selected flag and
 * brings back the selection screen while keeping the old class and its ties until a new one is
 * chosen, and the giant command exists only for operators.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.client.gui.ClassSelectionScreen;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Giant;

import org.junit.jupiter.api.Test;

/** /reselectclass and /summongiant. */
class CommandsTest extends HostTest {
    @Test
    void reselectReopensClassSelection() {
        ServerPlayer p = joinAs("Ann", PlayerClass.CYBORG);
        host.tick(125);
        // A class chosen at join keeps the screen closed past the 125-tick wait.
        assertNull(host.currentScreen());
        host.chat("/reselectclass");
        // The command clears the selected flag on the client, which lets the screen reopen after
        // the wait.
        assertFalse(host.localPlayer().getData(ModAttachmentTypes.PLAYER_CLASS).hasSelectedClass());
        host.tick(125);
        assertInstanceOf(ClassSelectionScreen.class, host.currentScreen());
        host.click("Rabbit");
        host.click("Confirm");
        assertEquals(PlayerClass.RABBIT, data(p).getPlayerClass());
    }

    @Test
    void summonGiantOnlyForOperators() {
        ServerPlayer p = joinAs("Bob", PlayerClass.HUMAN);
        host.drainOutput();
        host.chat("/summongiant");
        // Without operator rights the command is unknown to Bob, and no giant is spawned.
        assertTrue(said("Unknown or incomplete command"));
        assertTrue(giants(p).isEmpty());
        host.op("Bob");
        host.chat("/summongiant");
        List<Giant> giants = giants(p);
        assertEquals(1, giants.size());
        assertEquals(300.0F, giants.get(0).getMaxHealth());
        assertTrue(giants.get(0).getTags().contains("welmelia_custom_giant"));
        // The giant is discarded so it does not stay in the level for later tests.
        giants.get(0).discard();
    }

    @Test
    void reselectKeepsTheClassUntilAnotherIsChosen() {
        ServerPlayer lava = joinAs("Lava", PlayerClass.LAVADON);
        host.tick(1);
        host.chat("/reselectclass");
        // Fire resistance stays after /reselectclass, so the Lavadon class still holds until
        // another is picked.
        assertTrue(lava.hasEffect(MobEffects.FIRE_RESISTANCE));
        ServerPlayer zed = joinAs("Zed", PlayerClass.LICH_ZEN);
        ServerPlayer on = joinAs("On", PlayerClass.HUMAN);
        data(on).setHasContract(true);
        // The contract is written straight into On's data to tie On to Zed.
        data(on).setContractWith(zed.getUUID());
        host.as("Zed");
        host.chat("/reselectclass");
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.LICH_ZEN.getId()));
        host.tick(1);
        // Reselecting and picking Lich Zen again keeps the contract made with Zed.
        assertTrue(data(on).hasContract());
    }

    /**
     * Collects every Giant in p's level, not only those near p.
     */
    private static List<Giant> giants(ServerPlayer p) {
        return p.level().allEntities().stream().filter(e -> e instanceof Giant).map(e -> (Giant) e).toList();
    }
}
