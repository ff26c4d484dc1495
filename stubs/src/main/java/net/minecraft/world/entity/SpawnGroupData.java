// Stand-in for the host (Minecraft/NeoForge): data shared by mobs spawned together (passed through finalizeSpawn).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
