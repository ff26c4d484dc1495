/*
 * Shows a contracted player's contract status and lets them break the contract in two steps. The
 * confirmingBreak flag switches between a normal view and a taller confirmation view. Each switch
 * calls rebuildWidgets, which reruns init, so the set of buttons and their places follow the panel
 * height. render reads the same flag to pick the panel height and the text shown. Confirming sends
 * a BreakContractPacket and closes. The buff number is turned into a name, type, icon and color by
 * small switch helpers, and each helper has a fallback for unknown values.
 */
package com.welmelia.client.gui;

import com.welmelia.network.BreakContractPacket;
import com.welmelia.network.ModNetworking;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen showing the status of a player's contract
 */
public class ContractedPlayerScreen extends Screen {
    /**
     * Contract details are fixed for the screen's lifetime; broken hides the break option and
     * changes the status box, and buff selects every buff-dependent label and color.
     */
    private final UUID lichZenUUID;
    private final String lichZenName;
    private final int buff;
    private final boolean broken;
    /**
     * The only mutable state; it picks the view and the panel height that init and render both
     * use.
     */
    private boolean confirmingBreak = false;
    
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT_NORMAL = 240;
    /**
     * The confirm panel is 40 pixels taller and stays centered, so it grows 20 pixels up and 20
     * down.
     */
    private static final int PANEL_HEIGHT_CONFIRM = 280; // Extra space for confirmation
    
    public ContractedPlayerScreen(UUID lichZenUUID, String lichZenName, int buff, boolean broken) {
        super(Component.literal("Contract Status"));
        this.lichZenUUID = lichZenUUID;
        this.lichZenName = lichZenName;
        this.buff = buff;
        this.broken = broken;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // Buttons are anchored to the panel bottom, so they move with the height. On a 480-pixel
        // screen the normal panel starts at 120, with buttons at 305 and 330. The confirm panel
        // starts at 100, with buttons at 325 and 350.
        int panelHeight = confirmingBreak ? PANEL_HEIGHT_CONFIRM : PANEL_HEIGHT_NORMAL;
        int panelY = (this.height - panelHeight) / 2;
        
        if (confirmingBreak) {
            // Confirmation buttons
            this.addRenderableWidget(Button.builder(
                Component.literal("§c§lCONFIRM BREAK CONTRACT"),
                button -> {
                    // The packet is built with no arguments, and the screen closes right after
                    // sending.
                    ModNetworking.sendToServer(new BreakContractPacket());
                    this.onClose();
                }
            ).bounds(centerX - 100, panelY + panelHeight - 55, 200, 20).build());
            
            this.addRenderableWidget(Button.builder(
                Component.literal("Cancel"),
                button -> {
                    // Cancelling returns to the normal view; rebuildWidgets clears the widgets and
                    // runs init again.
                    confirmingBreak = false;
                    this.rebuildWidgets();
                }
            ).bounds(centerX - 60, panelY + panelHeight - 30, 120, 20).build());
        } else {
            // Break contract button (only if not broken)
            if (!broken) {
                this.addRenderableWidget(Button.builder(
                    Component.literal("§cBreak Contract"),
                    button -> {
                        // Switching to confirm mode rebuilds the widgets so this button is
                        // replaced by the confirm and cancel pair.
                        confirmingBreak = true;
                        this.rebuildWidgets();
                    }
                ).bounds(centerX - 70, panelY + panelHeight - 55, 140, 20).build());
            }
            
            // Close button
            this.addRenderableWidget(Button.builder(
                Component.literal("Close"),
                button -> this.onClose()
            ).bounds(centerX - 50, panelY + panelHeight - 30, 100, 20).build());
        }
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Dark overlay
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        int centerX = this.width / 2;
        // The height is derived the same way as in init so the drawn panel lines up with the
        // buttons.
        int panelHeight = confirmingBreak ? PANEL_HEIGHT_CONFIRM : PANEL_HEIGHT_NORMAL;
        int panelX = centerX - PANEL_WIDTH / 2;
        int panelY = (this.height - panelHeight) / 2;
        int panelRight = panelX + PANEL_WIDTH;
        int panelBottom = panelY + panelHeight;
        
        // Panel border and background
        guiGraphics.fill(panelX - 2, panelY - 2, panelRight + 2, panelBottom + 2, 0xFF555555);
        guiGraphics.fill(panelX, panelY, panelRight, panelBottom, 0xFF1A1A1A);
        
        // Header with background
        guiGraphics.fill(panelX, panelY, panelRight, panelY + 22, 0xFF2A2A2A);
        guiGraphics.drawCenteredString(this.font, "§d§l=== CONTRACT STATUS ===", centerX, panelY + 7, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, "§7Contracted with: §f" + lichZenName, centerX, panelY + 28, 0xFFFFFF);
        
        // Status box with border
        int boxY = panelY + 42;
        int boxHeight = 50;
        
        // A broken contract still shows its buff but uses a fixed orange box instead of the buff's
        // color.
        if (broken) {
            // Orange border = broken contract
            drawStatusBox(guiGraphics, panelX + 10, boxY, PANEL_WIDTH - 20, boxHeight, 0xFFAA5500, 0x40AA5500);
            guiGraphics.drawCenteredString(this.font, "§6§l⚠ CONTRACT BROKEN ⚠", centerX, boxY + 8, 0xFFAA00);
            guiGraphics.drawCenteredString(this.font, "§7Buff: §a" + getBuffName(buff) + " §8(still active)", centerX, boxY + 22, 0xAAAAAA);
            guiGraphics.drawCenteredString(this.font, "§aYou won't die if " + lichZenName + " dies", centerX, boxY + 36, 0x55FF55);
        } else {
            // Active contract, border colored by buff type
            int buffColor = getContractColor(buff);
            // The fill keeps the buff color's RGB with alpha 0x40, so buff 1 gives 0x40660000.
            drawStatusBox(guiGraphics, panelX + 10, boxY, PANEL_WIDTH - 20, boxHeight, buffColor, 0x40000000 | (buffColor & 0xFFFFFF));
            String icon = getContractIcon(buff);
            guiGraphics.drawCenteredString(this.font, "§a§l✓ ACTIVE CONTRACT ✓", centerX, boxY + 8, 0x55FF55);
            guiGraphics.drawCenteredString(this.font, icon + " §7Type: §f" + getContractTypeName(buff) + " " + icon, centerX, boxY + 22, 0xFFFFFF);
            guiGraphics.drawCenteredString(this.font, "§7Buff: §a" + getBuffName(buff), centerX, boxY + 36, 0xFFFFFF);
        }
        
        // Info section
        int infoY = boxY + boxHeight + 8;
        // Info starts 100 pixels below the panel top (42 + 50 + 8); each view draws its own text
        // from that line.
        if (!confirmingBreak) {
            // UNDEAD FORM Info
            guiGraphics.drawCenteredString(this.font, "§e§lUNDEAD Effects:", centerX, infoY, 0xFFFF55);
            guiGraphics.drawCenteredString(this.font, "§c- Burn in sunlight §8(helmet protects)", centerX, infoY + 12, 0xAAAAAA);
            guiGraphics.drawCenteredString(this.font, "§c- Smite deals extra damage", centerX, infoY + 24, 0xAAAAAA);
            guiGraphics.drawCenteredString(this.font, "§a+ Immune to Wither & Drowning", centerX, infoY + 36, 0xAAAAAA);
            guiGraphics.drawCenteredString(this.font, "§a+ Undead mobs are neutral", centerX, infoY + 48, 0xAAAAAA);
            
            // The soul-bound line is shown only while the contract is intact.
            if (!broken) {
                guiGraphics.drawCenteredString(this.font, "§4§lSOUL BOUND: §cIf " + lichZenName + " dies, you die!", centerX, infoY + 64, 0xFF5555);
            }
            
            guiGraphics.drawCenteredString(this.font, "§8You cannot harm " + lichZenName, centerX, infoY + 78, 0x666666);
        }
        
        // Confirmation text ends at infoY + 38, 138 pixels down, clear of the confirm button 225
        // pixels down in the 280-pixel panel.
        if (confirmingBreak) {
            guiGraphics.drawCenteredString(this.font, "§e§lBreaking will:", centerX, infoY, 0xFFFF55);
            guiGraphics.drawCenteredString(this.font, "§a+ Keep your buff", centerX, infoY + 14, 0x55FF55);
            guiGraphics.drawCenteredString(this.font, "§a+ Free you from soul bond", centerX, infoY + 26, 0x55FF55);
            guiGraphics.drawCenteredString(this.font, "§c- Still cannot harm " + lichZenName, centerX, infoY + 38, 0xFF5555);
        }
        
        // Render buttons
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }
    
    private void drawStatusBox(GuiGraphics guiGraphics, int x, int y, int width, int height, int borderColor, int fillColor) {
        // The border rectangle is one pixel larger on every side, with alpha forced to opaque so
        // callers may pass 24-bit colors. The fill is painted over it as given, so a translucent
        // fill leaves the border color showing inside.
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000 | borderColor);
        guiGraphics.fill(x, y, x + width, y + height, fillColor);
    }
    
    /**
     * The four helpers share one numbering: 1 loot, 2 durability, 3 step height, 4 experience. Any
     * other value gets a fallback, so an unknown buff still renders.
     */
    private String getBuffName(int buff) {
        return switch (buff) {
            case 1 -> "+300% Mob Loot";
            case 2 -> "+3 Durability/sec";
            case 3 -> "+1 Step Height";
            case 4 -> "3x Experience";
            default -> "None";
        };
    }
    
    private String getContractTypeName(int buff) {
        return switch (buff) {
            case 1 -> "Combat Contract";
            case 2 -> "Durability Contract";
            case 3 -> "Step Height Contract";
            case 4 -> "Experience Contract";
            default -> "Unknown";
        };
    }
    
    private String getContractIcon(int buff) {
        return switch (buff) {
            case 1 -> "§c⚔";
            case 2 -> "§a✿";
            case 3 -> "§8☠";
            case 4 -> "§b★";
            default -> "§7?";
        };
    }
    
    /**
     * Colors are 24-bit RGB without alpha; drawStatusBox and the fill expression in render add it.
     */
    private int getContractColor(int buff) {
        return switch (buff) {
            case 1 -> 0x660000;
            case 2 -> 0x006600;
            case 3 -> 0x333333;
            case 4 -> 0x006688;
            default -> 0x555555;
        };
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen.
        return false;
    }
    
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Don't call super - no blur for this screen
    }
}
