// Stand-in for the host (Minecraft/NeoForge): Minecraft's maths helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {}

    /**
     * These are exact here, unlike the game, whose sin and cos read a lookup table.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
}
