// Stand-in for the host (Minecraft/NeoForge): a plain model of a few boxes, used for the vanilla mobs and the player here.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class SimpleBoxModel<T extends Entity> extends EntityModel<T> {
    protected final ModelPart root;
    protected final ModelPart head;

    public SimpleBoxModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    /** A humanoid: head, body, two arms, two legs (player size). */
    public static SimpleBoxModel<Entity> humanoid() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition p = mesh.getRoot();
        p.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        p.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        p.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-3, -2, -2, 4, 12, 4), PartPose.offset(-5, 2, 0));
        p.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1, -2, -2, 4, 12, 4), PartPose.offset(5, 2, 0));
        p.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-1.9F, 12, 0));
        p.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(1.9F, 12, 0));
        return new SimpleBoxModel<>(p.bake(64, 64));
    }

    /** A small quadruped: head and body (rabbit size). */
    public static SimpleBoxModel<Entity> small() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition p = mesh.getRoot();
        p.addOrReplaceChild("head", CubeListBuilder.create().addBox(-2.5F, -4, -5, 5, 4, 5), PartPose.offset(0, 16, -1));
        p.addOrReplaceChild("body", CubeListBuilder.create().addBox(-3, -2, -10, 6, 5, 10), PartPose.offset(0, 19, 8));
        return new SimpleBoxModel<>(p.bake(64, 32));
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> SimpleBoxModel<E> cast() {
        return (SimpleBoxModel<E>) this;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turns in this stub; vanilla mob models also swing their limbs with
        // limbSwing.
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
