// Stand-in for the host (Minecraft/NeoForge): renderer for the vanilla Blaze (a plain box model).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SimpleBoxModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Blaze;

public class BlazeRenderer extends MobRenderer<Blaze, EntityModel<Blaze>> {
    public BlazeRenderer(EntityRendererProvider.Context context) {
        super(context, SimpleBoxModel.humanoid().<Blaze>cast(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Blaze entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/blaze.png");
    }
}
