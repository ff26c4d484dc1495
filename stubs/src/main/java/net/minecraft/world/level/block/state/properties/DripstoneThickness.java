// Stand-in for the host (Minecraft/NeoForge): the thickness of a pointed dripstone segment.
package net.minecraft.world.level.block.state.properties;

public enum DripstoneThickness {
    TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE
}
