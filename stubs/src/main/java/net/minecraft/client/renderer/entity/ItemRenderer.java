// Stand-in for the host (Minecraft/NeoForge): renders an item as one flat quad into the buffer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        if (stack.isEmpty()) return;
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutout(BLOCK_ATLAS));
        PoseStack.Pose pose = poseStack.last();
        float[][] corners = {{-0.5F, -0.5F}, {0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}};
        for (float[] c : corners) {
            vc.addVertex(pose, c[0], c[1], 0.0F).setColor(-1).setUv(0, 0).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, 0, 0, 1);
        }
    }
}
