package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;

import org.junit.jupiter.api.Test;

/** Issue 13: saved data read back under the names and range it was written with. */
class OfflineDataTest extends HostTest {
    @Test
    void offlineContractorStaysInTheContractList() {
        unlockAbilities();
        joinAs("Zed", PlayerClass.LICH_ZEN);
        joinAs("Ann", PlayerClass.HUMAN);
        host.tp(0.5, 64, 5.5, null);
        host.as("Zed");
        host.key("ability3");
        host.as("Ann");
        host.click("Buff 2");
        host.leave("Ann");
        host.as("Zed");
        host.key("inventory");
        host.click("Contracts");
        String list = host.screen();
        assertTrue(list.contains("Ann") && list.contains("[OFFLINE]") && list.contains("Auto-Repair"), list);
    }

    @Test
    void rabbitVariantSevenSurvivesRelog() {
        joinAs("Rob", PlayerClass.RABBIT);
        host.key("inventory");
        host.click("Texture");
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
