// Stand-in for the host (Minecraft/NeoForge): the rabbit renderer; texture by variant ("Toast" named rabbits use the toast texture).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SimpleBoxModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;

public class RabbitRenderer extends MobRenderer<Rabbit, EntityModel<Rabbit>> {
    public RabbitRenderer(EntityRendererProvider.Context context) {
        super(context, SimpleBoxModel.small().<Rabbit>cast(), 0.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(Rabbit rabbit) {
        if (rabbit.hasCustomName() && "Toast".equals(rabbit.getCustomName().getString())) {
            return ResourceLocation.withDefaultNamespace("textures/entity/rabbit/toast.png");
        }
        String name = switch (rabbit.getVariant()) {
            case BROWN -> "brown";
            case WHITE -> "white";
            case BLACK -> "black";
            case WHITE_SPLOTCHED -> "white_splotched";
            case GOLD -> "gold";
            case SALT -> "salt";
            case EVIL -> "caerbannog";
        };
        return ResourceLocation.withDefaultNamespace("textures/entity/rabbit/" + name + ".png");
    }
}
