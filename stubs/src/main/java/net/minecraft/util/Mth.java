// Stand-in for the host (Minecraft/NeoForge): Minecraft's maths helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    private Mth() {}

    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static long lfloor(double v) { return (long) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static int lerpInt(float delta, int start, int end) { return start + floor(delta * (end - start)); }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }
    public static int square(int v) { return v * v; }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int sign(double v) { return v == 0 ? 0 : v > 0 ? 1 : -1; }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
    public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }
    public static int positiveModulo(int a, int b) { return Math.floorMod(a, b); }
    public static float positiveModulo(float a, float b) { return (a % b + b) % b; }
    public static double positiveModulo(double a, double b) { return (a % b + b) % b; }
    public static boolean equal(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5F; }

    public static float wrapDegrees(float v) {
        float f = v % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double wrapDegrees(double v) {
        double d = v % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    public static float approachDegrees(float current, float target, float step) {
        float d = wrapDegrees(target - current);
        return current + clamp(d, -step, step);
    }

    public static double inverseLerp(double v, double start, double end) { return (v - start) / (end - start); }

    public static double clampedLerp(double start, double end, double delta) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    public static int nextInt(RandomSource random, int min, int max) { return min >= max ? min : random.nextInt(max - min + 1) + min; }
    public static float nextFloat(RandomSource random, float min, float max) { return min >= max ? min : random.nextFloat() * (max - min) + min; }
    public static double nextDouble(RandomSource random, double min, double max) { return min >= max ? min : random.nextDouble() * (max - min) + min; }

    public static int color(int r, int g, int b) { return r << 16 | g << 8 | b; }
}
