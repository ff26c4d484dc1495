/*
 * Shows a searchable, scrollable list of contracted players; a left click on a row sends a request
 * for that player's ender chest to the server and closes the screen. The search box's responder
 * rebuilds the filtered list, resets the scroll and recomputes maxScroll, and render, mouseClicked
 * and the scrollbar handlers all read that shared state. The panel's geometry is rebuilt from the
 * same constants in init, render, mouseClicked and updateScrollFromMouse, so a layout change must
 * be made in each of them. scrollOffset is a pixel count held within [0, maxScroll].
 */
package com.welmelia.client.gui;

import com.welmelia.network.EnderChestContractsDataPacket;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.RequestContractedEnderChestPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Screen for selecting a contracted player whose ender chest to view.
 * Shows all contracted players with online/offline status.
 * Dark panel with search box and simple scrollbar.
 */
public class EnderChestContractsScreen extends Screen {

    /**
     * Kept as passed in; it is the source for every filter pass, and it decides which empty-state
     * message is shown.
     */
    private final List<EnderChestContractsDataPacket.ContractedPlayerInfo> allPlayers;
    /**
     * Row index i on screen is index i in this list, and mouseClicked relies on that mapping when
     * it picks the player to request.
     */
    private List<EnderChestContractsDataPacket.ContractedPlayerInfo> filteredPlayers;
    private EditBox searchBox;

    // Scrolling
    private float scrollOffset = 0;
    /**
     * This is how many pixels the rows overflow the visible area; 0 means the scrollbar is neither
     * drawn nor clickable.
     */
    private float maxScroll = 0;
    /**
     * Set by a left press on the scrollbar track and cleared by a left release; while it is set,
     * drags move the scroll and the thumb is drawn lighter.
     */
    private boolean isDraggingScrollbar = false;

    // Styling constants
    private static final int PANEL_WIDTH = 250;
    private static final int PANEL_HEIGHT = 200;
    private static final int ENTRY_HEIGHT = 24;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int CONTENT_TOP_OFFSET = 50; // Below title and search

    public EnderChestContractsScreen(List<EnderChestContractsDataPacket.ContractedPlayerInfo> contractedPlayers) {
        super(Component.literal("Contracted Players"));
        this.allPlayers = contractedPlayers;
        // This is a separate ArrayList, so clearing it in onSearchChanged leaves allPlayers
        // intact.
        this.filteredPlayers = new ArrayList<>(contractedPlayers);
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        // This centres the panel vertically, and the other methods repeat the same formula to find
        // the same top edge.
        int panelTop = (this.height - PANEL_HEIGHT) / 2;

        // Search box below title
        this.searchBox = new EditBox(this.font, centerX - PANEL_WIDTH / 2 + 10, panelTop + 25,
            PANEL_WIDTH - 20, 18, Component.literal("Search"));
        this.searchBox.setHint(Component.literal("Search players..."));
        // The responder runs on every edit, so the list refilters as the user types.
        this.searchBox.setResponder(this::onSearchChanged);
        this.addRenderableWidget(this.searchBox);

        // Close button at bottom
        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> {
            this.onClose();
        }).bounds(centerX - 40, panelTop + PANEL_HEIGHT - 25, 80, 20).build());

        // Calculate max scroll
        updateScrollMax();
    }

    /**
     * Matches case-insensitive substrings of the name after trimming; blank text keeps everyone
     * (for example, "  Ste " matches "steve"). The scroll returns to the top because the old
     * offset could exceed the new maxScroll.
     */
    private void onSearchChanged(String text) {
        filteredPlayers.clear();
        String search = text.toLowerCase().trim();

        for (EnderChestContractsDataPacket.ContractedPlayerInfo player : allPlayers) {
            if (search.isEmpty() || player.name.toLowerCase().contains(search)) {
                filteredPlayers.add(player);
            }
        }

        scrollOffset = 0;
        updateScrollMax();
    }

    private void updateScrollMax() {
        int contentHeight = filteredPlayers.size() * ENTRY_HEIGHT;
        // The visible height is 200 - 50 - 35 = 115; six players give 144 px of content, so
        // maxScroll = 29.
        int visibleHeight = PANEL_HEIGHT - CONTENT_TOP_OFFSET - 35;
        maxScroll = Math.max(0, contentHeight - visibleHeight);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Dark translucent overlay background
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        // Geometry is recomputed every frame, so a window resize takes effect at once.
        int centerX = this.width / 2;
        int panelLeft = centerX - PANEL_WIDTH / 2;
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int panelRight = panelLeft + PANEL_WIDTH;
        int panelBottom = panelTop + PANEL_HEIGHT;

        // Panel background with border
        guiGraphics.fill(panelLeft - 2, panelTop - 2, panelRight + 2, panelBottom + 2, 0xFF555555);
        guiGraphics.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF1A1A1A);

        // Title bar
        guiGraphics.fill(panelLeft, panelTop, panelRight, panelTop + 20, 0xFF2A2A2A);
        guiGraphics.drawCenteredString(this.font, "§d§lContracted Players' Ender Chests",
            centerX, panelTop + 6, 0xFFFFFF);

        // Search box is rendered by widget system

        // Content area with scissor for scrolling
        int contentTop = panelTop + CONTENT_TOP_OFFSET;
        int contentBottom = panelBottom - 30;
        int contentRight = panelRight - SCROLLBAR_WIDTH - 4;

        // Rows are clipped to the band between the search box and the close button, so a row that
        // is partly scrolled out appears cut off.
        guiGraphics.enableScissor(panelLeft + 5, contentTop, contentRight, contentBottom);

        int scrollY = (int) scrollOffset;
        // The first row starts above contentTop by the scroll amount, and each later row is 24 px
        // lower.
        int y = contentTop - scrollY;

        for (int i = 0; i < filteredPlayers.size(); i++) {
            EnderChestContractsDataPacket.ContractedPlayerInfo player = filteredPlayers.get(i);
            int entryY = y + i * ENTRY_HEIGHT;

            // Only render if visible
            if (entryY + ENTRY_HEIGHT > contentTop - 5 && entryY < contentBottom + 5) {
                // Entry background
                boolean hovered = mouseX >= panelLeft + 10 && mouseX < contentRight - 5 &&
                                  mouseY >= entryY && mouseY < entryY + ENTRY_HEIGHT - 2;
                // The hover rectangle is the same as the click test in mouseClicked, less the
                // bottom 2 px gap between rows.
                int bgColor = hovered ? 0xFF3A3A3A : 0xFF2A2A2A;
                guiGraphics.fill(panelLeft + 10, entryY, contentRight - 5, entryY + ENTRY_HEIGHT - 2, bgColor);

                // Status indicator (online/offline)
                String statusColor = player.online ? "§a" : "§7";
                String statusIcon = player.online ? "●" : "○";

                // Player name with status
                String displayText = statusColor + statusIcon + " §f" + player.name;
                guiGraphics.drawString(this.font, displayText, panelLeft + 15, entryY + 6, 0xFFFFFF);

                // Status label
                String statusText = player.online ? "§aOnline" : "§7Offline";
                // The two colour codes are stripped before measuring, so the label's right edge
                // sits 10 px left of contentRight.
                int statusWidth = this.font.width(statusText.replace("§a", "").replace("§7", ""));
                guiGraphics.drawString(this.font, statusText, contentRight - 10 - statusWidth, entryY + 6, 0xFFFFFF);
            }
        }

        // The scissor must be turned off here, or the scrollbar and the widgets drawn afterwards
        // would be clipped to the list area.
        guiGraphics.disableScissor();

        // Scrollbar
        if (maxScroll > 0) {
            int scrollbarX = panelRight - SCROLLBAR_WIDTH - 2;
            int scrollbarTrackTop = contentTop;
            int scrollbarTrackHeight = contentBottom - contentTop;

            // Track background
            guiGraphics.fill(scrollbarX, scrollbarTrackTop, scrollbarX + SCROLLBAR_WIDTH, contentBottom, 0xFF333333);

            // Scrollbar thumb
            float scrollPercent = maxScroll > 0 ? scrollOffset / maxScroll : 0;
            int visibleHeight = contentBottom - contentTop;
            int contentHeight = filteredPlayers.size() * ENTRY_HEIGHT;
            // The thumb is proportional to the visible share of the content: 120 px visible and 10
            // players (240 px) gives 120*120/240 = 60, with a minimum of 20. contentHeight is
            // non-zero here because maxScroll > 0 needs at least one row.
            int thumbHeight = Math.max(20, (int)((float)visibleHeight * visibleHeight / contentHeight));
            // At half scroll with a 60 px thumb on a 120 px track, the thumb top sits 30 px below
            // the track top.
            int thumbY = scrollbarTrackTop + (int)((scrollbarTrackHeight - thumbHeight) * scrollPercent);

            int thumbColor = isDraggingScrollbar ? 0xFF888888 : 0xFF666666;
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
        }

        // Empty state
        if (filteredPlayers.isEmpty()) {
            // This separates having no contracts at all from a search that matched no one.
            String message = allPlayers.isEmpty() ?
                "§7No contracted players" :
                "§7No matches found";
            guiGraphics.drawCenteredString(this.font, message, centerX, contentTop + 30, 0xAAAAAA);
        }

        // Called last so the search box and close button are drawn over the panel fills.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) { // Left click
            int centerX = this.width / 2;
            int panelLeft = centerX - PANEL_WIDTH / 2;
            int panelTop = (this.height - PANEL_HEIGHT) / 2;
            int panelRight = panelLeft + PANEL_WIDTH;
            int panelBottom = panelTop + PANEL_HEIGHT;
            int contentTop = panelTop + CONTENT_TOP_OFFSET;
            int contentBottom = panelBottom - 30;
            int contentRight = panelRight - SCROLLBAR_WIDTH - 4;

            // Check scrollbar click
            if (maxScroll > 0) {
                int scrollbarX = panelRight - SCROLLBAR_WIDTH - 2;
                // The scrollbar is tested before the rows; a press on the track jumps the scroll
                // to that spot and starts a drag.
                if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                    mouseY >= contentTop && mouseY <= contentBottom) {
                    isDraggingScrollbar = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }

            // Check entry click
            if (mouseX >= panelLeft + 10 && mouseX < contentRight - 5 &&
                mouseY >= contentTop && mouseY < contentBottom) {

                int scrollY = (int) scrollOffset;
                // Adds the scroll before dividing: a click 30 px below contentTop with scroll 29
                // gives 59 / 24 = 2, the third row.
                int relativeY = (int)(mouseY - contentTop + scrollY);
                int index = relativeY / ENTRY_HEIGHT;

                // This rejects clicks in the empty space below the last row.
                if (index >= 0 && index < filteredPlayers.size()) {
                    EnderChestContractsDataPacket.ContractedPlayerInfo player = filteredPlayers.get(index);

                    // Request this player's ender chest
                    ModNetworking.sendToServer(
                        new RequestContractedEnderChestPacket(player.uuid, player.name)
                    );

                    // Close this screen
                    this.onClose();
                    return true;
                }
            }
        }

        // Any click not handled above goes to super, so the search box and close button still
        // receive it.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The drag ends on any left release, even one away from the track.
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

    private void updateScrollFromMouse(double mouseY) {
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int contentTop = panelTop + CONTENT_TOP_OFFSET;
        int contentBottom = panelTop + PANEL_HEIGHT - 30;
        int scrollbarTrackHeight = contentBottom - contentTop;

        // Maps the pointer onto the track: on a 120 px track, 60 px down gives 0.5 * maxScroll,
        // and the clamp handles a pointer above or below the track.
        float scrollPercent = (float)(mouseY - contentTop) / scrollbarTrackHeight;
        this.scrollOffset = Mth.clamp(scrollPercent * this.maxScroll, 0, this.maxScroll);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves the list 10 px, and a positive scrollY (wheel up) reduces the
        // offset; the event is always consumed.
        this.scrollOffset = Mth.clamp((float)(this.scrollOffset - scrollY * 10), 0, this.maxScroll);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this list is open.
        return false;
    }

    /**
     * Left empty so no blur is drawn; the translucent fill at the start of render serves as the
     * backdrop instead.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Disable blur background - use solid color instead
    }
}
