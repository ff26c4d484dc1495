// Stand-in for the host (Minecraft/NeoForge): a baked model part: pose, cubes and children; render sends each cube's quads through the PoseStack into the buffer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
        xScale = yScale = zScale = 1.0F;
    }

    /**
     * Ignores the pose in this stub; Minecraft keeps it as the initial pose that resetPose
     * restores.
     */
    public void setInitialPose(PartPose pose) { }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            PoseStack.Pose pose = poseStack.last();
            for (Cube cube : cubes) cube.compile(pose, buffer, packedLight, packedOverlay, color);
        }
        for (ModelPart child : children.values()) child.render(poseStack, buffer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }

    public static class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }

        /** Six faces, four vertices each, in part units (1/16 block). */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            float[] xs = {minX / 16F, maxX / 16F};
            float[] ys = {minY / 16F, maxY / 16F};
            float[] zs = {minZ / 16F, maxZ / 16F};
            int[][] faces = {
                {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}
            };
            float[][] normals = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};
            for (int f = 0; f < 6; f++) {
                Vector3f n = pose.normal().transform(new Vector3f(normals[f][0], normals[f][1], normals[f][2]));
                for (int corner : faces[f]) {
                    Vector3f p = pose.pose().transformPosition(new Vector3f(xs[corner & 1], ys[(corner >> 1) & 1], zs[(corner >> 2) & 1]));
                    // Every vertex gets texture coordinates 0,0 in this stub; Minecraft's cubes
                    // carry UVs from their texture offsets.
                    buffer.addVertex(p.x(), p.y(), p.z(), color, 0.0F, 0.0F, packedOverlay, packedLight, n.x(), n.y(), n.z());
                }
            }
        }
    }
}
