package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Client-only handler that draws players of the RABBIT class as a rabbit twice normal size instead
 * of the player model.
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class RabbitPlayerRenderer {

    // Ein Kaninchen-Objekt, das nur für die Darstellung genutzt wird
    private static Rabbit dummyRabbit = null;

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

        if (cap.getPlayerClass() == PlayerClass.RABBIT) {
            // Standard Spielermodell abbrechen
            event.setCanceled(true);

            if (player.isInvisible()) {
                // Wenn unsichtbar, Modell nicht rendern
                return;
            }

            // Kaninchen rendern
            renderRabbitModel(event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), player, event.getPartialTick());
        }
    }

    private static void renderRabbitModel(PoseStack poseStack, MultiBufferSource bufferSource,
                                          int packedLight, Player player, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher renderManager = mc.getEntityRenderDispatcher();

        // Erstelle oder wiederverwende Dummy-Kaninchen
        if (dummyRabbit == null || dummyRabbit.level() != player.level()) {
            // A new rabbit is made whenever the player's level changes, so the shared instance
            // never refers to an old level after a dimension change or rejoin.
            dummyRabbit = new Rabbit(EntityType.RABBIT, player.level());
        }

        // === Position und Rotation vom Spieler übernehmen ===
        dummyRabbit.setPos(player.getX(), player.getY(), player.getZ());
        // The previous-tick positions and rotations are copied too, so the renderer interpolates
        // with partialTick between the player's own old and new values and the rabbit moves as
        // smoothly as the player.
        dummyRabbit.xo = player.xo;
        dummyRabbit.yo = player.yo;
        dummyRabbit.zo = player.zo;
        dummyRabbit.setYRot(player.getYRot());
        dummyRabbit.yRotO = player.yRotO;
        dummyRabbit.setXRot(player.getXRot());
        dummyRabbit.xRotO = player.xRotO;
        dummyRabbit.yBodyRot = player.yBodyRot;
        dummyRabbit.yBodyRotO = player.yBodyRotO;
        dummyRabbit.yHeadRot = player.yHeadRot;
        dummyRabbit.yHeadRotO = player.yHeadRotO;

        // === Bewegung übernehmen für Animationen ===
        dummyRabbit.setDeltaMovement(player.getDeltaMovement());
        dummyRabbit.setOnGround(player.onGround());
        dummyRabbit.walkDist = player.walkDist;
        dummyRabbit.walkDistO = player.walkDistO;

        // Wichtig: Walk Animation basierend auf tatsächlicher Bewegung setzen
        double horizontalSpeed = Math.sqrt(player.getDeltaMovement().horizontalDistanceSqr());
        if (horizontalSpeed > 0.01) {
            // Speed is scaled by 3 to drive the hop animation; for example 0.1 blocks per tick
            // gives 0.3. Below 0.01 the speed is set to 0 so tiny drift does not animate.
            dummyRabbit.walkAnimation.update((float) horizontalSpeed * 3.0f, 1.0f);
        } else {
            dummyRabbit.walkAnimation.update(0.0f, 1.0f);
        }

        // Tick Count für andere Animationen
        dummyRabbit.tickCount = player.tickCount;

        // Springen-Status basierend auf Bewegung
        if (!player.onGround() && player.getDeltaMovement().y > 0) {
            // Jumping counts only while airborne and rising, so falling shows no jump pose.
            dummyRabbit.setJumping(true);
        } else {
            dummyRabbit.setJumping(false);
        }

        // Forced every frame because the instance is reused.
        dummyRabbit.setBaby(false);

        // === Variant setzen ===
        // Verwende lokale Daten für den Spieler selbst, empfangene Daten für andere
        int variant;
        // The local player's variant comes from local data; other players are looked up by UUID in
        // the synced cache.
        if (player == mc.player) {
            // Eigene Variante vom ClientCooldownData holen
            variant = ClientCooldownData.getRabbitVariant();
        } else {
            // Varianten anderer Spieler vom synchronisierten Cache holen
            variant = ClientCooldownData.getPlayerRabbitVariant(player.getUUID());
        }

        // Spezial-Varianten 7 und 8 bekommen spezielle Namen
        if (variant == 7) {
            // Variants 7 and 8 are not passed to byId; they render with id 1 plus a fixed custom
            // name.
            dummyRabbit.setVariant(Rabbit.Variant.byId(1)); // WHITE
            dummyRabbit.setCustomName(Component.literal("Toast"));
        } else if (variant == 8) {
            dummyRabbit.setVariant(Rabbit.Variant.byId(1)); // WHITE
            dummyRabbit.setCustomName(Component.literal("ZenRabbit"));
        } else {
            // The name is cleared first so a name from an earlier frame's special variant does not
            // stay on the reused rabbit.
            dummyRabbit.setCustomName(null);
            dummyRabbit.setVariant(Rabbit.Variant.byId(variant == 6 ? 99 : variant)); // 6: Killer Bunny, id 99 in the game
        }

        // The scale and offset must stay inside this push/pop pair, or they would leak into
        // everything drawn later this frame.
        poseStack.pushPose();

        // Render mit 2x Scale
        poseStack.scale(2.0F, 2.0F, 2.0F);

        // Wenn der Spieler reitet, etwas nach unten versetzen
        if (player.isPassenger()) {
            // Applied after the 2x scale, so the real downward shift is 0.3 blocks.
            poseStack.translate(0, -0.15, 0);
        }

        // Render das Kaninchen
        try {
            // Drawn at the origin of the pose stack the player event supplies, which already sits
            // at the player's position.
            renderManager.render(dummyRabbit, 0, 0, 0, 0, partialTick, poseStack, bufferSource, packedLight);
        } catch (Exception e) {
            // Fehler beim Rendern werden ignoriert
        }

        // Reached even when rendering throws, because the exception is caught, so the stack stays
        // balanced.
        poseStack.popPose();
    }
}
