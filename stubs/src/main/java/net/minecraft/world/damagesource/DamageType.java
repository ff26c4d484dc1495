// Stand-in for the host (Minecraft/NeoForge): a damage type (message id and food exhaustion).
package net.minecraft.world.damagesource;

/**
 * The real type also carries scaling, death effects and a death message kind.
 */
public record DamageType(String msgId, float exhaustion) {
}
