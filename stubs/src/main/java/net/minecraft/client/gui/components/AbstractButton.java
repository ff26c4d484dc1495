// Stand-in for the host (Minecraft/NeoForge): a widget pressed by click, Enter or Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (active && visible && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            // Minecraft also plays the click sound here.
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills replace Minecraft's button sprites.
        int bg = !active ? 0xFF404040 : isHoveredOrFocused() ? 0xFF7070A0 : 0xFF606060;
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        guiGraphics.drawCenteredString(net.minecraft.client.Minecraft.getInstance().font, getMessage(),
            getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
