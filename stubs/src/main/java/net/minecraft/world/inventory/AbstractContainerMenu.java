// Stand-in for the host (Minecraft/NeoForge): an open menu: its slots, shift-click moves, validity and close hook.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Moves what fits of the stack into slots start..end-1: onto equal stacks first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.getItem();
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(stack.getCount(), in.getMaxStackSize() - in.getCount());
                    in.grow(n);
                    stack.shrink(n);
                    slot.set(in);
                } else if (pass == 1 && in.isEmpty()) {
                    // Puts all the rest into the first empty slot; Minecraft caps it at the slot
                    // limit.
                    slot.set(stack.split(stack.getCount()));
                }
            }
        }
        return stack.getCount() != before;
    }

    /** Whether the player may keep using the menu; the server closes it once this is false. */
    public boolean stillValid(Player player) {
        return true;
    }

    /** Called when the menu closes. */
    public void removed(Player player) {
    }
}
