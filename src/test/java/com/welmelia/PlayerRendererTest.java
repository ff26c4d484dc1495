package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.client.DeathElementalRenderer;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job 13 and issue 11: player renderers (scale by class and form, rabbit player), the Death Elemental, the Lord's fire overlay. */
class PlayerRendererTest extends HostTest {
    @Test
    void frameRendersClassModelsAndDeathElemental() {
        Map<String, Float> scales = new HashMap<>();
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderPlayerEvent.Pre.class, e -> scales.put(
                e.getEntity().getGameProfile().getName(),
                e.isCanceled() ? 0 : e.getPoseStack().last().pose().getScale(new Vector3f()).y));
        unlockAbilities();
        joinAs("Bunny", PlayerClass.RABBIT);
        joinAs("Lava", PlayerClass.LAVADON);
        joinAs("Demon", PlayerClass.PORTAL_DEMON);
        host.key("ability4");
        joinAs("Zen", PlayerClass.LICH_ZEN);
        Entity elemental = host.spawn("welmelia:death_elemental", host.player().position().add(3, 0, 0));
        host.tick(1);
        host.frame();
        assertInstanceOf(DeathElementalRenderer.class, host.client().getEntityRenderDispatcher().getRenderer(elemental));
        assertEquals(1.389f, scales.get("Zen"), 0.01f);
        assertEquals(1.528f, scales.get("Lava"), 0.01f);
        assertEquals(0.833f, scales.get("Demon"), 0.01f);
        assertEquals(0f, scales.get("Bunny"), "drawn as a rabbit");
    }

    @Test
    void lordHidesTheFireOverlay() {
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
        return host.frame().stream().anyMatch(e -> "fill".equals(e.kind()) && e.color() == 0x80FF8000);
    }
}
