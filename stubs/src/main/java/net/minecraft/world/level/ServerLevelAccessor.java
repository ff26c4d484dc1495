// Stand-in for the host (Minecraft/NeoForge): what finalizeSpawn receives (the server level).
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
