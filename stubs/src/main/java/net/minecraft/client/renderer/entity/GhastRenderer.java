// Stand-in for the host (Minecraft/NeoForge): renderer for the vanilla Ghast (a plain box model).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SimpleBoxModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Ghast;

public class GhastRenderer extends MobRenderer<Ghast, EntityModel<Ghast>> {
    public GhastRenderer(EntityRendererProvider.Context context) {
        super(context, SimpleBoxModel.humanoid().<Ghast>cast(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Ghast entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/ghast/ghast.png");
    }
}
