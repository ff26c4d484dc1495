/*
 * Full-screen editor that lets the player move, rescale and recolor two HUD ability panels whose
 * layout lives in the shared UIConfig singleton. Each frame, render draws the live cooldown
 * overlay, then corner brackets, labels and scale text around each panel, a color palette beside
 * the last hovered panel, and a collapsible instruction bar. Mouse handlers work from the same
 * bounds. A left click on a panel starts a drag, and mouseDragged writes each move back through
 * setFromAbsolute. Scrolling over a panel adjusts its scale, and a click on a swatch sets its
 * color. Closing the screen saves the config and leaves edit mode.
 */
package com.welmelia.client.gui;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.client.AbilityCooldownOverlay;
import com.welmelia.client.UIConfig;
import com.welmelia.client.UIEditMode;
import com.welmelia.data.PlayerClass;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class UIEditScreen extends Screen {

    /**
     * Names which panel a drag, hover or palette applies to; every ternary in this class treats
     * any value other than CLASS_ABILITIES as the universal panel.
     */
    public enum ElementType {
        CLASS_ABILITIES,
        UNIVERSAL_ABILITIES
    }

    /**
     * Snapshot of the panel bounds taken when the left click landed. Null means no drag is in
     * progress, and only then does render update the hover state.
     */
    private DraggableElement draggingElement = null;
    /**
     * Distance from the panel's top-left corner to the grab point, so the panel keeps the same
     * spot under the cursor while it moves; e.g. a click at (130, 60) on a panel at (100, 40)
     * stores 30 and 20.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    /**
     * Own overlay instance, so the player sees the real panels underneath the edit decorations.
     */
    private final AbilityCooldownOverlay overlay;
    /**
     * Panel whose palette is shown. It stays set after the cursor leaves the panel and is cleared
     * only by picking a swatch, clicking outside everything, or starting a drag on the other
     * panel.
     */
    private ElementType hoveredElement = null;
    /**
     * Top-left corner of the palette as last drawn by drawColorPicker. mouseClicked hit-tests
     * swatches against these values, so a click uses the position from the most recent frame.
     */
    private int lastPickerX = 0;
    private int lastPickerY = 0;
    /**
     * Toggled only by clicking the small arrow button, which render and mouseClicked place at the
     * same coordinates.
     */
    private boolean instructionBarVisible = true;

    // Colors offered in the palette
    private static final int[] COLOR_PALETTE = {
        0xFFFFFF, // White
        0xFF5555, // Red
        0x55FF55, // Green
        0x5555FF, // Blue
        0xFFFF55, // Yellow
        0xFF55FF, // Magenta
        0x55FFFF, // Cyan
        0xFFAA00, // Orange
        0xAA00FF, // Purple
        0xFF0080  // Pink
    };

    /**
     * Hit box for a panel, captured at click time. After a drag starts only its type is read
     * again, by render and mouseDragged; the coordinates serve the initial contains test.
     */
    private static class DraggableElement {
        ElementType type;
        int startX, startY, width, height;

        DraggableElement(ElementType type, int x, int y, int width, int height) {
            this.type = type;
            this.startX = x;
            this.startY = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Inclusive on all four edges, so a 150-wide box at x 100 accepts x from 100 through 250,
         * which is 151 columns.
         */
        boolean contains(int mouseX, int mouseY) {
            return mouseX >= startX && mouseX <= startX + width &&
                   mouseY >= startY && mouseY <= startY + height;
        }
    }

    public UIEditScreen() {
        super(Component.literal("UI Edit Mode"));
        this.overlay = new AbilityCooldownOverlay();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning true pauses the game while the editor is open in singleplayer.
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent dark background
        guiGraphics.fill(0, 0, this.width, this.height, 0x80000000);

        // Get current UI config
        UIConfig config = UIConfig.getInstance();

        // Render the actual UI overlay first
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            // The overlay takes a DeltaTracker rather than the frame's partialTick, so a constant
            // tracker is passed in.
            overlay.render(guiGraphics, net.minecraft.client.DeltaTracker.ONE);
        }

        // Draw borders and labels AFTER overlay so they're visible on top
        // Calculate Class Abilities bounds
        int classX = config.getClassAbilities().getAbsoluteX(this.width);
        int classY = config.getClassAbilities().getAbsoluteY(this.height);
        // Panel height depends on the player's class and has to match the value mouseClicked
        // computes, or the drawn brackets and the drag hit box disagree. With no player the
        // default of 90 stays.
        int classHeight = 90;
        if (player != null) {
            PlayerClassData playerData = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PlayerClass playerClass = playerData.getPlayerClass();
            // Different heights for different classes
            if (playerClass == PlayerClass.PORTAL_DEMON) {
                classHeight = 150; // Larger for Portal Demon table
            } else if (playerClass == PlayerClass.LICH_ZEN) {
                classHeight = 120; // Larger for Lich-zen table
            } else {
                classHeight = 90; // Default for other classes
            }
        }
        // Width 150 is fixed for both panels. The brackets sit at the configured position without
        // applying the configured scale, which only appears as text below the box.
        drawElementBorderWithScale(guiGraphics, classX, classY, 150, classHeight,
            draggingElement != null && draggingElement.type == ElementType.CLASS_ABILITIES,
            "Class Abilities", config.getClassAbilities().getScale());

        // Calculate Universal Abilities bounds
        int univX = config.getUniversalAbilities().getAbsoluteX(this.width);
        int univY = config.getUniversalAbilities().getAbsoluteY(this.height);
        drawElementBorderWithScale(guiGraphics, univX, univY, 150, 50,
            draggingElement != null && draggingElement.type == ElementType.UNIVERSAL_ABILITIES,
            "Universal Abilities", config.getUniversalAbilities().getScale());

        // Determine which element is currently hovered based on mouse position
        // Only update hover state when not dragging, and keep it stable
        if (draggingElement == null) {
            // e.g. with the class panel at (100, 40) and height 90, a cursor at (180, 100) selects
            // CLASS_ABILITIES. The class panel is tested first, so it wins where the two boxes
            // overlap.
            ElementType newHovered = null;

            if (mouseX >= classX && mouseX <= classX + 150 &&
                mouseY >= classY && mouseY <= classY + classHeight) {
                newHovered = ElementType.CLASS_ABILITIES;
            } else if (mouseX >= univX && mouseX <= univX + 150 &&
                       mouseY >= univY && mouseY <= univY + 50) {
                newHovered = ElementType.UNIVERSAL_ABILITIES;
            }

            if (newHovered != null) {
                // Mouse is over an element - update hover
                hoveredElement = newHovered;
            }
            // If mouse is not over any element, keep the last hovered element active
            // (this allows clicking the color picker after the mouse moves away)
        }

        // Calculate picker position only if we have a hovered element
        int pickerX = 0;
        int pickerY = 0;
        // The palette's base is 160 px right of the panel's left edge, 10 px past its 150 px
        // width; drawColorPicker may still move it.
        if (hoveredElement == ElementType.CLASS_ABILITIES) {
            pickerX = classX + 160;
            pickerY = classY;
        } else if (hoveredElement == ElementType.UNIVERSAL_ABILITIES) {
            pickerX = univX + 160;
            pickerY = univY;
        }

        // Draw color picker for hovered element
        if (hoveredElement != null) {
            drawColorPicker(guiGraphics, pickerX, pickerY, hoveredElement, config);
        }

        // Instruction bar damit user weiß was zu tun ist (mit Toggle-Button)
        int barHeight = 16;
        int arrowButtonWidth = 20;
        int arrowButtonHeight = 12;
        // Centered by integer division; on a 427-wide screen (427 - 20) / 2 gives x 203.
        int arrowButtonX = (this.width - arrowButtonWidth) / 2;

        if (instructionBarVisible) {
            // Draw instruction bar
            guiGraphics.fill(0, 0, this.width, barHeight, 0xC0000000);
            guiGraphics.fill(0, barHeight - 1, this.width, barHeight, 0x40FFFFFF);
            String instructions = "\u00a76\u00a7lUI Editor \u00a78| \u00a77Drag = Move \u00a78| \u00a77Scroll = Scale \u00a78| \u00a77Palette = Color \u00a78| \u00a77R = Reset \u00a78| \u00a77ESC = Save";
            guiGraphics.drawCenteredString(this.font, instructions, this.width / 2, 4, 0xFFFFFF);

            // Hide-button (Pfeil nach oben)
            guiGraphics.fill(arrowButtonX, barHeight, arrowButtonX + arrowButtonWidth, barHeight + arrowButtonHeight, 0xC0000000);
            guiGraphics.fill(arrowButtonX, barHeight + arrowButtonHeight - 1, arrowButtonX + arrowButtonWidth, barHeight + arrowButtonHeight, 0x40FFFFFF);
            guiGraphics.drawCenteredString(this.font, "\u00a77\u25B2", arrowButtonX + arrowButtonWidth / 2, barHeight + 2, 0xAAAAAA);
        } else {
            // Show only small arrow button to unhide
            guiGraphics.fill(arrowButtonX, 0, arrowButtonX + arrowButtonWidth, arrowButtonHeight, 0xC0000000);
            guiGraphics.fill(arrowButtonX, arrowButtonHeight - 1, arrowButtonX + arrowButtonWidth, arrowButtonHeight, 0x40FFFFFF);
            guiGraphics.drawCenteredString(this.font, "\u00a77\u25BC", arrowButtonX + arrowButtonWidth / 2, 2, 0xAAAAAA);
        }

        // Call super.render() for widgets if any
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the palette beside a panel and records where it actually ended up, because
     * mouseClicked needs that final position and it can differ from the base passed in.
     */
    private void drawColorPicker(GuiGraphics guiGraphics, int baseX, int baseY, ElementType elementType, UIConfig config) {
        UIConfig.UIElement element = elementType == ElementType.CLASS_ABILITIES
            ? config.getClassAbilities()
            : config.getUniversalAbilities();

        // Ten swatches at 18 px steps from a 5 px inset end at x offset 183, leaving spare width
        // on the right.
        int pickerWidth = 220; // 10 colors * 18px + padding
        int pickerHeight = 50;

        // Position picker to avoid going off-screen
        int pickerX = baseX;
        int pickerY = baseY;

        // Adjust if too far right
        if (pickerX + pickerWidth > this.width) {
            // Flips the palette to the panel's left side. baseX is the panel's x plus 160, so the
            // palette lands at the panel's x minus 230 and ends 10 px before the panel.
            pickerX = baseX - 160 - pickerWidth - 10;
        }

        // Keep on screen
        if (pickerY + pickerHeight > this.height) {
            // The bottom clamp runs before the top clamp. On a screen shorter than 55 px the top
            // clamp wins, e.g. height 40 gives -15 and then 5.
            pickerY = this.height - pickerHeight - 5;
        }
        if (pickerY < 0) {
            pickerY = 5;
        }

        // Store the actual picker position for click detection
        lastPickerX = pickerX;
        lastPickerY = pickerY;

        // Draw picker background
        guiGraphics.fill(pickerX, pickerY, pickerX + pickerWidth, pickerY + pickerHeight, 0xE0000000);
        // One-pixel edges, lighter on the top and left and darker on the bottom and right, give
        // the box a raised look.
        guiGraphics.fill(pickerX, pickerY, pickerX + pickerWidth, pickerY + 1, 0xFF666666);
        guiGraphics.fill(pickerX, pickerY + pickerHeight - 1, pickerX + pickerWidth, pickerY + pickerHeight, 0xFF333333);
        guiGraphics.fill(pickerX, pickerY, pickerX + 1, pickerY + pickerHeight, 0xFF666666);
        guiGraphics.fill(pickerX + pickerWidth - 1, pickerY, pickerX + pickerWidth, pickerY + pickerHeight, 0xFF333333);

        // Title
        guiGraphics.drawString(this.font, "\u00A7lColor Palette", pickerX + 5, pickerY + 5, 0xFFFFFF, true);

        // Draw color swatches
        int swatchSize = 16;
        int spacing = 2;
        int startX = pickerX + 5;
        int startY = pickerY + 20;

        // Selection is by exact equality, so a stored color that is not in the palette highlights
        // no swatch.
        int currentColor = element.getColor();

        for (int i = 0; i < COLOR_PALETTE.length; i++) {
            // Column and row come from i, giving ten swatches per row; e.g. i = 3 sits at startX +
            // 54 in the first row, and an eleventh entry would wrap to startY + 18.
            int swatchX = startX + (i % 10) * (swatchSize + spacing);
            int swatchY = startY + (i / 10) * (swatchSize + spacing);

            int color = COLOR_PALETTE[i];
            boolean isSelected = (color == currentColor);

            // Draw color swatch
            guiGraphics.fill(swatchX, swatchY, swatchX + swatchSize, swatchY + swatchSize, 0xFF000000 | color);

            // Draw border - highlighted if selected
            int borderColor = isSelected ? 0xFFFFFFFF : 0xFF666666;
            int borderThickness = isSelected ? 2 : 1;

            // Draw thicker border for selected color
            for (int b = 0; b < borderThickness; b++) {
                // Each pass b draws a one-pixel ring one step further out, as top, bottom, left
                // and right strips in turn. With thickness 2 the selected swatch gets rings at 1
                // and 2 px outside its edges.
                guiGraphics.fill(swatchX - b - 1, swatchY - b - 1, swatchX + swatchSize + b + 1, swatchY - b, borderColor);
                guiGraphics.fill(swatchX - b - 1, swatchY + swatchSize + b, swatchX + swatchSize + b + 1, swatchY + swatchSize + b + 1, borderColor);
                guiGraphics.fill(swatchX - b - 1, swatchY - b, swatchX - b, swatchY + swatchSize + b, borderColor);
                guiGraphics.fill(swatchX + swatchSize + b, swatchY - b, swatchX + swatchSize + b + 1, swatchY + swatchSize + b, borderColor);
            }
        }
    }

    /**
     * Draws four L-shaped corner brackets, 8 px long and 2 px thick, just outside the box, plus a
     * bold label 12 px above it. They are green and more opaque while dragging and light blue
     * otherwise.
     */
    private void drawElementBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean isDragging, String label) {
        int color = isDragging ? 0x00FF00 : 0x00AAFF;
        // The alpha is shifted into the top byte. 200 << 24 sets the sign bit, but fill reads the
        // bits as ARGB, so the negative int still encodes alpha 0xC8 over the RGB.
        int alpha = isDragging ? 200 : 120;
        int bracketSize = 8;

        // Top-left corner
        guiGraphics.fill(x - 2, y - 2, x + bracketSize, y, (alpha << 24) | color);
        guiGraphics.fill(x - 2, y - 2, x, y + bracketSize, (alpha << 24) | color);

        // Top-right corner
        guiGraphics.fill(x + width - bracketSize, y - 2, x + width + 2, y, (alpha << 24) | color);
        guiGraphics.fill(x + width, y - 2, x + width + 2, y + bracketSize, (alpha << 24) | color);

        // Bottom-left corner
        guiGraphics.fill(x - 2, y + height, x + bracketSize, y + height + 2, (alpha << 24) | color);
        guiGraphics.fill(x - 2, y + height - bracketSize, x, y + height + 2, (alpha << 24) | color);

        // Bottom-right corner
        guiGraphics.fill(x + width - bracketSize, y + height, x + width + 2, y + height + 2, (alpha << 24) | color);
        guiGraphics.fill(x + width, y + height - bracketSize, x + width + 2, y + height + 2, (alpha << 24) | color);

        // Label above the element
        int labelColor = isDragging ? 0xFF00FF00 : 0xFF00AAFF;
        guiGraphics.drawString(this.font, "\u00A7l" + label, x, y - 12, labelColor, true);
    }

    /**
     * Scale appears only as text, and the cast truncates, so 1.25 shows as 125% and 0.999 as 99%.
     */
    private void drawElementBorderWithScale(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean isDragging, String label, float scale) {
        // Draw border first
        drawElementBorder(guiGraphics, x, y, width, height, isDragging, label);

        // Draw scale percentage below the element
        String scaleText = String.format("Scale: \u00A7e%d%%", (int)(scale * 100));
        int scaleColor = isDragging ? 0xFF00FF00 : 0xFF00AAFF;
        guiGraphics.drawString(this.font, scaleText, x, y + height + 4, scaleColor, true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the default handler.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        UIConfig config = UIConfig.getInstance();
        int mx = (int) mouseX;
        int my = (int) mouseY;

        // Toggle-Button für Instruction Bar (oben mittig)
        int barHeight = 16;
        int arrowButtonWidth = 20;
        int arrowButtonHeight = 12;
        // Same geometry as render, so the hit area matches the drawn arrow button.
        int arrowButtonX = (this.width - arrowButtonWidth) / 2;

        // Tested first, so a click on the arrow never starts a drag. The test is inclusive, one
        // pixel wider and taller than the drawn button.
        if (instructionBarVisible) {
            // Check if clicked on hide button (Pfeil nach oben)
            if (mx >= arrowButtonX && mx <= arrowButtonX + arrowButtonWidth &&
                my >= barHeight && my <= barHeight + arrowButtonHeight) {
                instructionBarVisible = false;
                return true;
            }
        } else {
            // Check if clicked on show button (Pfeil nach unten)
            if (mx >= arrowButtonX && mx <= arrowButtonX + arrowButtonWidth &&
                my >= 0 && my <= arrowButtonHeight) {
                instructionBarVisible = true;
                return true;
            }
        }

        // Check if clicked on color picker
        if (hoveredElement != null) {
            // Palette clicks are tested before the panels, using the position stored during the
            // last render. Unlike the panel tests, these bounds exclude the right and bottom
            // edges.
            UIConfig.UIElement element = hoveredElement == ElementType.CLASS_ABILITIES
                ? config.getClassAbilities()
                : config.getUniversalAbilities();

            // Check if clicked on color swatch
            int swatchSize = 16;
            int spacing = 2;
            int startX = lastPickerX + 5;
            int startY = lastPickerY + 20;
            int pickerWidth = 220;
            int pickerHeight = 50;

            // Check if click is anywhere inside the picker
            boolean clickedInPicker = mx >= lastPickerX && mx < lastPickerX + pickerWidth &&
                                       my >= lastPickerY && my < lastPickerY + pickerHeight;

            // Any click inside the palette is consumed, even off a swatch. Clicking its background
            // neither closes it nor falls through to a panel beneath it.
            if (clickedInPicker) {
                // Check which color swatch was clicked
                for (int i = 0; i < COLOR_PALETTE.length; i++) {
                    // Same layout arithmetic as drawColorPicker; both must change together, or a
                    // click picks a different color from the one drawn under it.
                    int swatchX = startX + (i % 10) * (swatchSize + spacing);
                    int swatchY = startY + (i / 10) * (swatchSize + spacing);

                    if (mx >= swatchX && mx < swatchX + swatchSize &&
                        my >= swatchY && my < swatchY + swatchSize) {
                        element.setColor(COLOR_PALETTE[i]);
                        // The message puts the hex value after the formatting code from
                        // getColorCode, e.g. 0xFF5555 prints as #FF5555 after code c. The second
                        // argument true shows it above the hotbar instead of in chat.
                        if (minecraft != null && minecraft.player != null) {
                            int colorVal = COLOR_PALETTE[i];
                            char colorCode = getColorCode(colorVal);
                            minecraft.player.displayClientMessage(
                                net.minecraft.network.chat.Component.literal(String.format("\u00A7eColor changed to \u00A7%c#%06X", colorCode, colorVal)),
                                true
                            );
                        }
                        // Close picker after selecting color
                        hoveredElement = null;
                        return true;
                    }
                }
                // Clicked in picker but not on swatch - consume the click but don't do anything
                return true;
            }
        }

        // Calculate Class Abilities bounds for click detection
        int classX = config.getClassAbilities().getAbsoluteX(this.width);
        int classY = config.getClassAbilities().getAbsoluteY(this.height);

        // Get player class for height calculation
        int classHeight = 90;
        if (minecraft.player != null) {
            PlayerClassData playerData = minecraft.player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PlayerClass playerClass = playerData.getPlayerClass();
            if (playerClass == PlayerClass.PORTAL_DEMON) {
                classHeight = 150;
            } else if (playerClass == PlayerClass.LICH_ZEN) {
                classHeight = 120;
            } else {
                classHeight = 90;
            }
        }

        // Check if clicked on Class Abilities
        DraggableElement classElement = new DraggableElement(ElementType.CLASS_ABILITIES, classX, classY, 150, classHeight);
        if (classElement.contains(mx, my)) {
            draggingElement = classElement;
            dragOffsetX = mx - classX;
            dragOffsetY = my - classY;
            // Keep the color picker only if it belongs to this element
            if (hoveredElement != ElementType.CLASS_ABILITIES) {
                // Clearing only for the other panel keeps the grabbed panel's palette open. Render
                // recomputes the palette's position from the panel each frame, so it follows the
                // panel while dragging.
                hoveredElement = null;
            }
            return true;
        }

        // Calculate Universal Abilities bounds for click detection
        int univX = config.getUniversalAbilities().getAbsoluteX(this.width);
        int univY = config.getUniversalAbilities().getAbsoluteY(this.height);

        // Check if clicked on Universal Abilities
        DraggableElement univElement = new DraggableElement(ElementType.UNIVERSAL_ABILITIES, univX, univY, 150, 50);
        if (univElement.contains(mx, my)) {
            draggingElement = univElement;
            dragOffsetX = mx - univX;
            dragOffsetY = my - univY;
            // Keep the color picker only if it belongs to this element
            if (hoveredElement != ElementType.UNIVERSAL_ABILITIES) {
                hoveredElement = null;
            }
            return true;
        }

        // Clicked somewhere else - close color picker
        hoveredElement = null;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingElement != null) {
            // e.g. a cursor at (200, 90) with offsets 30 and 20 puts the panel's corner at (170,
            // 70), which goes to setFromAbsolute along with the screen size.
            int newX = (int) mouseX - dragOffsetX;
            int newY = (int) mouseY - dragOffsetY;

            UIConfig config = UIConfig.getInstance();
            UIConfig.UIElement element = draggingElement.type == ElementType.CLASS_ABILITIES
                ? config.getClassAbilities()
                : config.getUniversalAbilities();

            element.setFromAbsolute(newX, newY, this.width, this.height);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingElement != null) {
            // Ending the drag lets render update the hover state again. The config was already
            // updated on every drag event, so nothing else is stored here; saving happens in
            // onClose.
            draggingElement = null;
            // Feedback message
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("\u00A7aPosition updated! Press ESC to save and exit."),
                    true
                );
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll acts on whichever panel is under the cursor, independently of the hover state
        // that drives the palette.
        UIConfig config = UIConfig.getInstance();
        int mx = (int) mouseX;
        int my = (int) mouseY;

        // Check if hovering over Class Abilities
        int classX = config.getClassAbilities().getAbsoluteX(this.width);
        int classY = config.getClassAbilities().getAbsoluteY(this.height);
        // Unlike render and mouseClicked, this hit box keeps height 90 whatever the player's
        // class.
        if (mx >= classX && mx <= classX + 150 && my >= classY && my <= classY + 90) {
            // One notch, scrollY of 1.0, changes scale by 0.1, e.g. from 1.0 to 1.1, which reports
            // as 110%.
            float scaleDelta = (float) scrollY * 0.1f;
            config.getClassAbilities().adjustScale(scaleDelta);
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal(String.format("\u00A7eClass Abilities Scale: \u00A7a%d%%", (int)(config.getClassAbilities().getScale() * 100))),
                    true
                );
            }
            return true;
        }

        // Check if hovering over Universal Abilities
        int univX = config.getUniversalAbilities().getAbsoluteX(this.width);
        int univY = config.getUniversalAbilities().getAbsoluteY(this.height);
        if (mx >= univX && mx <= univX + 150 && my >= univY && my <= univY + 50) {
            float scaleDelta = (float) scrollY * 0.1f;
            config.getUniversalAbilities().adjustScale(scaleDelta);
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal(String.format("\u00A7eUniversal Abilities Scale: \u00A7a%d%%", (int)(config.getUniversalAbilities().getScale() * 100))),
                    true
                );
            }
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // R key to reset to default positions
        if (keyCode == 82) { // R key
            // The confirmation goes to chat (false) rather than above the hotbar, unlike the other
            // messages.
            UIConfig.getInstance().resetToDefault();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("\u00A7aUI positions reset to default!"),
                    false
                );
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur - the screen draws its own semi-transparent background
    }

    /**
     * Maps each palette color to the character placed after the § prefix in the swatch message.
     * Pink shares Magenta's code, and any color outside the list falls back to white's code.
     */
    private char getColorCode(int color) {
        // Convert color to color code (0-9, a-f)
        if (color == 0xFFFFFF) return 'f'; // White
        if (color == 0xFF5555) return 'c'; // Red
        if (color == 0x55FF55) return 'a'; // Green
        if (color == 0x5555FF) return '9'; // Blue
        if (color == 0xFFFF55) return 'e'; // Yellow
        if (color == 0xFF55FF) return 'd'; // Magenta
        if (color == 0x55FFFF) return 'b'; // Cyan
        if (color == 0xFFAA00) return '6'; // Orange
        if (color == 0xAA00FF) return '5'; // Purple
        if (color == 0xFF0080) return 'd'; // Pink
        return 'f'; // Default to white
    }

    @Override
    public void onClose() {
        // Speichere Config when closing
        UIConfig.getInstance().save();
        // Saves first, then clears the edit-mode flag, then lets the base class close the screen.
        // ESC reaches this method through the default key handling that keyPressed passes on to.
        UIEditMode.setEditModeActive(false);
        super.onClose();
    }
}
