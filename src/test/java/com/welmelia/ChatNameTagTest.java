/*
 * Checks how a player's class reaches chat lines and the name tags another client draws: a class
 * suffix for classed players, a plain name for Human, and the suffix following a class change.
 * Also checks that the Invisible Name helmet hides the tag and that damage from a Body Strength
 * wearer is raised.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import net.minecraft.client.gui.Font;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Class in chat and name tags, Invisible Name, Body Strength. */
class ChatNameTagTest extends HostTest {
    /** The name tag drawn over the player in a frame, or "" if none. */
    private static String nameTag(String name) {
        // Renders a frame first so the dispatcher's nameTags map holds this frame's tags;
        // formatting codes are stripped before the prefix match, and the first match wins.
        host.hud();
        return host.client().getEntityRenderDispatcher().nameTags.values().stream()
                .map(Font::stripFormatting).filter(t -> t.startsWith(name)).findFirst().orElse("");
    }

    @Test
    void classInChatAndNameTagInvisibleNameBodyStrength() {
        ServerPlayer ann = joinAs("Ann", PlayerClass.EXPLOSION_MASTER);
        host.drainOutput();
        host.chat("hello");
        assertTrue(said("<Ann [Explosion Master]> hello"));
        ServerPlayer bob = joinAs("Bob", PlayerClass.HUMAN);
        // Bob's client draws Ann's tag with her class in brackets.
        assertEquals("Ann [Explosion Master]", nameTag("Ann"));

        host.as("Ann");
        host.equip("head", "minecraft:diamond_helmet", "welmelia:invisible_name", 1);
        host.equip("chest", "minecraft:diamond_chestplate", "welmelia:body_strength", 3);
        host.as("Bob");
        // One tick lets Ann's new equipment reach Bob's client before the tag is read.
        host.tick(1);
        assertEquals("", nameTag("Ann"));
        host.hurt(5, "player", ann.getId());
        // The hit is only 5, so the expected health includes the raise from Ann's Body Strength 3
        // chestplate.
        assertEquals(12.0F, bob.getHealth());
    }

    /** The display name (chat line, name tag) follows a class change on the server and on other clients. */
    @Test
    void chatRuleClasslessPlayersAndClassChange() {
        joinAs("Cal", PlayerClass.HUMAN);
        host.drainOutput();
        host.chat("hi");
        // A Human keeps a plain name in chat, and in its name tag below.
        assertTrue(said("<Cal> hi"));
        joinAs("Dan", PlayerClass.ICE_AGE);
        assertEquals("Cal", nameTag("Cal"));
        host.as("Cal");
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.CYBORG.getId()));
        host.tick(1);
        host.gamerule("showClassInChat", "false");
        host.drainOutput();
        host.chat("yo");
        // The chat line still carries the class after showClassInChat is set to false.
        assertTrue(said("<Cal [Cyborg]> yo"));
        host.gamerule("showClassInChat", "true");
        host.as("Dan");
        // Dan's client sees the changed class in Cal's name tag without rejoining.
        assertEquals("Cal [Cyborg]", nameTag("Cal"));
    }
}
