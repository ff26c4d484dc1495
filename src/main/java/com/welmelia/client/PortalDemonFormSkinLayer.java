package com.welmelia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a Portal Demon with the custom skin of its current form, in the player renderer's own
 * pass: turned, posed and animated as the renderer left the model for armour and the other
 * layers. PlayerModelScaleRenderer hides the model for that frame, so the normal skin is not
 * drawn under it.
 */
public class PortalDemonFormSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PortalDemonFormSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ResourceLocation skin = PlayerModelScaleRenderer.formSkin(player);
        if (skin != null && !player.isInvisible()) {
            PlayerModel<AbstractClientPlayer> model = getParentModel();
            model.setAllVisible(true);
            model.renderToBuffer(poseStack, bufferSource.getBuffer(model.renderType(skin)), packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
