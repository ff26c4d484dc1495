/*
 * While the portal demon ability 3 flag is set, draws once per frame a white wire box the size of
 * a player hitbox at the spot the ability would teleport to. A frame with no player or level, an
 * open screen, or a class other than PORTAL_DEMON clears the flag without sending anything, which
 * cancels the preview.
 */
package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.UsePortalDemonAbility3Packet;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Zeichnet eine pulsierende Spieler-Hitbox am Zielpunkt von Ability 3,
 * solange der Portaldämon die Taste gedrückt hält.
 * Beim Loslassen wird der Teleport an den Server gesendet.
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
public class TeleportPreviewRenderer {

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame, so without this filter the box would be drawn
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (!KeyInputHandler.ability3HoldingPortalDemon) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            KeyInputHandler.ability3HoldingPortalDemon = false;
            return;
        }
        if (mc.screen != null) {
            KeyInputHandler.ability3HoldingPortalDemon = false;
            return;
        }

        // Sicherheitscheck: nur Portal-Dämonen
        PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
        if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) {
            KeyInputHandler.ability3HoldingPortalDemon = false;
            return;
        }

        // Taste losgelassen: Teleport beim Server auslösen
        if (!KeyBindings.ABILITY_3_KEY.isDown()) {
            // Clearing the flag before sending makes the flag check above return on every later
            // frame, so one hold sends exactly one packet.
            KeyInputHandler.ability3HoldingPortalDemon = false;
            ModNetworking.sendToServer(new UsePortalDemonAbility3Packet());
            return;
        }

        // Berechne Zielort
        Vec3 previewPos = UsePortalDemonAbility3Packet.findSafeTeleportLocation(mc.player, 100);
        // When no location is found, the flag stays set, so the search is retried next frame and a
        // later key release is still caught.
        if (previewPos == null) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();

        // Halbtransparent, pulsierend
        float alpha = 0.4f + 0.55f * (float) Math.abs(Math.sin(System.currentTimeMillis() / 400.0));

        // The alpha computed above swings between 0.4 when the sine is 0 and 0.95 when it is ±1,
        // and the absolute value repeats about every 1257 ms (π × 400).
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Subtracting the camera position puts the box in camera-relative space; previewPos is the
        // feet point, so the box rises 1.8 above it.
        poseStack.translate(previewPos.x - cam.x, previewPos.y - cam.y, previewPos.z - cam.z);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.lineWidth(2.0F);

        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer lines = bufferSource.getBuffer(RenderType.lines());

        // Spieler-Hitbox: width=0.6, height=1.8 → AABB(-0.3, 0, -0.3) bis (0.3, 1.8, 0.3)
        AABB box = new AABB(-0.3, 0.0, -0.3, 0.3, 1.8, 0.3);
        LevelRenderer.renderLineBox(poseStack, lines, box, 1.0f, 1.0f, 1.0f, alpha);

        // Flushing here draws the lines while the 2.0 width is still set, and the reset below
        // keeps later line rendering at width 1.
        bufferSource.endBatch(RenderType.lines());

        RenderSystem.lineWidth(1.0F);
        poseStack.popPose();
    }
}
