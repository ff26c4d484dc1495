/*
 * Shows nine rabbit appearance buttons in a two-column grid, marks the one matching the variant
 * passed in, and sends the clicked index to the server before closing. init and render compute the
 * same grid start, so the title and subtitle sit just above the first row.
 */
package com.welmelia.client.gui;

import com.welmelia.network.ModNetworking;
import com.welmelia.network.SetRabbitVariantPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class RabbitVariantSelectionScreen extends Screen {
    
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 30;
    private static final int BUTTON_SPACING = 10;
    /**
     * The array position is the variant number sent to the server, so index 0 is "Brown" and index
     * 8 is "Zen Rabbit"; the loop in init assumes exactly nine entries.
     */
    private static final String[] VARIANT_NAMES = {
        "Brown",
        "White",
        "Black",
        "Black & White",
        "Gold",
        "Salt & Pepper",
        "Killer Bunny",
        "Toast",
        "Zen Rabbit"
    };

    private int currentVariant;
    
    public RabbitVariantSelectionScreen(int currentVariant) {
        super(Component.literal("Select Rabbit Texture"));
        this.currentVariant = currentVariant;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // Five rows of 30 high buttons with 10 between them give 5*40-10 = 190. Centring that and
        // shifting down 20 puts row 0 at y 45 on a 240 high screen.
        int totalButtonHeight = (BUTTON_HEIGHT + BUTTON_SPACING) * 5 - BUTTON_SPACING;
        int startY = this.height / 2 - totalButtonHeight / 2 + 20;
        
        // Create buttons for each variant (2 columns, 5 rows)
        for (int i = 0; i < 9; i++) {
            final int variant = i;
            int row = i / 2;
            int col = i % 2;
            
            // Column 0 starts at centerX-125 and column 1 at centerX+5, leaving a centred 10 pixel
            // gap; index 8 fills the left column of row 4 by itself.
            int buttonX = centerX - BUTTON_WIDTH - BUTTON_SPACING / 2 + col * (BUTTON_WIDTH + BUTTON_SPACING);
            int buttonY = startY + row * (BUTTON_HEIGHT + BUTTON_SPACING);
            
            // Mark the current selection with a check mark
            String buttonLabel = VARIANT_NAMES[i];
            if (variant == currentVariant) {
                buttonLabel = buttonLabel + " §a✓";
            }
            
            Button variantButton = Button.builder(
                Component.literal(buttonLabel),
                button -> selectVariant(variant)
            ).bounds(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build();
            
            this.addRenderableWidget(variantButton);
        }
    }
    
    private void selectVariant(int variant) {
        ModNetworking.sendToServer(new SetRabbitVariantPacket(variant));
        currentVariant = variant;
        this.onClose();
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        int totalButtonHeight = (BUTTON_HEIGHT + BUTTON_SPACING) * 5 - BUTTON_SPACING;
        int buttonStartY = this.height / 2 - totalButtonHeight / 2 + 20;
        // The title therefore lands 35 pixels and the subtitle 18 pixels above the first row.
        int centerY = buttonStartY - 15;
        
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, centerY - 20, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, Component.literal("§7Choose your rabbit appearance"), 
            this.width / 2, centerY - 3, 0xAAAAAA);
            
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Override to disable background blur
    }
}
