// Stand-in for the host (Minecraft/NeoForge): a list of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /**
     * Does nothing by default here; the real interface leaves it abstract.
     */
    default void setChanged() {
    }
}
