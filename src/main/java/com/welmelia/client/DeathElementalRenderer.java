/*
 * Draws the Death Elemental mob using a model baked from DeathElementalModel's layer and a single
 * texture, with the shadow radius of 0.7 blocks passed to MobRenderer.
 */
package com.welmelia.client;

import com.welmelia.entity.DeathElementalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for Death Elemental
 */
public class DeathElementalRenderer extends MobRenderer<DeathElementalEntity, DeathElementalModel<DeathElementalEntity>> {
    
    private static final ResourceLocation TEXTURE = 
        ResourceLocation.fromNamespaceAndPath("welmelia", "textures/entity/death_elemental.png");
    
    public DeathElementalRenderer(EntityRendererProvider.Context context) {
        super(context, new DeathElementalModel<>(context.bakeLayer(DeathElementalModel.LAYER_LOCATION)), 0.7f);
    }
    
    @Override
    public ResourceLocation getTextureLocation(DeathElementalEntity entity) {
        // The same texture is returned for every entity, whatever its state, so all Death
        // Elementals look alike.
        return TEXTURE;
    }
}
