/*
 * Draws and handles a four-row body-form panel in the top-left corner of the inventory screen,
 * only while the recipe book is hidden and the local player's class is PORTAL_DEMON. The render
 * handler runs after the screen draws and marks each of forms 1–4 as current, excluded or
 * available, with colours blended toward the class-ability tint from UIConfig. The click handler
 * rebuilds the same row rectangles from hard-coded offsets; on a hit it sends a
 * ToggleFormExclusionPacket carrying the inverse of the locally read flag, plays a click sound and
 * cancels the event. Local data is not changed here, so the display follows whatever the player's
 * attachment later holds.
 */
package com.welmelia.client.gui;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.client.UIConfig;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.ToggleFormExclusionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Renders body form exclusion buttons in the inventory for Portal Demons.
 * Displays 4 buttons (one for each form) in the top-left corner of the screen.
 * Shows status icons indicating the current form and which forms are excluded.
 * Text colors are blended with the player's UI color customization.
 */
@EventBusSubscriber(modid = "welmelia", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class FormExclusionOverlay {

    /**
     * These dimensions are shared by drawing, hover testing and click testing, so changing them
     * moves all three together.
     */
    private static final int BUTTON_WIDTH = 112;
    private static final int BUTTON_HEIGHT = 13;
    private static final int BUTTON_SPACING = 2;

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inventoryScreen)) {
            return;
        }

        // Don't render if recipe book is visible
        if (inventoryScreen.getRecipeBookComponent().isVisible()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Check if player is Portal Demon
        PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
        if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        UIConfig config = UIConfig.getInstance();
        // This RGB tint is blended into every text colour and multiplied into the row gradients.
        int tint = config.getClassAbilities().getColor();

        // Draw background panel (positioned in the far top-left of the screen)
        int panelWidth = BUTTON_WIDTH + 10;
        // Four rows of 15 px plus 24 px for the title, the gaps and the instruction line gives 84
        // px.
        int panelHeight = (BUTTON_HEIGHT + BUTTON_SPACING) * 4 + 24;
        int panelX = 5; // Far left
        int panelY = 5; // Far top of the screen

        // Panel background with grey gradient
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD0000000);

        drawGradientOverlay(guiGraphics, panelX, panelY, panelWidth, panelHeight,
            0x80222222,
            0x80111111);

        // Draw title with glow
        int startX = panelX + 5;
        int startY = panelY + 5;

        // The factor oscillates between 0.6 and 1.0 with a period of about 2π/0.003 ≈ 2094 ms.
        float glow = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
        int titleColor = blendColors(0xFFD700, tint, 0.6f);
        // The glow becomes the alpha byte; for example, 0.8 gives 204 (0xCC).
        int glowColor = ((int)(glow * 255) << 24) | titleColor;

        guiGraphics.drawString(mc.font, "Body Forms", startX, startY, glowColor, true);
        // The click handler adds the same 11 px offset to find the first row.
        startY += 11;

        String[] formNames = {"Normal", "Small", "Big", "Empower"};
        String[] formIcons = {"◆", "◇", "◈", "✦"}; // Different icon per form

        // Forms are numbered 1–4, and the name and icon arrays are indexed with form - 1.
        for (int form = 1; form <= 4; form++) {
            boolean excluded = cap.isFormExcluded(form);
            int currentForm = cap.getBodyForm();
            boolean isHovered = isMouseOverButton(event, startX, startY);

            // Calculate button colors
            int bgColorTop, bgColorBottom, textColor;
            String statusIcon;

            // The current form is checked first, so it shows the green highlight even when it is
            // also excluded.
            if (form == currentForm) {
                // Current form - green highlight with glow
                bgColorTop = isHovered ? 0xC0113311 : 0xC0002200;
                bgColorBottom = isHovered ? 0xC0002200 : 0xC0001100;
                float formGlow = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
                int baseGlowColor = blendColors(0x55FF55, tint, 0.7f);
                textColor = ((int)(formGlow * 255) << 24) | baseGlowColor;
                statusIcon = "►";
            } else if (excluded) {
                // Excluded - reddish tint
                bgColorTop = isHovered ? 0xC0332222 : 0xC0221111;
                bgColorBottom = isHovered ? 0xC0221111 : 0xC0110000;
                textColor = 0xFF000000 | blendColors(0xFF8888, tint, 0.5f);
                statusIcon = "✕";
            } else {
                // Available - neutral grey
                bgColorTop = isHovered ? 0xC0333333 : 0xC0222222;
                bgColorBottom = isHovered ? 0xC0222222 : 0xC0111111;
                textColor = 0xFF000000 | blendColors(0xFFFFFF, tint, 0.7f);
                statusIcon = "✓";
            }

            drawGradientPanel(guiGraphics, startX, startY, BUTTON_WIDTH, BUTTON_HEIGHT,
                bgColorTop, bgColorBottom, tint);

            // Add subtle border on hover
            if (isHovered) {
                guiGraphics.fill(startX, startY, startX + BUTTON_WIDTH, startY + 1, 0x40FFFFFF);
                guiGraphics.fill(startX, startY + BUTTON_HEIGHT - 1, startX + BUTTON_WIDTH, startY + BUTTON_HEIGHT, 0x40FFFFFF);
            }

            // Draw form icon
            guiGraphics.drawString(mc.font, formIcons[form - 1], startX + 3, startY + 3, textColor, false);

            // Draw form name
            guiGraphics.drawString(mc.font, formNames[form - 1], startX + 13, startY + 3, textColor, false);

            // Draw status indicator (right side)
            int iconX = startX + BUTTON_WIDTH - mc.font.width(statusIcon) - 4;
            guiGraphics.drawString(mc.font, statusIcon, iconX, startY + 3, textColor, false);

            // Each next row is 15 px lower; the instruction text follows the last one.
            startY += BUTTON_HEIGHT + BUTTON_SPACING;
        }

        // Draw instruction text
        int instructY = startY + 3;
        int instructColor = blendColors(0xAAAAAA, tint, 0.5f);
        guiGraphics.drawString(mc.font, "Click to toggle", startX + 2, instructY, 0xFF000000 | instructColor, true);
    }

    /**
     * Fills a dark base, then draws one-pixel rows that interpolate from startColor to endColor;
     * each RGB channel is multiplied by the tint channel / 255 while alpha is not. For example,
     * tint 0x808080 roughly halves every channel, and a black tint makes the gradient black.
     */
    private static void drawGradientPanel(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                          int startColor, int endColor, int tint) {
        // Base background
        guiGraphics.fill(x, y, x + width, y + height, 0xD0000000);

        // Gradient overlay with tint influence
        float tintR = ((tint >> 16) & 0xFF) / 255.0f;
        float tintG = ((tint >> 8) & 0xFF) / 255.0f;
        float tintB = (tint & 0xFF) / 255.0f;

        for (int i = 0; i < height; i++) {
            // The ratio runs from 0 to (height-1)/height, so the bottom row only approaches
            // endColor.
            float ratio = (float)i / height;
            int r = (int)((((startColor >> 16) & 0xFF) * (1 - ratio) + ((endColor >> 16) & 0xFF) * ratio) * tintR);
            int g = (int)((((startColor >> 8) & 0xFF) * (1 - ratio) + ((endColor >> 8) & 0xFF) * ratio) * tintG);
            int b = (int)(((startColor & 0xFF) * (1 - ratio) + (endColor & 0xFF) * ratio) * tintB);
            int a = (int)(((startColor >> 24) & 0xFF) * (1 - ratio) + ((endColor >> 24) & 0xFF) * ratio);

            int color = (a << 24) | (r << 16) | (g << 8) | b;
            guiGraphics.fill(x, y + i, x + width, y + i + 1, color);
        }
    }

    /**
     * Draws the same row-by-row interpolation as drawGradientPanel but without a base fill or
     * tint.
     */
    private static void drawGradientOverlay(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                           int startColor, int endColor) {
        for (int i = 0; i < height; i++) {
            float ratio = (float)i / height;
            int r = (int)(((startColor >> 16) & 0xFF) * (1 - ratio) + ((endColor >> 16) & 0xFF) * ratio);
            int g = (int)(((startColor >> 8) & 0xFF) * (1 - ratio) + ((endColor >> 8) & 0xFF) * ratio);
            int b = (int)((startColor & 0xFF) * (1 - ratio) + (endColor & 0xFF) * ratio);
            int a = (int)(((startColor >> 24) & 0xFF) * (1 - ratio) + ((endColor >> 24) & 0xFF) * ratio);

            int color = (a << 24) | (r << 16) | (g << 8) | b;
            guiGraphics.fill(x, y + i, x + width, y + i + 1, color);
        }
    }

    /**
     * Blends linearly per channel, with ratio weighting color1; alpha is dropped, so callers OR it
     * back in. For example, 0xFFD700 with 0x0000FF at 0.6 gives r=153, g=129, b=102.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int r = (int)(r1 * ratio + r2 * (1 - ratio));
        int g = (int)(g1 * ratio + g2 * (1 - ratio));
        int b = (int)(b1 * ratio + b2 * (1 - ratio));

        return (r << 16) | (g << 8) | b;
    }

    private static boolean isMouseOverButton(ScreenEvent.Render.Post event, int buttonX, int buttonY) {
        // Converts the raw cursor position to GUI-scaled coordinates using the ratio of GUI width
        // to framebuffer width. The edges are inclusive, matching the click test.
        double mouseX = event.getScreen().getMinecraft().mouseHandler.xpos() * event.getScreen().width / event.getScreen().getMinecraft().getWindow().getScreenWidth();
        double mouseY = event.getScreen().getMinecraft().mouseHandler.ypos() * event.getScreen().height / event.getScreen().getMinecraft().getWindow().getScreenHeight();
        return mouseX >= buttonX && mouseX <= buttonX + BUTTON_WIDTH &&
               mouseY >= buttonY && mouseY <= buttonY + BUTTON_HEIGHT;
    }

    @SubscribeEvent
    public static void onScreenClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inventoryScreen)) {
            return;
        }

        // Don't handle clicks if recipe book is visible
        if (inventoryScreen.getRecipeBookComponent().isVisible()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
        if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON) {
            return;
        }

        // Calculate panel position (matching render code - far top-left)
        int panelWidth = 128;
        int panelX = 5;
        int panelY = 5;

        int startX = panelX + 5;
        // The first row sits 5 px of padding plus the 11 px title line below the panel top, as in
        // the render handler.
        int startY = panelY + 5 + 11;

        int mouseX = (int) event.getMouseX();
        int mouseY = (int) event.getMouseY();

        // Check each form button
        for (int form = 1; form <= 4; form++) {
            int buttonX = startX;
            // Form 3, for example, is tested at 16 + 2*15 = 46 px from the top of the screen.
            int buttonY = startY + (form - 1) * (BUTTON_HEIGHT + BUTTON_SPACING);

            if (mouseX >= buttonX && mouseX <= buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY <= buttonY + BUTTON_HEIGHT) {

                // Toggle exclusion for this form
                boolean currentlyExcluded = cap.isFormExcluded(form);
                boolean newExcluded = !currentlyExcluded;

                ModNetworking.sendToServer(new ToggleFormExclusionPacket(form, newExcluded));

                // Play click sound
                mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.0f);

                // Cancel the event so it doesn't propagate to the inventory
                event.setCanceled(true);
                break;
            }
        }
    }
}
