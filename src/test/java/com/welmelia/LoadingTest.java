/*
 * Starts a host with the mod and, with no player joined, checks that the mod loaded first and that
 * its gamerule, attachment, entity type, network payload, key mappings, commands and HUD layer are
 * all registered.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.entity.ModEntities;
import com.welmelia.network.SelectClassPacket;

import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The host constructs the mod and everything it registers is in place. */
class LoadingTest extends HostTest {
    @Test
    void modRegistersItsParts() {
        assertEquals("welmelia", host.mods().get(0).modId());
        assertNotNull(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
        // The advancement rule defaults to on, which is why the ability tests call
        // unlockAbilities.
        assertTrue(host.server().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES));
        assertNotNull(ModAttachmentTypes.PLAYER_CLASS.get());
        assertNotNull(ModEntities.DEATH_ELEMENTAL.get());
        assertTrue(NetworkRegistry.isRegistered(SelectClassPacket.TYPE.id()));
        // Names must equal KeyMapping.getName exactly; the failure message is the missing name.
        for (String name : new String[] {"key.welmelia.ability", "key.welmelia.ability4", "key.welmelia.dash"}) {
            assertTrue(host.keyMappings().stream().map(KeyMapping::getName).anyMatch(name::equals), name);
        }
        // Only the root's direct children are read, so both must be top-level commands.
        assertTrue(host.server().getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(CommandNode::getName).toList().containsAll(List.of("reselectclass", "summongiant")));
        // The layer id is built in the mod's namespace by WelmeliaMod.id.
        assertTrue(host.client().gui.layers.containsKey(WelmeliaMod.id("ability_cooldowns")));
    }
}
