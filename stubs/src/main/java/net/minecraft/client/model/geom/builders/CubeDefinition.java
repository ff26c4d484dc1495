// Stand-in for the host (Minecraft/NeoForge): one box of a model part before baking.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
    final float x, y, z, width, height, depth;
    final CubeDeformation grow;
    final boolean mirror;

    CubeDefinition(float x, float y, float z, float width, float height, float depth, CubeDeformation grow,
                   boolean mirror, int texU, int texV) {
        this.x = x; this.y = y; this.z = z;
        this.width = width; this.height = height; this.depth = depth;
        this.grow = grow;
        this.mirror = mirror;
    }

    /**
     * Texture offsets and mirror are dropped in this stub; Minecraft bakes them into cube UVs.
     */
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
            x + width + grow.growX, y + height + grow.growY, z + depth + grow.growZ);
    }
}
