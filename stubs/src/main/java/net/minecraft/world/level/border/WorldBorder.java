// Stand-in for the host (Minecraft/NeoForge): the fixed vanilla world border.
package net.minecraft.world.level.border;

public class WorldBorder {
    private static final double SIZE = 5.9999968E7;

    public boolean isWithinBounds(double x, double z) {
        return Math.abs(x) < SIZE / 2 && Math.abs(z) < SIZE / 2;
    }
}
