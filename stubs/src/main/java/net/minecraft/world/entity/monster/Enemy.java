// Stand-in for the host (Minecraft/NeoForge): marker of hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
