// Stand-in for the host (Minecraft/NeoForge): a particle type (registered in BuiltInRegistries.PARTICLE_TYPE).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {

    /**
     * Drops overrideLimiter, which the real class stores and exposes.
     */
    protected ParticleType(boolean overrideLimiter) { }
}
