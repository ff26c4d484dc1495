// Stand-in for the host (Minecraft/NeoForge): a player's 36 item slots, 4 armor slots and offhand, with NBT and death drops.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Slot indexes run through main, then armor, then offhand for Container access, while NBT uses
 * slot bytes 0, 100 and 150 as bases.
 */
public class Inventory implements Container {

    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Adds the stack: first onto matching stacks, then into free slots. Returns true if anything was taken. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (ItemStack slot : items) {
            // Only the main list is scanned, in order; Minecraft's add first tries the selected
            // hotbar slot and then the offhand for a stack to merge with.
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) return true;
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(move));
            stack.shrink(move);
        }
        return stack.getCount() < before;
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    // Each stack drops at the player through spawnAtLocation, whereas Minecraft's
                    // dropAll uses player.drop and flings items in random directions.
                    player.spawnAtLocation(stack);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack getItem(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(slot[0]);
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        int[] slot = {index};
        NonNullList<ItemStack> list = listFor(slot);
        if (list != null) list.set(slot[0], stack);
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }

    public ListTag save(ListTag tag) {
        for (int i = 0; i < items.size(); i++) saveSlot(tag, items.get(i), i);
        for (int i = 0; i < armor.size(); i++) saveSlot(tag, armor.get(i), 100 + i);
        for (int i = 0; i < offhand.size(); i++) saveSlot(tag, offhand.get(i), 150 + i);
        return tag;
    }

    private void saveSlot(ListTag tag, ItemStack stack, int slot) {
        if (stack.isEmpty()) return;
        CompoundTag c = (CompoundTag) stack.save(player.registryAccess());
        c.putByte("Slot", (byte) slot);
        tag.add(c);
    }

    public void load(ListTag tag) {
        clearContent();
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag c = tag.getCompound(i);
            int slot = c.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), c);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }
}
