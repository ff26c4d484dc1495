// Stand-in for the host (Minecraft/NeoForge): the cursor position in window pixels (off screen until the host moves it).
package net.minecraft.client;

public class MouseHandler {
    /**
     * Minecraft starts the cursor at 0.
     */
    private double xpos = -1;
    private double ypos = -1;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** Host: place the cursor (window pixels). */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
