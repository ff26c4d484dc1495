/*
 * Defines and animates the Death Elemental's geometry. createBodyLayer builds six named cuboids on
 * a 64x64 texture, and the constructor looks five of them up in the baked root. Each frame,
 * setupAnim sets their rotations from the walk values and the entity's melee and casting flags,
 * then renderToBuffer draws the whole tree. The body is drawn only through the root and is never
 * posed.
 */
package com.welmelia.client;

import com.welmelia.WelmeliaMod;
import com.welmelia.entity.DeathElementalEntity;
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

/**
 * Model of the Death Elemental: a tall humanoid (about 38 px, to fit its 2.4-block hitbox) with
 * long arms. Melee swings both arms down from above; spell casting raises them to the sides.
 * Texture 64x64 (welmelia:textures/entity/death_elemental.png).
 */
public class DeathElementalModel<T extends DeathElementalEntity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(WelmeliaMod.id("death_elemental"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * The root must contain children with exactly the names createBodyLayer gives them; getChild
     * throws for a missing one.
     */
    public DeathElementalModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /**
     * Model space has y = 24 at the feet: legs 14 px, body 16 px, head 8 px.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.getRoot();
        // Worked heights in model space: the head box spans y -14 to -6, the body -6 to 10 and the
        // legs 10 to 24, which gives the 38 px total.
        parts.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, -6.0F, 0.0F));
        parts.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16)
            .addBox(-5.0F, 0.0F, -3.0F, 10.0F, 16.0F, 6.0F), PartPose.offset(0.0F, -6.0F, 0.0F));
        // The arm pivot sits at shoulder height (y -4), just outside the 10-wide body. The 18-long
        // box hangs from y -6 to 12, so a rotation swings the whole arm about the shoulder.
        parts.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(32, 16)
            .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 18.0F, 4.0F), PartPose.offset(-7.0F, -4.0F, 0.0F));
        // mirror() flips the UVs so the left arm reuses the right arm's texture area at (32, 16);
        // the legs do the same at (0, 38).
        parts.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 16).mirror()
            .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 18.0F, 4.0F), PartPose.offset(7.0F, -4.0F, 0.0F));
        parts.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 38)
            .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F), PartPose.offset(-2.5F, 10.0F, 0.0F));
        parts.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 38).mirror()
            .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F), PartPose.offset(2.5F, 10.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

        // Walk cycle: legs swing opposite each other, arms opposite their leg.
        float swing = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
        this.rightLeg.xRot = swing * 1.4F;
        this.leftLeg.xRot = -swing * 1.4F;
        this.rightArm.xRot = -swing;
        this.leftArm.xRot = swing;
        // zRot is reset every frame because the melee branch sets only xRot. Without this reset,
        // an arm spread left over from casting would carry into the next strike.
        this.rightArm.zRot = 0.0F;
        this.leftArm.zRot = 0.0F;

        // Melee is checked first, so it wins when both flags are set; either branch replaces the
        // walk swing on the arms.
        if (entity.isMeleeAttacking()) {
            // Both arms raised over the head, ready to strike down.
            this.rightArm.xRot = -2.6F;
            // -2.6 rad is about 149 degrees, putting the arms almost straight up.
            this.leftArm.xRot = -2.6F;
        } else if (entity.isSpellCasting()) {
            // Arms spread out and up, trembling slightly.
            float tremble = Mth.cos(ageInTicks * 0.9F) * 0.1F;
            this.rightArm.xRot = -0.4F;
            this.leftArm.xRot = -0.4F;
            // The tremble moves zRot between 2.1 and 2.3 rad, one cycle about every 7 ticks (2π /
            // 0.9). The left arm takes the negated angle so both arms spread outward.
            this.rightArm.zRot = 2.2F + tremble;
            this.leftArm.zRot = -2.2F - tremble;
        } else {
            // Idle drift of the arms.
            float idle = Mth.sin(ageInTicks * 0.067F) * 0.05F;
            // The drift swings 0.05 rad either side of 0.1, one cycle about every 94 ticks (2π /
            // 0.067).
            this.rightArm.zRot = 0.1F + idle;
            this.leftArm.zRot = -0.1F - idle;
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
