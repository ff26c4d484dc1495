// Stand-in for the host (Minecraft/NeoForge): random numbers (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

/**
 * Declares only four of the game's methods; there is no nextInt(), nextLong, nextBoolean, fork or
 * setSeed.
 */
public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }

    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    double nextGaussian();
}
