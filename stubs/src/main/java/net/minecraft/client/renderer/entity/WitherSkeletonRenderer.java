// Stand-in for the host (Minecraft/NeoForge): renderer for the vanilla WitherSkeleton (a plain box model).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SimpleBoxModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.WitherSkeleton;

public class WitherSkeletonRenderer extends MobRenderer<WitherSkeleton, EntityModel<WitherSkeleton>> {
    public WitherSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context, SimpleBoxModel.humanoid().<WitherSkeleton>cast(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(WitherSkeleton entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/skeleton/wither_skeleton.png");
    }
}
