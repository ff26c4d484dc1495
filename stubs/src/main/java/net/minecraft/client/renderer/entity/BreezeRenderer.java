// Stand-in for the host (Minecraft/NeoForge): renderer for the vanilla Breeze (a plain box model).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SimpleBoxModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.breeze.Breeze;

public class BreezeRenderer extends MobRenderer<Breeze, EntityModel<Breeze>> {
    public BreezeRenderer(EntityRendererProvider.Context context) {
        super(context, SimpleBoxModel.humanoid().<Breeze>cast(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Breeze entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/breeze/breeze.png");
    }
}
