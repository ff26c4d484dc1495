// Stand-in for the host (Minecraft/NeoForge): a level as block events see it.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
}
