// Stand-in for the host (Minecraft/NeoForge): a named potion (only as the type of PotionContents.potion).
package net.minecraft.world.item.alchemy;

public class Potion {
}
