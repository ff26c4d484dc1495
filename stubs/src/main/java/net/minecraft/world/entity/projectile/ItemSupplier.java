// Stand-in for the host (Minecraft/NeoForge): a projectile that shows an item (rendered by ThrownItemRenderer).
package net.minecraft.world.entity.projectile;

/**
 * Empty here; vanilla declares getItem().
 */
public interface ItemSupplier {
}
