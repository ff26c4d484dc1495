// Stand-in for the host (Minecraft/NeoForge): render state calls; nothing is drawn, so they do nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void lineWidth(float width) {}
}
