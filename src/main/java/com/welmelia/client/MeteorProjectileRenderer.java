package com.welmelia.client;

import com.welmelia.entity.MeteorProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Renderer for MeteorProjectile entities.
 * Renders as a large Fire Charge item.
 */
public class MeteorProjectileRenderer extends EntityRenderer<MeteorProjectile> {
    
    // Size multiplier: 8x larger
    private static final float SCALE = 8.0f;
    
    private final ItemRenderer itemRenderer;
    private final ItemStack fireChargeStack = new ItemStack(Items.FIRE_CHARGE);

    /**
     * The item renderer is taken from the context once and kept for every frame.
     */
    public MeteorProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(MeteorProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        
        // Scale massive
        poseStack.scale(SCALE, SCALE, SCALE);
        
        // Billboard effect - always face camera
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // After the camera orientation, this half turn about Y keeps the item's front towards the
        // viewer.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F)); // Face camera
        
        // Spin based on ticks
        float rotation = (entity.tickCount + partialTick) * 2.0f;
        // Spins 2 degrees per tick, so one full turn takes 180 ticks.
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));
        
        // Render the fire charge item as a "fireball" core
        // Use full brightness so it glows
        this.itemRenderer.renderStatic(fireChargeStack, ItemDisplayContext.GROUND, 
            15728880, // Full brightness
            OverlayTexture.NO_OVERLAY, 
            poseStack, buffer, entity.level(), entity.getId());
            
        poseStack.popPose();
        
        // Called after the pop, so the parent's work is not affected by the scale and rotation
        // above.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Returns a value only because the parent class requires one; the item renderer picks its own
     * texture.
     */
    @Override
    public ResourceLocation getTextureLocation(MeteorProjectile entity) {
        // Item rendering doesn't use this, but we must return something
        return ResourceLocation.withDefaultNamespace("textures/item/fire_charge.png");
    }
}
