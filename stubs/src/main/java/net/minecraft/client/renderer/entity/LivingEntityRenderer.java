// Stand-in for the host (Minecraft/NeoForge): renders a living entity's model (flipped, animated) into the buffer, then its layers, then the name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    /**
     * Drops shadowRadius, which the game's renderer keeps as the entity's shadow size.
     */
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Takes body yaw uninterpolated; the game blends it from the last tick and adds death and
        // sleep turns.
        float bodyRot = entity.yBodyRot;
        float age = entity.tickCount + partialTick;
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        scale(entity, poseStack, partialTick);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float limbSpeed = entity.walkAnimation.speed(partialTick);
        float limbPos = entity.walkAnimation.position(partialTick);
        model.prepareMobModel(entity, limbPos, limbSpeed, partialTick);
        model.setupAnim(entity, limbPos, limbSpeed, age, entity.getYHeadRot() - bodyRot, entity.getXRot());
        if (!entity.isInvisible()) {
            // Always NO_OVERLAY here, so no red hurt tint as in the game.
            model.renderToBuffer(poseStack, bufferSource.getBuffer(model.renderType(getTextureLocation(entity))),
                packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, bufferSource, packedLight, entity, limbPos, limbSpeed, partialTick, age, entity.getYHeadRot() - bodyRot, entity.getXRot());
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
