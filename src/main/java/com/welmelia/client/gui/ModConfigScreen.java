/*
 * Shows a centred settings panel with three buttons. One toggles the UI edit mode through
 * UIEditMode, one restores the default layout through the UIConfig singleton and reports it in
 * chat, and one returns to the screen that opened this one, as onClose does. render paints the
 * backdrop, the bordered panel, a vertical gradient header and the text, then the buttons last so
 * they stay on top. Button and text offsets all come from the screen centre, so they line up with
 * the fixed 300 by 200 panel at any window size.
 */
package com.welmelia.client.gui;

import com.welmelia.client.UIConfig;
import com.welmelia.client.UIEditMode;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * In-game config screen for UI element positioning
 */
@OnlyIn(Dist.CLIENT)
public class ModConfigScreen extends Screen {
    
    private final Screen lastScreen;
    
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 200;
    /**
     * Buttons are 240 wide inside the 300-wide panel, leaving 30 pixels on each side.
     */
    private static final int BUTTON_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 24;
    
    public ModConfigScreen(Screen lastScreen) {
        super(Component.literal("Welmelia Settings"));
        this.lastScreen = lastScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // The panel spans centerY - 100 to centerY + 100 and its header ends at centerY - 55, so
        // the first button at centerY - 50 sits just under the header.
        int centerY = this.height / 2;
        int buttonX = centerX - BUTTON_WIDTH / 2;
        
        // Open Edit Mode button
        this.addRenderableWidget(
            Button.builder(
                Component.literal("✎ Open UI Editor"),
                button -> {
                    // Only switches the edit mode; this screen stays open.
                    UIEditMode.toggleEditMode();
                }
            )
            .bounds(buttonX, centerY - 50, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build()
        );
        
        // Reset to Default button
        this.addRenderableWidget(
            Button.builder(
                Component.literal("⟲ Reset UI to Default"),
                button -> {
                    UIConfig.getInstance().resetToDefault();
                    // The reset runs even without a player; the chat confirmation needs a player
                    // to show it to.
                    if (this.minecraft != null && this.minecraft.player != null) {
                        this.minecraft.player.displayClientMessage(
                            Component.literal("§aUI positions reset to default!"), 
                            false
                        );
                    }
                }
            )
            .bounds(buttonX, centerY - 15, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build()
        );
        
        // Done button
        this.addRenderableWidget(
            Button.builder(
                Component.literal("✓ Done"),
                button -> {
                    this.minecraft.setScreen(lastScreen);
                }
            )
            .bounds(buttonX, centerY + 40, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build()
        );
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Base background first, so it stays beneath the panel and text
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        
        // Semi-transparent background
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        int centerX = this.width / 2;
        // The reset button ends at centerY + 9 and Done starts at centerY + 40, so the hint drawn
        // at centerY + 18 falls in the gap between them.
        int centerY = this.height / 2;
        int panelX = centerX - PANEL_WIDTH / 2;
        int panelY = centerY - PANEL_HEIGHT / 2;
        
        // Panel background
        drawGradientPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        
        // Gradient header
        drawGradientRect(guiGraphics, panelX, panelY, panelX + PANEL_WIDTH, panelY + 45,
            0xE0443366, 0xE0221133);
        
        // Title
        guiGraphics.drawCenteredString(
            this.font,
            "§l§5⚙ Welmelia Settings ⚙",
            centerX,
            panelY + 10,
            0xFFFFFF
        );
        
        // Description
        guiGraphics.drawCenteredString(
            this.font,
            "§7Configure your mod settings",
            centerX,
            panelY + 28,
            0xCCCCCC
        );
        
        // Info text near buttons
        guiGraphics.drawCenteredString(
            this.font,
            "§8Drag and position UI elements on screen",
            centerX,
            centerY + 18,
            0x888888
        );
        
        // Bottom hint
        guiGraphics.drawCenteredString(
            this.font,
            "§8Press ESC or click Done to close",
            centerX,
            panelY + PANEL_HEIGHT - 15,
            0x666666
        );
        
        // Render buttons
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Draw the panel background with its borders
     */
    private void drawGradientPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        // Main panel background
        guiGraphics.fill(x, y, x + width, y + height, 0xD0000000);
        
        // Top and bottom borders
        guiGraphics.fill(x, y, x + width, y + 2, 0xFF8B8B8B);
        // The bottom and right edges use a darker grey than the top and left, giving the panel a
        // raised look.
        guiGraphics.fill(x, y + height - 2, x + width, y + height, 0xFF444444);
        
        // Side borders
        guiGraphics.fill(x, y, x + 2, y + height, 0xFF666666);
        guiGraphics.fill(x + width - 2, y, x + width, y + height, 0xFF444444);
        
        // Inner highlight
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0x40FFFFFF);
    }
    
    /**
     * Draw gradient rectangle
     */
    private void drawGradientRect(GuiGraphics guiGraphics, int left, int top, int right, int bottom, int startColor, int endColor) {
        // Fills one 1-pixel row at a time, blending the alpha, red, green and blue bytes
        // separately from startColor toward endColor. For the 45-row header, red goes from 0x44
        // (68) at row 0 to 68 * (1 - 22/45) + 34 * 22/45 ≈ 51 at row 22. The ratio stops at
        // (height - 1) / height, so the last row is close to endColor but not equal to it. A
        // bottom at or above top draws nothing.
        int height = bottom - top;
        for (int i = 0; i < height; i++) {
            float ratio = (float) i / height;
            int r = (int) ((startColor >> 16 & 0xFF) * (1 - ratio) + (endColor >> 16 & 0xFF) * ratio);
            int g = (int) ((startColor >> 8 & 0xFF) * (1 - ratio) + (endColor >> 8 & 0xFF) * ratio);
            int b = (int) ((startColor & 0xFF) * (1 - ratio) + (endColor & 0xFF) * ratio);
            int a = (int) ((startColor >> 24 & 0xFF) * (1 - ratio) + (endColor >> 24 & 0xFF) * ratio);
            
            // Each channel stays within 0..255 because it is a weighted mean of two bytes, so the
            // shifted bytes cannot overlap.
            int color = (a << 24) | (r << 16) | (g << 8) | b;
            guiGraphics.fill(left, top + i, right, top + i + 1, color);
        }
    }
    
    @Override
    public void onClose() {
        // Escape and the Done button both go back to lastScreen instead of closing straight to the
        // game.
        this.minecraft.setScreen(lastScreen);
    }
    
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background is drawn at the start of render
    }
    
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur effect
    }
}
