package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Client-side renderer for Lavadon class - handles scaled rendering
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class LavadonPlayerRenderer {

    // Lavadon model scale relative to a normal player height
    private static final float LAVADON_SCALE = 1.5277778f; // 2.75 / 1.8 = 1.5277778
    /**
     * Height that the scale is measured against.
     */
    private static final float NORMAL_PLAYER_HEIGHT = 1.8f;

    /**
     * Push here must be matched by the pop in the post event; both check the same class, so a
     * class change between them would leave the stack unbalanced.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

        // Only apply scaling to Lavadon players
        if (cap.getPlayerClass() == PlayerClass.LAVADON) {
            PoseStack poseStack = event.getPoseStack();
            poseStack.pushPose();

            // If player is riding something, adjust their render position
            if (player.isPassenger()) {
                // Calculate how much the Lavadon's hitbox is off from scaled model
                float scaledHeight = NORMAL_PLAYER_HEIGHT * LAVADON_SCALE; // 2.75
                // Negative offset: the scaled model is 0.95 blocks taller than a normal player.
                float heightDifference = NORMAL_PLAYER_HEIGHT - scaledHeight; // 1.8 - 2.75 = -0.95

                // Translate player DOWN, divided by the scale since the model is scaled up afterwards
                poseStack.translate(0.0, heightDifference / LAVADON_SCALE, 0.0);
            }

            // Scale the player model AFTER the translation so the scaling is applied relative to the adjusted position
            poseStack.scale(LAVADON_SCALE, LAVADON_SCALE, LAVADON_SCALE);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

        // Pop the transformation matrix
        if (cap.getPlayerClass() == PlayerClass.LAVADON) {
            // Pops only what the pre event pushed for a Lavadon player.
            event.getPoseStack().popPose();
        }
    }

    /**
     * Lowers the nametag with no push or pop; this assumes the pose stack is restored once the tag
     * is drawn.
     */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                // Move nametag DOWN by 0.5 blocks
                PoseStack poseStack = event.getPoseStack();
                poseStack.translate(0.0, -0.5, 0.0);
            }
        }
    }
}
