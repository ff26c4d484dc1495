// Stand-in for the host (Minecraft/NeoForge): the camera at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;

    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        // Always at the eyes; Minecraft's camera moves back in third person.
        this.position = entity.getEyePosition(partialTick);
        this.xRot = entity.getViewXRot(partialTick);
        this.yRot = entity.getViewYRot(partialTick);
        this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
}
