/*
 * Lists the five Portal Demon forms, showing whether PortalDemonSkinManager holds a custom skin
 * for the local player and that form, with a Select and a Clear button on each row. Select opens
 * PortalDemonSkinSelectScreen for the form, with this screen as its parent. Clear sends a
 * SetPortalDemonFormSkinPacket with an empty byte array for the form and rebuilds the widgets. The
 * status labels are read again on every render, while the buttons are created only in init.
 */
package com.welmelia.client.gui;

import com.welmelia.client.PortalDemonSkinManager;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SetPortalDemonFormSkinPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Portal Demon skin selection screen
 */
@OnlyIn(Dist.CLIENT)
public class PortalDemonFormSkinScreen extends Screen {
    
    /**
     * Index 0 is unused so form numbers 1 to 5 can index the array directly.
     */
    private static final String[] FORM_NAMES = {
        "", "Normal", "Small", "Big", "Empowerment", "Ghost"
    };
    
    private static final int ROW_HEIGHT = 24;
    private static final int BUTTON_HEIGHT = 18;
    
    public PortalDemonFormSkinScreen() {
        super(Component.literal("§5Portal Demon Form Skins"));
    }
    
    @Override
    protected void init() {
        super.init();
        
        Minecraft mc = Minecraft.getInstance();
        // Without a player no buttons are created, yet render still draws the five rows with the
        // status None.
        if (mc.player == null) return;
        
        // Calculate starting Y position to center the forms
        int totalHeight = 5 * ROW_HEIGHT;
        // Five rows take 120 pixels, so startY is height / 2 - 40; with height 240 the rows start
        // at 80, 104, 128, 152 and 176, and render repeats this sum so each label sits beside its
        // buttons.
        int startY = (this.height / 2) - (totalHeight / 2) + 20;
        int centerX = this.width / 2;
        
        // Create buttons for each form
        for (int form = 1; form <= 5; form++) {
            // Copied into a final local so each button's handler keeps its own form number.
            final int f = form;
            int rowY = startY + (form - 1) * ROW_HEIGHT;
            
            // Select Skin button
            Button selectButton = Button.builder(
                Component.literal("§aSelect"),
                button -> {
                    mc.setScreen(new PortalDemonSkinSelectScreen(f, this));
                }
            )
            .bounds(centerX + 50, rowY, 50, BUTTON_HEIGHT)
            .build();
            addRenderableWidget(selectButton);
            
            // Remove Skin button
            Button removeButton = Button.builder(
                Component.literal("§cClear"),
                button -> {
                    if (mc.player != null) {
                        // The packet goes out only while a player exists; rebuildWidgets clears
                        // the buttons and re-runs init either way.
                        ModNetworking.sendToServer(new SetPortalDemonFormSkinPacket(f, new byte[0]));
                    }
                    // Refresh the screen
                    rebuildWidgets();
                }
            )
            .bounds(centerX + 104, rowY, 42, BUTTON_HEIGHT)
            .build();
            addRenderableWidget(removeButton);
        }
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw background
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        Minecraft mc = Minecraft.getInstance();
        
        // Calculate starting Y position
        int totalHeight = 5 * ROW_HEIGHT;
        int startY = (this.height / 2) - (totalHeight / 2) + 20;
        int centerX = this.width / 2;
        
        // Draw title
        guiGraphics.drawCenteredString(this.font, this.title, centerX, startY - 30, 0xFFFFFF);
        
        // Draw instruction text
        Component instruction = Component.literal("§7Place 64×64 PNG skins in §f.minecraft/portal_demon_skins/");
        guiGraphics.drawCenteredString(this.font, instruction, centerX, startY - 16, 0xAAAAAA);
        
        // Draw form labels and status
        for (int form = 1; form <= 5; form++) {
            // Labels start 120 pixels left of centre and the buttons 50 pixels right of it; the
            // 4-pixel offset lowers the text within the 18-pixel button row.
            int rowY = startY + (form - 1) * ROW_HEIGHT;
            
            // Check if has custom skin
            boolean hasSkin = mc.player != null && 
                PortalDemonSkinManager.hasSkin(mc.player.getUUID(), form);
            
            String skinDisplay = hasSkin ? "§aCustom Skin" : "§7None";
            
            // Draw label
            guiGraphics.drawString(
                this.font,
                "§5" + FORM_NAMES[form] + "§r: " + skinDisplay,
                centerX - 120,
                rowY + 4,
                0xFFFFFF
            );
        }
        
        super.render(guiGraphics, mouseX, mouseY, partialTick);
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
