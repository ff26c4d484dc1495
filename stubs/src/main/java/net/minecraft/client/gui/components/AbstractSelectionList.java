// Stand-in for the host (Minecraft/NeoForge): a scrolling list of rows; draws the visible rows, clicks reach the row under the cursor.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void replaceEntries(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
        setScrollAmount(scrollAmount);
    }
    /**
     * The body is empty, so no entry is ever selected. Minecraft's list stores the selection and
     * highlights that row.
     */
    public void setSelected(E entry) { }

    public int getRowWidth() { return 220; }
    public int getRowLeft() { return getX() + width / 2 - getRowWidth() / 2 + 2; }
    protected int getRowTop(int index) { return getY() + 4 - (int) scrollAmount + index * itemHeight; }
    protected int getScrollbarPosition() { return getX() + width / 2 + 124; }

    public int getMaxScroll() { return Math.max(0, children.size() * itemHeight + 4 - (height - 4)); }
    public void setScrollAmount(double amount) { scrollAmount = Math.max(0, Math.min(amount, getMaxScroll())); }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX > left + getRowWidth() || mouseY < getY() || mouseY >= getY() + height) return null;
        int index = (int) ((mouseY - getY() - 4 + scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            setSelected(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight < getY() || top > getY() + height) continue;
            E entry = children.get(i);
            entry.render(guiGraphics, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private boolean focused;

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override public void setFocused(boolean focused) { this.focused = focused; }
        @Override public boolean isFocused() { return focused; }
    }
}
