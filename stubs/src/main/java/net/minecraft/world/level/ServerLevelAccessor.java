// Stand-in for the host (Minecraft/NeoForge): what finalizeSpawn receives (the server level).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    ServerLevel getLevel();
}
