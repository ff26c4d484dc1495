package com.welmelia.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RabbitRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Custom renderer for rabbits with special names
 * Used to show Zen Rabbit with its own texture
 */
@OnlyIn(Dist.CLIENT)
public class CustomRabbitRenderer extends RabbitRenderer {
    
    /**
     * The texture is loaded from this mod's own namespace.
     */
    private static final ResourceLocation ZEN_RABBIT_TEXTURE = 
        ResourceLocation.fromNamespaceAndPath("welmelia", "textures/entity/rabbit/zen_rabbit.png");

    public CustomRabbitRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(Rabbit rabbit) {
        // Check if the rabbit has the "ZenRabbit" custom name
        if (rabbit.hasCustomName() && "ZenRabbit".equals(rabbit.getCustomName().getString())) {
            return ZEN_RABBIT_TEXTURE;
        }
        // Otherwise use the default rabbit texture
        return super.getTextureLocation(rabbit);
    }
}
