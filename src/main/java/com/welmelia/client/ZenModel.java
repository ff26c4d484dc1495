/*
 * Defines and animates the robed figure drawn for a Lich Zen player. createBodyLayer builds five
 * named cuboids, and the constructor keeps the four that move. Each frame, setupAnim sets the
 * head, arm and robe rotations, then renderToBuffer draws the whole root. The body has no field
 * and keeps its rest pose.
 */
package com.welmelia.client;

import com.welmelia.WelmeliaMod;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Model drawn in place of a Lich Zen player: a robed figure (head, upper body, wide robe, thin
 * arms), 32 px tall with y = 24 at the feet. LichZenPlayerRenderer lifts, flips and scales it.
 * Texture 64x64 (welmelia:textures/entity/zen.png).
 */
public class ZenModel<T extends LivingEntity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(WelmeliaMod.id("zen"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart robe;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public ZenModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.robe = root.getChild("robe");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.getRoot();
        // Spans in model space: head y -16 to -8, body -8 to 4, robe 4 to 24, so the robe reaches
        // the feet line.
        parts.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, -8.0F, 0.0F));
        parts.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16)
            .addBox(-5.0F, 0.0F, -3.0F, 10.0F, 12.0F, 6.0F), PartPose.offset(0.0F, -8.0F, 0.0F));
        // The robe is 2 px wider and deeper than the body and pivots at its top edge (y 4), so
        // xRot swings its hem outward.
        parts.addOrReplaceChild("robe", CubeListBuilder.create().texOffs(0, 34)
            .addBox(-6.0F, 0.0F, -4.0F, 12.0F, 20.0F, 8.0F), PartPose.offset(0.0F, 4.0F, 0.0F));
        parts.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(32, 0)
            .addBox(-1.5F, -1.0F, -1.5F, 3.0F, 14.0F, 3.0F), PartPose.offset(-6.5F, -6.0F, 0.0F));
        // mirror() lets the left arm share the right arm's UVs at (32, 0).
        parts.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 0).mirror()
            .addBox(-1.5F, -1.0F, -1.5F, 3.0F, 14.0F, 3.0F), PartPose.offset(6.5F, -6.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

        // Arms swing with the walk and drift slowly when standing; the robe sways with the walk.
        float swing = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
        float idle = Mth.sin(ageInTicks * 0.067F) * 0.05F;
        // At 0.8 the arms reach at most 0.8 rad each way at full stride (limbSwingAmount 1, cosine
        // 1), the right arm against the left.
        this.rightArm.xRot = swing * 0.8F;
        this.leftArm.xRot = -swing * 0.8F;
        // The left arm takes the negated angle so both arms drift outward together, 0.1 rad plus
        // or minus 0.05.
        this.rightArm.zRot = 0.1F + idle;
        this.leftArm.zRot = -0.1F - idle;
        // abs() keeps the tilt one-way and peaking twice per stride. At full stride it reaches
        // 0.15 rad, and standing still it is 0.
        this.robe.xRot = Math.abs(swing) * 0.15F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
