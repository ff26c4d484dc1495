/*
 * Presents a contract offer as a scrollable panel with four buff buttons, warning text and a
 * decline button, and sends the choice to the server as a ContractResponsePacket. The packet
 * carries the offering entity's UUID and a number: 1–4 for a buff, 0 to decline. After sending,
 * the screen closes. init closes the screen at once if the local player's attachment already
 * reports a contract; otherwise it works out the scroll limit. The wheel, scrollbar click and drag
 * handlers all write the one scroll offset. render reads that offset and rebuilds the buttons each
 * frame, so buttons and text shift by the same amount below a fixed header.
 */
package com.welmelia.client.gui;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.network.ContractResponsePacket;
import com.welmelia.network.ModNetworking;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Screen shown when player receives contract offer
 */
public class ContractOfferScreen extends Screen {
    /**
     * Sent back unchanged in every response packet so the reply is tied to this offer; the name is
     * used only in displayed text.
     */
    private final UUID lichZenUUID;
    private final String lichZenName;
    
    /**
     * Pixels the content is shifted upward, kept within 0..maxScroll by every method that writes
     * it; it is a float but truncated to int wherever positions are computed.
     */
    private float scrollOffset = 0;
    private float maxScroll = 0;
    /**
     * Set by a left click on the scrollbar track and cleared by any left release; while set, drags
     * move the view and the thumb is drawn lighter.
     */
    private boolean isDraggingScrollbar = false;
    
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 240;
    /**
     * Total scrollable height in pixels, not measured from what is drawn, so it has to stay in
     * step with the layout offsets used in rebuildButtons and render.
     */
    private static final int CONTENT_HEIGHT = 460;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int TITLE_HEIGHT = 28; // Title + lich name
    
    public ContractOfferScreen(UUID lichZenUUID, String lichZenName) {
        super(Component.literal("Contract Offer"));
        this.lichZenUUID = lichZenUUID;
        this.lichZenName = lichZenName;
    }
    
    @Override
    protected void init() {
        super.init();
        
        // SAFETY CHECK: Don't show if player already has contract
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // A player who already holds a contract gets a chat message and the screen closes
            // before any scroll limit is set; with no local player the check is skipped.
            if (cap.hasContract()) {
                // Prevent duplicate contracts - close screen and notify
                mc.player.sendSystemMessage(Component.literal("§c§lERROR: §rYou already have an active contract!"));
                this.onClose();
                return;
            }
        }
        
        // Visible content is the panel minus the header and a 10-pixel margin: 240 - 28 - 10 =
        // 202, so maxScroll = 460 - 202 = 258 pixels.
        int visibleHeight = PANEL_HEIGHT - TITLE_HEIGHT - 10;
        maxScroll = Math.max(0, CONTENT_HEIGHT - visibleHeight);
    }
    
    /**
     * Discards every widget and recreates it at its scrolled position, passing the content area's
     * bounds so buttons out of view are skipped. Offsets are relative to contentTop: the first
     * button is 30 pixels down and the rest follow every 45 pixels, matching the description lines
     * render places 22 pixels below each.
     */
    private void rebuildButtons() {
        this.clearWidgets();
        
        int centerX = this.width / 2;
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int contentTop = panelTop + TITLE_HEIGHT;
        int contentBottom = panelTop + PANEL_HEIGHT - 5;
        int scrollY = (int) scrollOffset;
        
        // 4 contract option buttons with proper spacing
        int buffStartY = 30;
        int buttonSpacing = 45;
        
        createButtonIfVisible(centerX - 130, contentTop + buffStartY - scrollY, 260, 20, "§6Buff 1: §f+300% Mob Loot", () -> acceptContract(1), contentTop, contentBottom);
        createButtonIfVisible(centerX - 130, contentTop + buffStartY + buttonSpacing - scrollY, 260, 20, "§6Buff 2: §fAuto-Repair", () -> acceptContract(2), contentTop, contentBottom);
        createButtonIfVisible(centerX - 130, contentTop + buffStartY + buttonSpacing * 2 - scrollY, 260, 20, "§6Buff 3: §f+1 Step Height", () -> acceptContract(3), contentTop, contentBottom);
        createButtonIfVisible(centerX - 130, contentTop + buffStartY + buttonSpacing * 3 - scrollY, 260, 20, "§6Buff 4: §fTriple XP", () -> acceptContract(4), contentTop, contentBottom);
        
        // Decline button at bottom (with warnings display space in between)
        int declineY = buffStartY + (buttonSpacing * 4) + 190; // More space for warnings
        createButtonIfVisible(centerX - 70, contentTop + declineY - scrollY, 140, 20, "§cDecline Contract", this::declineContract, contentTop, contentBottom);
    }
    
    private void createButtonIfVisible(int x, int y, int width, int height, String text, Runnable action, int contentTop, int contentBottom) {
        // A button is created only if part of it overlaps the content area: with contentTop 100
        // and contentBottom 307, a 20-high button at y 90 is created, one at y 78 is not.
        if (y + height > contentTop && y < contentBottom) {
            Button button = Button.builder(Component.literal(text), b -> action.run())
                .bounds(x, y, width, height)
                .build();
            
            // A partly shown button is made inactive so it cannot be pressed. The visibility
            // expression repeats the outer test, so the button is still drawn and the scissor
            // trims it.
            if (y < contentTop || y + height > contentBottom) {
                button.active = false;
                button.visible = y + height > contentTop && y < contentBottom;
            }
            
            this.addRenderableWidget(button);
        }
    }
    
    /**
     * Draw order matters. Text and widgets are drawn inside a scissor that excludes the header and
     * the scrollbar column. The header and scrollbar are painted after the scissor is released, so
     * they stay fixed while the content scrolls.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Rebuild buttons every frame so they follow the scroll offset
        rebuildButtons();
        
        // Dark overlay
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        int centerX = this.width / 2;
        int panelX = centerX - PANEL_WIDTH / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        int panelRight = panelX + PANEL_WIDTH;
        int panelBottom = panelY + PANEL_HEIGHT;
        int contentTop = panelY + TITLE_HEIGHT;
        
        // Panel border and background
        guiGraphics.fill(panelX - 2, panelY - 2, panelRight + 2, panelBottom + 2, 0xFF555555);
        guiGraphics.fill(panelX, panelY, panelRight, panelBottom, 0xFF1A1A1A);
        
        // Enable scissor for content
        guiGraphics.enableScissor(panelX + 2, contentTop, panelRight - SCROLLBAR_WIDTH - 4, panelBottom - 2);
        
        // Uses the same truncation as rebuildButtons so text and buttons move together.
        int scrollY = (int) scrollOffset;
        
        // Section: Buff Options (scrollable)
        guiGraphics.drawCenteredString(this.font, "§eChoose a buff:", centerX, contentTop + 15 - scrollY, 0xFFFFFF);
        
        // Buff descriptions (below each button)
        int buffStartY = 30;
        int buttonSpacing = 45;
        guiGraphics.drawCenteredString(this.font, "§84x mob loot drops", centerX, contentTop + buffStartY + 22 - scrollY, 0x888888);
        guiGraphics.drawCenteredString(this.font, "§8+3 durability/sec to all items", centerX, contentTop + buffStartY + buttonSpacing + 22 - scrollY, 0x888888);
        guiGraphics.drawCenteredString(this.font, "§8Walk up 1.5 block steps", centerX, contentTop + buffStartY + (buttonSpacing * 2) + 22 - scrollY, 0x888888);
        guiGraphics.drawCenteredString(this.font, "§83x experience gain", centerX, contentTop + buffStartY + (buttonSpacing * 3) + 22 - scrollY, 0x888888);
        
        // Warnings with better spacing
        int warningsY = contentTop + buffStartY + (buttonSpacing * 4) + 15 - scrollY;
        // Warnings start 30 + 180 + 15 = 225 pixels into the content, and the remaining lines are
        // offset from this value. The last line, at +122, ends near 347, above the decline button
        // at 400.
        guiGraphics.drawCenteredString(this.font, "§c§l--- WARNINGS ---", centerX, warningsY, 0xFF5555);
        guiGraphics.drawCenteredString(this.font, "§7You will become §5§lUNDEAD", centerX, warningsY + 14, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "§7You §ccannot harm §7" + lichZenName, centerX, warningsY + 26, 0xAAAAAA);
        
        // UNDEAD FORM Explanation
        guiGraphics.drawCenteredString(this.font, "§e§lUNDEAD Effects:", centerX, warningsY + 44, 0xFFFF55);
        guiGraphics.drawCenteredString(this.font, "§c- Burn in sunlight §8(helmet protects)", centerX, warningsY + 56, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "§c- Smite enchantment deals extra damage", centerX, warningsY + 68, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "§a+ Immune to Wither & Drowning", centerX, warningsY + 80, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "§a+ Undead mobs are neutral to you", centerX, warningsY + 92, 0xAAAAAA);
        
        // Soul Bind warning
        guiGraphics.drawCenteredString(this.font, "§4§lSOUL BOUND:", centerX, warningsY + 110, 0xFF5555);
        guiGraphics.drawCenteredString(this.font, "§cIf " + lichZenName + " dies, YOU DIE TOO!", centerX, warningsY + 122, 0xFF5555);
        
        // Render buttons (in scissor)
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        
        // The scissor must be released first, or the fixed header and scrollbar would be clipped
        // to the content area.
        guiGraphics.disableScissor();
        
        // Header (fixed, on top of content)
        guiGraphics.fill(panelX, panelY, panelRight, contentTop, 0xFF2A2A2A);
        guiGraphics.drawCenteredString(this.font, "§d§l=== CONTRACT OFFER ===", centerX, panelY + 6, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, "§7From: §f" + lichZenName, centerX, panelY + 17, 0xFFFFFF);
        
        // Draw scrollbar
        if (maxScroll > 0) {
            int scrollbarX = panelRight - SCROLLBAR_WIDTH - 2;
            int scrollbarY = contentTop + 2;
            // Track height is 240 - 28 - 6 = 206 pixels.
            int scrollbarHeight = PANEL_HEIGHT - TITLE_HEIGHT - 6;
            
            // Scrollbar track
            guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, panelBottom - 4, 0xFF333333);
            
            // Scrollbar thumb
            float scrollPercent = maxScroll > 0 ? scrollOffset / maxScroll : 0;
            // Thumb size follows the visible fraction: (int)(206 * 212 / 460f) = 94 pixels, never
            // under 20. The product 206 * 212 is computed in int before the float division.
            int thumbHeight = Math.max(20, (int)(scrollbarHeight * (PANEL_HEIGHT - TITLE_HEIGHT) / (float)CONTENT_HEIGHT));
            // The thumb travels the track minus its own height, 112 pixels here, so at maxScroll
            // its bottom meets the end of the track.
            int thumbY = scrollbarY + (int)((scrollbarHeight - thumbHeight) * scrollPercent);
            int thumbColor = isDraggingScrollbar ? 0xFF888888 : 0xFF666666;
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
        }
        
        // Scroll indicator
        if (maxScroll > 0 && scrollOffset < maxScroll - 5) {
            // The hint stays until the view is within 5 pixels of the bottom.
            guiGraphics.drawCenteredString(this.font, "§8▼ Scroll for more ▼", centerX, panelBottom - 12, 0x666666);
        }
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 20 pixels, and a positive scrollY (wheel up) lowers the offset:
        // from 250, one step down gives 270, clamped to 258. The event is consumed even when
        // nothing can scroll.
        scrollOffset = Mth.clamp((float)(scrollOffset - scrollY * 20), 0, maxScroll);
        return true;
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && maxScroll > 0) {
            int centerX = this.width / 2;
            int panelX = centerX - PANEL_WIDTH / 2;
            int panelRight = panelX + PANEL_WIDTH;
            int panelY = (this.height - PANEL_HEIGHT) / 2;
            int scrollbarX = panelRight - SCROLLBAR_WIDTH - 2;
            int scrollbarY = panelY + TITLE_HEIGHT + 2;
            
            // The hit box is the 6-pixel track from just under the header to 4 pixels above the
            // panel bottom. A click there jumps the view and starts a drag; other clicks, or any
            // click when nothing scrolls, go to the widgets.
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                mouseY >= scrollbarY && mouseY <= panelY + PANEL_HEIGHT - 4) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left release ends a drag, wherever the pointer is.
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    
    /**
     * Maps the pointer's place along the whole track to a fraction, ignoring thumb size. A pointer
     * 103 pixels below the track top gives 103/206 = 0.5 and an offset of 129. Points above or
     * below the track clamp to 0 or 258.
     */
    private void updateScrollFromMouse(double mouseY) {
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        int scrollbarY = panelY + TITLE_HEIGHT + 2;
        int scrollbarHeight = PANEL_HEIGHT - TITLE_HEIGHT - 6;
        float scrollPercent = (float)(mouseY - scrollbarY) / scrollbarHeight;
        scrollOffset = Mth.clamp(scrollPercent * maxScroll, 0, maxScroll);
    }
    
    private void acceptContract(int buff) {
        // Buff numbers 1–4 follow the button order; the screen closes right after sending, without
        // waiting for a reply.
        ModNetworking.sendToServer(new ContractResponsePacket(lichZenUUID, buff));
        this.onClose();
    }
    
    private void declineContract() {
        ModNetworking.sendToServer(new ContractResponsePacket(lichZenUUID, 0)); // 0 = decline
        this.onClose();
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the offer is open.
        return false;
    }
    
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Don't call super - no blur for this screen
    }
}
