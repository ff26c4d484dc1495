/*
 * Shows a fixed notice that the player has no active contracts, with a Close button that runs
 * onClose; the world stays visible under a dark, unblurred fill and the game is not paused.
 */
package com.welmelia.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NoContractsScreen extends Screen {
    
    public NoContractsScreen() {
        super(Component.literal("Contracts"));
    }

    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // Uses the same anchor as render, so the button at startY + 60 sits below the title at
        // startY and the two text lines at startY + 20 and startY + 35.
        int startY = this.height / 2 - 50;
        
        // Close Button
        this.addRenderableWidget(
            Button.builder(
                Component.literal("§eClose"),
                button -> this.onClose()
            )
            .bounds(centerX - 50, startY + 60, 100, 20)
            .build()
        );
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Background
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        int centerX = this.width / 2;
        int startY = this.height / 2 - 50;
        
        // Title
        guiGraphics.drawCenteredString(
            this.font,
            "§d§l=== CONTRACTS ===",
            centerX,
            startY,
            0xFFFFFF
        );
        
        // No contracts message
        guiGraphics.drawCenteredString(
            this.font,
            "§7You have no active contracts.",
            centerX,
            startY + 20,
            0xAAAAAA
        );
        
        guiGraphics.drawCenteredString(
            this.font,
            "§7Contracts can be offered by Lich Zen players.",
            centerX,
            startY + 35,
            0xAAAAAA
        );
        
        // Widgets are drawn last so the Close button sits above the dark fill.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur effect
    }
}
