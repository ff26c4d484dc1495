/*
 * Scripts a Void Lord player on the shared test host through key presses and inventory clicks,
 * checking class data on server and client, chat, HUD and screen text, and entity health and
 * positions. Steps within a test build on one another through position, look direction and
 * unlocked abilities.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.client.gui.VoidLordDisguiseScreen;
import com.welmelia.data.PlayerClass;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Void Lord: Void Pull, Void Strike, Void Blast, Void Escape, Void Sight; the disguise flow. */
class VoidLordTest extends HostTest {
    @Test
    void abilitiesFromKeys() {
        ServerPlayer vl = joinAs("Umbra", PlayerClass.VOID_LORD);
        host.tp(40.5, 64, 0.5, null);
        // Set before unlockAbilities, so ability 2 is refused with the locked message instead of
        // firing.
        host.gamerule("requireAdvancementsForAbilities", "true");
        host.key("ability2");
        assertTrue(said("Ability 2 is locked!"));
        unlockAbilities();
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", vl.position().add(0, 0, 6));
        host.look(0, 10);
        host.key("ability2");
        // A zombie has 20 health, so 14 means Void Strike dealt 6, within 0.2, and it must also
        // leave Nausea (CONFUSION).
        assertEquals(14, zombie.getHealth(), 0.2);
        assertTrue(zombie.hasEffect(MobEffects.CONFUSION));
        // The player started at Z 0.5 and the zombie stands at Z 6.5, so Z above 4 shows a move
        // toward or past it.
        assertTrue(vl.getZ() > 4, "teleported behind");

        host.look(180, 0);
        host.key("ability3");
        // Turned away from the zombie, ability 3 must leave exactly one DragonFireball within 10
        // blocks of the player's box.
        assertEquals(1, vl.level().getEntitiesOfClass(DragonFireball.class, vl.getBoundingBox().inflate(10)).size());
        host.key("ability4");
        assertTrue(data(vl).isVoidEscapeActive());

        // Looking up at pitch -60 hits no block, so Void Pull refuses with a message.
        host.look(0, -60);
        host.key("ability");
        assertTrue(said("Must be looking at a block"));
        host.look(0, 60);
        host.key("ability");
        assertTrue(data(vl).isVoidPullActive());
        assertEquals(64, data(vl).getVoidPullTargetY(), 0.01);
        assertTrue(host.hud().contains("Z - Void Pull"));
    }

    @Test
    void voidEscapeMovesOnEveryHit() {
        unlockAbilities();
        ServerPlayer vl = joinAs("Drift", PlayerClass.VOID_LORD);
        host.tp(-200.5, 64, 0.5, null);
        host.key("ability4");
        for (int hit = 0; hit < 30; hit++) {
            host.tp(vl.getX() + 0.25, 64, vl.getZ(), null); // off the block's middle, where an escape lands
            Vec3 before = vl.position();
            host.hurt(1, null, null);
            assertNotEquals(before, vl.position(), "hit " + hit);
            assertEquals(64, vl.getY(), 0.01, "on the ground");
            // Thirty 1-damage hits would exceed 20 health, so health is reset after each hit to
            // keep the player alive through the loop.
            vl.setHealth(20);
            // Eleven ticks outlasts Minecraft's 10-tick window in which a repeated hit of the same
            // damage is ignored, so the next hit counts.
            host.tick(11);
        }
    }

    @Test
    void disguiseScreenAndVoidSight() {
        ServerPlayer vl = joinAs("Mask", PlayerClass.VOID_LORD);
        joinAs("Target", PlayerClass.KRYSTELL);
        host.as("Mask");
        host.key("inventory");
        host.click("Disguise");
        assertInstanceOf(VoidLordDisguiseScreen.class, host.currentScreen());
        assertTrue(host.screen().contains("[Target (Krystell)]"));
        assertFalse(host.screen().contains("Remove Disguise"));
        host.click("Target");
        // Picking a player closes the screen.
        assertNull(host.currentScreen());
        PlayerClassData client = host.localPlayer().getData(ModAttachmentTypes.PLAYER_CLASS);
        assertTrue(data(vl).isVoidLordDisguiseActive() && client.isVoidLordDisguiseActive());
        assertEquals("Target", client.getVoidLordDisguiseTargetName());
        assertEquals(PlayerClass.KRYSTELL, client.getVoidLordDisguiseTargetClass());
        // A player who joins after the disguise, once a frame is rendered, must see Target's name
        // tag over Mask's entity.
        host.join("Late");
        host.as("Late");
        host.frame();
        assertEquals("Target", host.client().getEntityRenderDispatcher().nameTags.get(host.client().level.getPlayerByUUID(vl.getUUID())));
        host.as("Mask");

        host.key("inventory");
        host.click("Disguised");
        host.click("Remove Disguise");
        assertFalse(data(vl).isVoidLordDisguiseActive() || client.isVoidLordDisguiseActive());

        host.key("inventory");
        // Sight and Aura start ON, and each click flips one setting.
        host.click("Sight: ON");
        assertFalse(data(vl).isVoidSightEnabled());
        host.click("Aura: ON");
        assertFalse(data(vl).isParticleAuraEnabled());
        assertTrue(host.screen().contains("[Sight: OFF]") && host.screen().contains("[Aura: OFF]"));
    }
}
