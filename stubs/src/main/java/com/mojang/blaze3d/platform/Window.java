// Stand-in for the host (Minecraft/NeoForge): a fixed 1920x1080 window at gui scale 3 (640x360 gui pixels).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1920;
    private final int height = 1080;
    private final int guiScale = 3;

    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
