/*
 * Tests how players and mod entities are drawn, by rendering client frames and reading what the
 * renderer did. RenderPlayerEvent.Pre listeners record each player's pose scale, or 0 when the
 * player is not drawn as a player. RenderNameTagEvent listeners catch rabbits drawn for rabbit
 * players. The dispatcher's drawnWith map reveals which texture an entity was drawn with, and
 * frame entries expose the fire overlay. shipped checks that a texture the renderer asks for
 * exists among the classpath assets.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.DeathElementalRenderer;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Rabbit;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Player renderers (scale by class and form, rabbit player, Portal Demon form skins), the Death Elemental, the Lord's fire overlay. */
class PlayerRendererTest extends HostTest {
    @Test
    void frameRendersClassModelsAndDeathElemental() {
        Map<String, Float> scales = new HashMap<>();
        // Listens at the lowest priority with canceled events included, so it sees the final
        // state. A canceled event means the player model was skipped and is stored as 0; otherwise
        // the y scale of the top pose matrix is stored.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderPlayerEvent.Pre.class, e -> scales.put(
                e.getEntity().getGameProfile().getName(),
                e.isCanceled() ? 0 : e.getPoseStack().last().pose().getScale(new Vector3f()).y));
        unlockAbilities();
        joinAs("Bunny", PlayerClass.RABBIT);
        joinAs("Lava", PlayerClass.LAVADON);
        joinAs("Demon", PlayerClass.PORTAL_DEMON);
        // Switches the Portal Demon's form, which the 0.833 scale below relies on.
        host.key("ability4");
        joinAs("Zen", PlayerClass.LICH_ZEN);
        Entity elemental = host.spawn("welmelia:death_elemental", host.player().position().add(3, 0, 0));
        host.tick(1);
        host.frame();
        assertInstanceOf(DeathElementalRenderer.class, host.client().getEntityRenderDispatcher().getRenderer(elemental));
        assertTrue(shipped(host.client().getEntityRenderDispatcher().getRenderer(elemental).getTextureLocation(elemental)));
        // Expected y scales: Lich Zen 1.389, Lavadon 1.528, Portal Demon in its switched form
        // 0.833.
        assertEquals(1.389f, scales.get("Zen"), 0.01f);
        assertEquals(1.528f, scales.get("Lava"), 0.01f);
        assertEquals(0.833f, scales.get("Demon"), 0.01f);
        assertEquals(0f, scales.get("Bunny"), "drawn as a rabbit");
    }

    @Test
    void rabbitVariantsKillerBunnyAndZenRabbit() {
        List<Rabbit> drawn = new ArrayList<>();
        // The list keeps every rabbit whose name tag is drawn; its last element belongs to the
        // latest frame.
        NeoForge.EVENT_BUS.addListener(RenderNameTagEvent.class, e -> {
            if (e.getEntity() instanceof Rabbit r) drawn.add(r);
        });
        joinAs("Killer", PlayerClass.RABBIT);
        host.key("inventory");
        host.click("Texture");
        host.click("Killer Bunny");
        host.frame();
        // Picking "Killer Bunny" from the Texture menu must draw the rabbit as the EVIL variant.
        assertEquals(Rabbit.Variant.EVIL, drawn.get(drawn.size() - 1).getVariant());
        host.key("inventory");
        host.click("Texture");
        host.click("Zen Rabbit");
        host.frame();
        Rabbit zen = drawn.get(drawn.size() - 1);
        assertTrue(shipped(host.client().getEntityRenderDispatcher().getRenderer(zen).getTextureLocation(zen)));
    }

    private static boolean shipped(ResourceLocation texture) {
        // The leading slash resolves from the classpath root, so "ns:path" is looked up as
        // /assets/ns/path; null means the texture is not packaged.
        return PlayerRendererTest.class.getResource("/assets/" + texture.getNamespace() + "/" + texture.getPath()) != null;
    }

    /** A Portal Demon is drawn with the custom skin of its current form, else with the normal skin. */
    @Test
    void portalDemonFormSkin() throws IOException {
        unlockAbilities();
        File skins = new File(runFolder(), "portal_demon_skins");
        skins.mkdirs();
        // Writes a blank 64×64 PNG named red into the run folder's skin directory, so the Form
        // Skins menu lists "red".
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", new File(skins, "red.png"));
        ServerPlayer demon = joinAs("Skinned", PlayerClass.PORTAL_DEMON);
        host.key("inventory");
        host.click("Form Skins");
        host.click("Select");
        host.click("red");
        host.esc();
        joinAs("Viewer", PlayerClass.HUMAN);
        // Checked from a second client, so the skin must reach other players and not only its
        // owner.
        assertTrue(drawnWith(demon).contains("welmelia:portal_demon_skin/"));
        host.as("Skinned");
        // Moves the demon to its next form, which has no custom skin, so the default skin is
        // expected.
        host.key("ability4");
        host.as("Viewer");
        assertTrue(drawnWith(demon).contains("steve.png"), "the Small form has no skin of its own");
    }

    /** The render types (with textures) an entity got vertices in, in a frame drawn by the acting client. */
    private static String drawnWith(Entity entity) {
        host.frame();
        // Finds the entry for the same entity id; an entity not drawn that frame yields an empty
        // string.
        return host.client().getEntityRenderDispatcher().drawnWith.entrySet().stream()
                .filter(e -> e.getKey().getId() == entity.getId()).map(e -> e.getValue().toString()).findFirst().orElse("");
    }

    @Test
    void lordHidesTheFireOverlay() {
        // A burning Lich Zen shows the overlay, which proves the check works before the lord case
        // is tried.
        joinAs("Burning", PlayerClass.LICH_ZEN).setRemainingFireTicks(200);
        host.tick(1);
        assertTrue(fireOverlay());
        host.join("Lord");
        host.op("Lord");
        host.as("Lord");
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.LORD_OF_THE_BURNING_SKIES.getId()));
        host.player().setRemainingFireTicks(200);
        host.tick(1);
        assertTrue(host.localPlayer().isOnFire());
        assertFalse(fireOverlay());
    }

    private static boolean fireOverlay() {
        // Counts the overlay as present when the frame holds a fill in that exact colour.
        return host.frame().stream().anyMatch(e -> "fill".equals(e.kind()) && e.color() == 0x80FF8000);
    }
}
