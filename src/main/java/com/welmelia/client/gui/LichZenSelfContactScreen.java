/*
 * Lists six self-contact options as scrollable rows, each with an ON/OFF toggle that sends a
 * packet to the server and flips the matching flag in ClientCooldownData at once. init creates the
 * buttons. Each render call then eases smoothScroll toward the targetScroll set by mouseScrolled,
 * moves the buttons to match and draws the rows clipped to the content band. It draws the widgets
 * next, and last a delayed tooltip for the hovered toggle. Row index i everywhere maps to contact
 * id i + 1.
 */
package com.welmelia.client.gui;

import com.welmelia.client.ClientCooldownData;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.ToggleLichZenSelfContactPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class LichZenSelfContactScreen extends Screen {

    private final Screen parent;

    private static final int ROW_HEIGHT = 40;
    private static final int START_Y = 35;
    private static final int TOTAL_CONTENT_HEIGHT = 6 * ROW_HEIGHT; // 240

    /**
     * targetScroll is where the wheel last put the view, clamped to 0..getMaxScroll();
     * smoothScroll trails it and is the offset rows and buttons are actually drawn at.
     */
    private float targetScroll = 0f;
    private float smoothScroll = 0f;

    private static final String[] CONTACT_NAMES = {
        "Self Contact I",
        "Self Contact II",
        "Self Contact III",
        "Self Contact IV",
        "Self Contact V",
        "Self Contact VI"
    };

    private static final String[] CONTACT_ADVANTAGES = {
        "Soul count cap: 200 (instead of 100)",
        "Summons gain Strength IV, Speed I & Resistance II",
        "Contract buffs are 3x stronger (Lich side)",
        "3x3 mining area always active",
        "Undead Revival: -50% cooldown",
        "Undead Revival: -50% cooldown (max -75% with SC V)"
    };

    private static final String[] CONTACT_DISADVANTAGES = {
        "Cannot use Abilities 3 & 4  |  Cannot use Contract Manager",
        "Soul count system completely disabled",
        "Cannot use Abilities 1 & 2",
        "Undead Revival no longer available",
        "+5 extra damage taken per Smite level",
        "Undead Revival no longer teleports to spawn"
    };

    /**
     * Filled in init in row order, so index i is the toggle for contact i + 1; render and
     * repositionButtons read it every frame.
     */
    private final Button[] toggleButtons = new Button[6];

    /**
     * Index of the toggle under the cursor on the previous frame, or -1; with hoverStartMs it
     * measures how long the cursor has stayed on one button.
     */
    private int lastHoveredButton = -1;
    private long hoverStartMs     = 0L;
    private static final long TOOLTIP_DELAY_MS = 600L;

    /**
     * One tooltip per row, in the same order as CONTACT_NAMES, picked by the hovered button index.
     */
    private static final List<Component>[] BUTTON_TOOLTIPS = new java.util.List[]{
        java.util.List.of(
            Component.literal("§e§lSelf Contact I"),
            Component.literal("§a+ Soul count cap: 200"),
            Component.literal("§c- Cannot use Abilities 3 & 4"),
            Component.literal("§c- Cannot use Contract Manager")
        ),
        java.util.List.of(
            Component.literal("§e§lSelf Contact II"),
            Component.literal("§a+ Summons gain Strength IV, Speed I & Resistance II"),
            Component.literal("§c- Soul count system completely disabled")
        ),
        java.util.List.of(
            Component.literal("§e§lSelf Contact III"),
            Component.literal("§a+ Contract buffs 3x stronger (Lich side)"),
            Component.literal("§c- Cannot use Abilities 1 & 2")
        ),
        java.util.List.of(
            Component.literal("§e§lSelf Contact IV"),
            Component.literal("§a+ 3x3 mining area always active"),
            Component.literal("§c- Undead Revival no longer available")
        ),
        java.util.List.of(
            Component.literal("§e§lSelf Contact V"),
            Component.literal("§a+ Undead Revival: -50% cooldown"),
            Component.literal("§c- +5 extra damage taken per Smite level")
        ),
        java.util.List.of(
            Component.literal("§e§lSelf Contact VI"),
            Component.literal("§a+ Undead Revival: -50% cooldown (max -75% with SC V)"),
            Component.literal("§c- Undead Revival no longer teleports to spawn")
        )
    };

    public LichZenSelfContactScreen(Screen parent) {
        super(Component.literal("Self Contact"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        int panelWidth = Math.min(500, width - 40);
        int panelX = (width - panelWidth) / 2;

        for (int i = 0; i < 6; i++) {
            // Contact ids are 1-based while the arrays and buttons are 0-based; the final copy
            // lets the click handler capture the id.
            final int contactId = i + 1;
            boolean active = ClientCooldownData.isLichZenSelfContactActive(contactId);
            String label = active ? "§a§lON" : "§7OFF";

            // Only a starting position: repositionButtons sets the real place on every render from
            // the current scroll.
            int buttonY = START_Y + i * ROW_HEIGHT + ROW_HEIGHT / 2 - 8;
            Button toggle = Button.builder(Component.literal(label), btn -> {
                // The local flag is flipped right after sending, without waiting for the server,
                // so the label and row colour change on the same click; a second click flips it
                // back and sends another toggle packet.
                ModNetworking.sendToServer(new ToggleLichZenSelfContactPacket(contactId));
                boolean newActive = !ClientCooldownData.isLichZenSelfContactActive(contactId);
                ClientCooldownData.setLichZenSelfContactActive(contactId, newActive);
                btn.setMessage(Component.literal(newActive ? "§a§lON" : "§7OFF"));
            }).bounds(panelX + 5, buttonY, 44, 18).build();
            addRenderableWidget(toggle);
            toggleButtons[i] = toggle;
        }

        addRenderableWidget(Button.builder(Component.literal("Back"), btn -> minecraft.setScreen(parent))
            .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    private int getContentBottom() { return height - 32; }
    private int getContentTop()    { return 28; }

    /**
     * Height from the content top to the last row, minus the visible band. With height 240,
     * visible is 240 - 32 - 28 = 180 and the total is 35 - 28 + 240 = 247, so the view can scroll
     * 67 pixels; at a height of 307 or more the result is 0 and nothing scrolls.
     */
    private int getMaxScroll() {
        int visible = getContentBottom() - getContentTop();
        int totalH  = START_Y - getContentTop() + TOTAL_CONTENT_HEIGHT;
        return Math.max(0, totalH - visible);
    }

    private void repositionButtons() {
        int scroll  = (int) smoothScroll;
        int panelWidth = Math.min(500, width - 40);
        int panelX  = (width - panelWidth) / 2;
        int contentTop    = getContentTop();
        int contentBottom = getContentBottom();

        for (int i = 0; i < 6; i++) {
            int rowY    = START_Y + i * ROW_HEIGHT - scroll;
            int buttonY = rowY + (ROW_HEIGHT - 18) / 2;
            toggleButtons[i].setX(panelX + 5);
            toggleButtons[i].setY(buttonY);
            // A button is hidden once none of its 18 pixels overlaps the band, which also keeps it
            // out of the hover check in render and stops scrolled-away toggles from taking clicks.
            toggleButtons[i].visible = buttonY + 18 > contentTop && buttonY < contentBottom;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves the target 18 pixels, downward for negative scrollY, then clamps
        // it so the view never goes above the first row or past getMaxScroll(); the event is
        // always reported as handled.
        targetScroll = (float)(targetScroll - scrollY * 18.0);
        targetScroll = Math.max(0, Math.min(targetScroll, getMaxScroll()));
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Closes 20% of the remaining gap per frame, so an 18-pixel jump moves 3.6, then 2.88
        // pixels and so on; how fast it settles depends on the frame rate.
        smoothScroll = Mth.lerp(0.2f, smoothScroll, targetScroll);
        int scroll = (int) smoothScroll;
        repositionButtons();

        g.fill(0, 0, width, height, 0xC0101010);

        int panelWidth = Math.min(500, width - 40);
        int panelX     = (width - panelWidth) / 2;

        String title  = "Self Contact  -  Lich Zen";
        int titleW    = font.width(title);
        g.drawString(font, title, (width - titleW) / 2, 10, 0xFF55FF, false);

        int contentTop    = getContentTop();
        int contentBottom = getContentBottom();

        g.enableScissor(0, contentTop, width, contentBottom);

        for (int i = 0; i < 6; i++) {
            int rowY    = START_Y + i * ROW_HEIGHT - scroll;
            int rowBot  = rowY + ROW_HEIGHT - 2;
            // Rows wholly outside the band are skipped; rows crossing an edge are drawn and cut by
            // the scissor region.
            if (rowBot < contentTop || rowY > contentBottom) continue;

            boolean active  = ClientCooldownData.isLichZenSelfContactActive(i + 1);
            int bgColor     = active ? 0x5500BB55 : 0x44282828;
            int borderColor = active ? 0xFF33AA33 : 0xFF444444;

            g.fill(panelX, rowY, panelX + panelWidth, rowBot, bgColor);
            g.fill(panelX, rowY, panelX + panelWidth, rowY + 1, borderColor);

            int textX = panelX + 55;
            int nameY = rowY + 4;
            int advY  = rowY + 16;
            int disY  = rowY + 26;

            g.drawString(font, CONTACT_NAMES[i],             textX, nameY, 0xFFFF55, false);
            g.drawString(font, "+ " + CONTACT_ADVANTAGES[i], textX, advY,  0x55FF55, false);
            g.drawString(font, "- " + CONTACT_DISADVANTAGES[i], textX, disY, 0xFF7777, false);
        }

        g.disableScissor();

        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int visible  = contentBottom - contentTop;
            // The thumb length is the visible share of the whole, at least 16 pixels: with visible
            // 180 and maxScroll 67, 180 / 247 * 180 gives 131. Its top then slides over the
            // remaining 49 pixels in proportion to scroll / maxScroll.
            int barH     = Math.max(16, (int)((float) visible / (visible + maxScroll) * visible));
            int barY     = contentTop + (int)(((float) scroll / maxScroll) * (visible - barH));
            g.fill(width - 7, contentTop, width - 3, contentBottom, 0x33FFFFFF);
            g.fill(width - 7, barY,       width - 3, barY + barH,  0xBBFFFFFF);
        }

        // The buttons are drawn after the rows so they sit on top, and the tooltip comes later
        // still so it covers both.
        super.render(g, mx, my, pt);

        int hoveredButton = -1;
        for (int i = 0; i < 6; i++) {
            Button btn = toggleButtons[i];
            if (btn.visible && mx >= btn.getX() && mx <= btn.getX() + btn.getWidth()
                    && my >= btn.getY() && my <= btn.getY() + btn.getHeight()) {
                hoveredButton = i;
                break;
            }
        }

        // Any change of hovered index, including moving off every button, restarts the timer, so
        // the tooltip appears only after 600 ms on one toggle.
        if (hoveredButton != lastHoveredButton) {
            lastHoveredButton = hoveredButton;
            hoverStartMs      = System.currentTimeMillis();
        }

        if (hoveredButton >= 0
                && System.currentTimeMillis() - hoverStartMs >= TOOLTIP_DELAY_MS) {
            g.renderTooltip(font,
                BUTTON_TOOLTIPS[hoveredButton].stream()
                    .map(Component::getVisualOrderText)
                    .toList(),
                mx, my);
        }
    }

    /**
     * Left empty so the fill at the start of render is the only backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
