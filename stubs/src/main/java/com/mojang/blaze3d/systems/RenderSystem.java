// Stand-in for the host (Minecraft/NeoForge): render state calls; nothing is drawn, so they only keep the line width.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static float lineWidth = 1.0F;

    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void lineWidth(float width) { lineWidth = width; }
    public static float getShaderLineWidth() { return lineWidth; }
}
