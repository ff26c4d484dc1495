// Stand-in for the host (Minecraft/NeoForge): the 27-slot ender chest, saved as the player's "EnderItems" list.
package net.minecraft.world.inventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the real one, this adds no stillValid check against the ender chest block it was opened
 * from.
 */
public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }

    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < getContainerSize()) setItem(slot, ItemStack.parseOptional(registries, tag));
        }
    }

    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag tag = (CompoundTag) stack.save(registries);
                tag.putByte("Slot", (byte) i);
                list.add(tag);
            }
        }
        return list;
    }
}
