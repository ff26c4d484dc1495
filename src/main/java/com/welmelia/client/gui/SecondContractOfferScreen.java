/*
 * Shows a scrollable panel with a second contract offer from the named Lich Zen: four buff
 * buttons, a list of warnings and a decline button, with the choice reported to the server. On
 * every frame, render rebuilds the buttons at positions shifted by scrollOffset, clips the content
 * to the panel below a fixed title bar, and then draws the title and a scrollbar on top. The mouse
 * wheel, clicks on the scrollbar track and drags all write scrollOffset, clamped to the range 0 to
 * maxScroll, which init computes. Choosing a buff sends a SecondContractResponsePacket carrying
 * its number from 1 to 4, declining sends 0, and either choice closes the screen.
 */
package com.welmelia.client.gui;

import com.welmelia.network.ModNetworking;
import com.welmelia.network.SecondContractResponsePacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Kaydırılabilir ikinci kontrat teklif ekranı.
 * Client-side GUI that shows second contract offer details and lets the player pick a second buff or decline.
 */
public class SecondContractOfferScreen extends Screen {

    /**
     * Sent back in every response packet, so the server can tell which offer the answer belongs
     * to.
     */
    private final UUID lichZenUUID;
    private final String lichZenName;

    // Scroll sistemi
    private float scrollOffset = 0f;
    /**
     * Largest scroll distance in pixels, set in init; 0 would mean the content fits and no
     * scrollbar is drawn.
     */
    private float maxScroll = 0f;
    /**
     * True from a left click on the scrollbar track until the left button is released; while it is
     * set, drags move the scroll and the thumb is drawn lighter.
     */
    private boolean isDraggingScrollbar = false;

    // Panel boyutları
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 240;
    /**
     * Fixed height of the scrolled content in pixels, used both for maxScroll and for the thumb
     * size, so it must be kept in step with the offsets used in rebuildButtons and render.
     */
    private static final int CONTENT_HEIGHT = 420; // İçerik yüksekliği (scroll için)
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Height of the title bar that stays fixed over the top of the panel; the scrolled content
     * starts just below it.
     */
    private static final int TITLE_HEIGHT = 28; // Sabit başlık yüksekliği

    public SecondContractOfferScreen(UUID lichZenUUID, String lichZenName) {
        super(Component.literal("Second Contract Offer"));
        this.lichZenUUID = lichZenUUID;
        this.lichZenName = lichZenName;
    }

    @Override
    protected void init() {
        super.init();

        // Maksimum scroll hesapla (başlık hariç görünür alan)
        int visibleHeight = PANEL_HEIGHT - TITLE_HEIGHT - 10; // 202
        // With the constants shown, this is 420 - 202 = 218 pixels of scroll, and it is recomputed
        // whenever init runs again.
        maxScroll = Math.max(0, CONTENT_HEIGHT - visibleHeight);
    }

    /**
     * Called at the start of every render, so the widget list always matches the current
     * scrollOffset; click handling reaches these buttons through the superclass, and only the
     * buttons built on the last frame can take a click.
     */
    private void rebuildButtons() {
        this.clearWidgets();

        int centerX = this.width / 2;
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int contentTop = panelTop + TITLE_HEIGHT;
        // The lower edge of the visible content sits 5 pixels above the panel bottom, so the
        // usable content window is 207 pixels high.
        int contentBottom = panelTop + PANEL_HEIGHT - 5; // Panel altına kadar

        // The scroll value is truncated to whole pixels; each button's y is its fixed offset in
        // the content minus this value, plus contentTop.
        int scrollY = (int) scrollOffset;
        int buffStartY = 30;
        int buttonSpacing = 45;

        // Buff seçim butonları (scroll offset ile)
        createButtonIfVisible(centerX - 130, contentTop + buffStartY - scrollY, 260, 20,
            "\u00A76Buff 1: \u00A7f+300% Mob Loot", () -> acceptSecondContract(1), contentTop, contentBottom);

        createButtonIfVisible(centerX - 130, contentTop + buffStartY + buttonSpacing - scrollY, 260, 20,
            "\u00A76Buff 2: \u00A7fAuto-Repair", () -> acceptSecondContract(2), contentTop, contentBottom);

        createButtonIfVisible(centerX - 130, contentTop + buffStartY + buttonSpacing * 2 - scrollY, 260, 20,
            "\u00A76Buff 3: \u00A7f+1 Step Height", () -> acceptSecondContract(3), contentTop, contentBottom);

        createButtonIfVisible(centerX - 130, contentTop + buffStartY + buttonSpacing * 3 - scrollY, 260, 20,
            "\u00A76Buff 4: \u00A7fTriple XP", () -> acceptSecondContract(4), contentTop, contentBottom);

        // Reddet butonu - en altta
        int declineY = buffStartY + buttonSpacing * 4 + 150;
        // The decline button sits at content offset 30 + 180 + 150 = 360, below the warning text;
        // at the full scroll of 218 it lands 142 pixels into the visible window.
        createButtonIfVisible(centerX - 70, contentTop + declineY - scrollY, 140, 20,
            "\u00A7cDecline Second Contract", this::declineSecondContract, contentTop, contentBottom);
    }

    /**
     * Buttons lying wholly outside the content window are never created, so they cannot be clicked
     * through the title bar or below the panel.
     */
    private void createButtonIfVisible(int x, int y, int width, int height, String text, Runnable action, int contentTop, int contentBottom) {
        // Sadece görünür alandaki butonları oluştur
        if (y + height > contentTop && y < contentBottom) {
            Button button = Button.builder(Component.literal(text), b -> action.run())
                .bounds(x, y, width, height)
                .build();

            // Görünürlüğü kontrol et - sınır dışındaysa devre dışı bırak
            if (y < contentTop || y + height > contentBottom) {
                // A button cut off by either edge is still drawn, clipped by the scissor in
                // render, but ignores clicks until it is fully inside the window.
                button.active = false;
                button.visible = (y + height > contentTop && y < contentBottom);
            }

            this.addRenderableWidget(button);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The buttons have to exist before super.render runs further down, because that call draws
        // them inside the scissor area.
        rebuildButtons();

        // Arka planı karartma
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        int centerX = this.width / 2;
        int panelLeft = centerX - (PANEL_WIDTH / 2);
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int panelRight = panelLeft + PANEL_WIDTH;
        int panelBottom = panelTop + PANEL_HEIGHT;
        int contentTop = panelTop + TITLE_HEIGHT;

        // Ana panel arka planı
        guiGraphics.fill(panelLeft - 2, panelTop - 2, panelRight + 2, panelBottom + 2, 0xFF8800AA);
        guiGraphics.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF1A1A2A);

        // İçerik alanı için scissor (kırpma) testi
        guiGraphics.enableScissor(panelLeft + 2, contentTop, panelRight - SCROLLBAR_WIDTH - 4, panelBottom - 2);

        // These offsets are the same ones rebuildButtons uses, so each grey description lands 22
        // pixels below its button, 2 pixels below the button's 20-pixel height.
        int scrollY = (int) scrollOffset;
        int buffStartY = 30;
        int buttonSpacing = 45;

        // Buff seçimi başlığı
        guiGraphics.drawCenteredString(this.font, "\u00A7dChoose your \u00A75\u00A7lSECOND \u00A7dbuff:",
            centerX, contentTop + 15 - scrollY, 0xFFFFFF);

        // Buff açıklamaları (butonların altında)
        guiGraphics.drawCenteredString(this.font, "\u00A784x mob loot drops",
            centerX, contentTop + buffStartY + 22 - scrollY, 0x888888);
        guiGraphics.drawCenteredString(this.font, "\u00A78+3 durability/sec to all items",
            centerX, contentTop + buffStartY + buttonSpacing + 22 - scrollY, 0x888888);
        guiGraphics.drawCenteredString(this.font, "\u00A78Walk up 1.5 block steps",
            centerX, contentTop + buffStartY + buttonSpacing * 2 + 22 - scrollY, 0x888888);
        guiGraphics.drawCenteredString(this.font, "\u00A783x experience gain",
            centerX, contentTop + buffStartY + buttonSpacing * 3 + 22 - scrollY, 0x888888);

        // Uyarı başlığı
        int warningsY = contentTop + buffStartY + buttonSpacing * 4 + 15 - scrollY;
        // The warning block begins 15 pixels past the fourth buff slot, and its lines are placed
        // relative to warningsY so they scroll as one unit.
        guiGraphics.drawCenteredString(this.font, "\u00A74\u00A7l--- SECOND CONTRACT WARNINGS ---",
            centerX, warningsY, 0xFF5555);

        guiGraphics.drawCenteredString(this.font, "\u00A77The Lich Zen gains \u00A74\u00A7lmore power \u00A77over you:",
            centerX, warningsY + 14, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "\u00A7c- Giant Button: \u00A77Can kill you & spawn Giant with your gear",
            centerX, warningsY + 30, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "\u00A7c- Inventory Access: \u00A77Can view/take your items",
            centerX, warningsY + 42, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font, "\u00A7c- Summon: \u00A77Can teleport you to them",
            centerX, warningsY + 54, 0xAAAAAA);

        // Bilgi notu (ikinci kontrat kazandıran)
        guiGraphics.drawCenteredString(this.font, "\u00A7a+ You get a SECOND buff of your choice",
            centerX, warningsY + 72, 0x55FF55);

        // Draws the widgets while the scissor is still on, so buttons are clipped to the content
        // area just like the text.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // Scissor'u kapat
        guiGraphics.disableScissor();

        // Başlık alanını üstte sabit çiz (scroll'dan etkilenmez)
        guiGraphics.fill(panelLeft, panelTop, panelRight, contentTop, 0xFF3A2A4A);
        // The title fill and text are drawn after the scissor is turned off and over anything
        // scrolled beneath, so the header never moves.
        guiGraphics.drawCenteredString(this.font, "\u00A75\u00A7l=== SECOND CONTRACT OFFER ===",
            centerX, panelTop + 6, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, "\u00A77From: \u00A7d" + lichZenName,
            centerX, panelTop + 17, 0xFFFFFF);

        // Scroll bar çiz
        if (maxScroll > 0) {
            int scrollbarX = panelRight - SCROLLBAR_WIDTH - 2;
            int scrollbarTrackTop = contentTop + 2;
            // The track runs from 2 pixels below contentTop to 4 pixels above the panel bottom,
            // which gives 240 - 28 - 6 = 206 pixels.
            int scrollbarTrackHeight = PANEL_HEIGHT - TITLE_HEIGHT - 6; // 206

            // Scroll bar arka planı
            guiGraphics.fill(scrollbarX, scrollbarTrackTop, scrollbarX + SCROLLBAR_WIDTH, panelBottom - 4, 0xFF333333);

            // Scroll bar kendisi
            float scrollPercent = maxScroll > 0 ? scrollOffset / maxScroll : 0;
            // The thumb is proportional to the visible share of the content: 206 * 212 / 420 gives
            // 103 pixels, with a lower limit of 20.
            int thumbHeight = Math.max(20, (int)((float)scrollbarTrackHeight * (PANEL_HEIGHT - TITLE_HEIGHT) / CONTENT_HEIGHT));
            // The thumb moves over the track length minus its own height; for example, at half
            // scroll it sits (206 - 103) * 0.5 = 51 pixels below the track top.
            int thumbY = scrollbarTrackTop + (int)((scrollbarTrackHeight - thumbHeight) * scrollPercent);

            int thumbColor = isDraggingScrollbar ? 0xFF8888AA : 0xFF6666AA;
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
        }

        // Alt kısımda scroll ipucu
        if (maxScroll > 0 && scrollOffset < maxScroll - 5) {
            // The hint shows until the content is within 5 pixels of the end, so small rounding
            // leftovers do not keep it on screen.
            guiGraphics.drawCenteredString(this.font, "\u00A78\u25BC Scroll for more \u25BC",
                centerX, panelBottom - 12, 0x666666);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 20 pixels, and a positive scrollY (wheel up) reduces the offset;
        // for example, from 0 one step down gives 20, and the clamp keeps the result between 0 and
        // 218. The event is always reported as handled.
        scrollOffset = Mth.clamp((float)(scrollOffset - scrollY * 20), 0f, maxScroll);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Scroll bar'a tıklama kontrolü
        if (button == 0 && maxScroll > 0) {
            int centerX = this.width / 2;
            int panelRight = centerX + (PANEL_WIDTH / 2);
            int panelTop = (this.height - PANEL_HEIGHT) / 2;
            int scrollbarX = panelRight - SCROLLBAR_WIDTH - 2;
            int scrollbarTrackTop = panelTop + TITLE_HEIGHT + 2;

            // The hit area is the scrollbar track, not only the thumb, so clicking anywhere on the
            // track jumps straight to that spot and starts a drag.
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                mouseY >= scrollbarTrackTop && mouseY <= panelTop + PANEL_HEIGHT - 4) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }

        // Clicks outside the track, or with any other button, pass to the superclass, which hands
        // them to the buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Releasing the left button ends a drag even if it was released away from the
            // scrollbar.
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only drags that began on the scrollbar are taken over here; other drags go to the
        // superclass.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Maps the cursor's height on the track directly onto the scroll range, without taking the
     * thumb's own height into account.
     */
    private void updateScrollFromMouse(double mouseY) {
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int scrollbarTrackTop = panelTop + TITLE_HEIGHT + 2;
        int scrollbarTrackHeight = PANEL_HEIGHT - TITLE_HEIGHT - 6; // 206

        // For example, a cursor 103 pixels below the track top gives 0.5 and a scroll of 109; a
        // cursor above or below the track is clamped to 0 or 218.
        float scrollPercent = (float)(mouseY - scrollbarTrackTop) / scrollbarTrackHeight;
        scrollOffset = Mth.clamp(scrollPercent * maxScroll, 0f, maxScroll);
    }

    /**
     * The buff number is sent as given, 1 to 4 from the buttons, and the screen closes right after
     * sending, without waiting for a reply.
     */
    private void acceptSecondContract(int buff) {
        // Send buff choice to server
        ModNetworking.sendToServer(new SecondContractResponsePacket(lichZenUUID, buff));
        onClose();
    }

    /**
     * A value of 0 in the same packet type marks a decline, as opposed to the buff numbers 1 to 4.
     */
    private void declineSecondContract() {
        // Send decline response to server
        ModNetworking.sendToServer(new SecondContractResponsePacket(lichZenUUID, 0));
        onClose();
    }

    /**
     * Returning false means opening this screen does not pause the game.
     */
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so that only the translucent full-screen fill drawn in render darkens the game
     * behind the panel.
     */
    protected void renderBlurredBackground(float partialTick) {
        // Disable default blur (we have custom fill)
    }
}
