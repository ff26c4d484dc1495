// Stand-in for the host (Minecraft/NeoForge): a screen over a container menu (176x166 panel); draws its title and the items in its slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawString(font, title, leftPos + 8, topPos + 6, 0x404040, false);
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                // Stacks show as count-and-name text in this stub; Minecraft draws each item's
                // icon with its count.
                guiGraphics.drawString(font, label(stack), leftPos + slot.x, topPos + slot.y, 0xFFFFFF, false);
            }
        }
    }

    private static String label(ItemStack stack) {
        return stack.getCount() + "x " + stack.getHoverName().getString();
    }

    /** A click on an item's label moves the stack to the other part of the menu, as a shift-click does. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot hit = null;
        double best = Double.MAX_VALUE;
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            int x = leftPos + slot.x;
            int w = Math.max(16, font.width(label(stack)));
            double d = Math.abs(mouseX - (x + w / 2.0));
            if (!stack.isEmpty() && mouseX >= x && mouseX < x + w && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16 && d < best) {
                best = d;
                hit = slot;
            }
        }
        if (hit == null || minecraft.player == null) return false;
        // This stub runs quickMoveStack on the client's menu itself; Minecraft instead sends the
        // click to the server through the game mode.
        menu.quickMoveStack(minecraft.player, hit.index);
        return true;
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft.options.keyInventory.getKey().getValue() == keyCode) {
            onClose();
            return true;
        }
        return false;
    }
}
