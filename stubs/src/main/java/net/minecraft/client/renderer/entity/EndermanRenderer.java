// Stand-in for the host (Minecraft/NeoForge): renderer for the vanilla EnderMan (a plain box model).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SimpleBoxModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.EnderMan;

public class EndermanRenderer extends MobRenderer<EnderMan, EntityModel<EnderMan>> {
    public EndermanRenderer(EntityRendererProvider.Context context) {
        super(context, SimpleBoxModel.humanoid().<EnderMan>cast(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(EnderMan entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/enderman/enderman.png");
    }
}
