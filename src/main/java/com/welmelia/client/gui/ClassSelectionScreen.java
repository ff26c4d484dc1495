package com.welmelia.client.gui;

import com.welmelia.ModGameRules;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * GUI screen for selecting player classes
 * Shows the classes page by page in fancy buttons, with the selected class's description below
 * Lord of the Burning Skies and World Eater are only available to OPs
 * Features: page navigation, random button, hover effects, responsive layout
 */
@OnlyIn(Dist.CLIENT)
public class ClassSelectionScreen extends Screen {

    // Layout constants - these define the button dimensions and spacing
    // Maximum width for class buttons (prevents oversized buttons on wide screens)
    private static final int MAX_BUTTON_WIDTH = 150;
    // Fixed height for all class buttons
    private static final int BUTTON_HEIGHT = 30;
    // Horizontal spacing between buttons in the same row
    private static final int BUTTON_SPACING = 10;
    // Number of class buttons shown per page (2 rows x 3 columns = 6)
    private static final int CLASSES_PER_PAGE = 6;

    private PlayerClass selectedClass = null;
    private boolean hasOperatorPermission = false;
    // Current page index (0-based)
    private int currentPage = 0;
    // Total number of pages needed to display all classes
    private int totalPages = 1;

    public ClassSelectionScreen() {
        super(Component.literal("Select Your Class"));
    }

    @Override
    protected void init() {
        super.init();

        // Check if player has operator permissions (level 2+)
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Level 2 matches the operator check used to lock the two special classes; with no
            // player the flag keeps its last value.
            hasOperatorPermission = mc.player.hasPermissions(2);
        }

        // Calculate total pages needed (total classes excluding NONE divided by classes per page)
        int totalClasses = PlayerClass.values().length - 1; // -1 for NONE
        // With 10 classes past NONE this is ceil(10 / 6) = 2 pages; with only NONE it is 0, and
        // the page text would read "Page 1 / 0".
        totalPages = (int) Math.ceil((double) totalClasses / CLASSES_PER_PAGE);

        // Layout constants
        int buttonStartY = 55;                                     // Y position where buttons start (leaves room for title)
        int margin = 20;
        int availableWidth = this.width - (margin * 2);            // Total screen width minus left/right margins

        // Calculate dynamic button width based on available space
        int maxButtonWidth = (availableWidth - (BUTTON_SPACING * 2)) / 3; // Each button gets 1/3 of available width
        // On a narrow screen, e.g. width 200: (160 - 20) / 3 = 46 px buttons; on wide screens the
        // cap of 150 holds, giving a 470 px row.
        int buttonWidth = Math.min(maxButtonWidth, MAX_BUTTON_WIDTH); // Cap at maximum width

        // Always show exactly 3 columns (centered)
        int totalRowWidth = (buttonWidth * 3) + (BUTTON_SPACING * 2);               // Width of 3 buttons + 2 spaces between them
        // Centering uses the real row width rather than the margins, so with capped buttons the
        // side gaps grow wider than 20 px.
        int startX = (this.width - totalRowWidth) / 2;             // Center the row of 3 buttons on screen

        // Calculate which classes to show on this page
        int startIndex = currentPage * CLASSES_PER_PAGE + 1; // +1 for NONE (start after NONE)
        // Pages start after ordinal 0 (NONE), so page p covers ordinals 6p+1 to 6p+6; the last
        // page may be short, e.g. 10 classes past NONE give page 1 ordinals 7 to 10.
        int endIndex = Math.min(startIndex + CLASSES_PER_PAGE, PlayerClass.values().length);

        // Create buttons for classes on this page
        PlayerClass[] classes = PlayerClass.values();
        for (int i = startIndex; i < endIndex; i++) {
            PlayerClass playerClass = classes[i];

            // Page slot 0 to 5 maps row-major: slots 0 to 2 on row 0, slots 3 to 5 on row 1.
            int index = i - startIndex; // Index within current page (0-5)
            int row = index / 3;                                   // 0 for first row, 1 for second row
            int col = index % 3;                                   // 0, 1 or 2 for columns

            int x = startX + (col * (buttonWidth + BUTTON_SPACING)); // Calculate X position based on column number
            // Rows are 40 px apart (30 px button plus a 10 px gap), so row 1 starts at y 95.
            int y = buttonStartY + (row * (BUTTON_HEIGHT + 10));   // Calculate Y position based on row number

            // Check if class is disabled by game rule
            boolean isClassEnabled = mc.level == null ||
                                    ModGameRules.isClassEnabled(playerClass, mc.level.getGameRules());

            // Lock special classes (Lord and World Eater) if player is not OP
            // Also lock any classes that are disabled by game rules
            boolean isLocked = ((playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES ||
                                 playerClass == PlayerClass.WORLD_EATER) && !hasOperatorPermission) ||
                               !isClassEnabled; // Lock if disabled by game rule

            // Use colored display name instead of plain display name
            String buttonText = playerClass.getColoredDisplayName();

            // The lambda captures this loop's playerClass, so each button selects its own class.
            ClassButton button = new ClassButton(x, y, buttonWidth, BUTTON_HEIGHT,
                Component.literal(buttonText),
                playerClass,
                isLocked,
                btn -> selectClass(playerClass));

            // Locked classes are greyed out and not clickable
            button.active = !isLocked;

            // Buttons are added only through this method, which is why changePage() and
            // randomSelectClass() must clear widgets before calling init() again.
            this.addRenderableWidget(button);
        }

        // Select first class on the current page if none selected or the selection is on another page
        if (selectedClass == null || !isClassOnCurrentPage(selectedClass)) {
            // If the page had no classes (startIndex past the end of values()), this index would
            // throw, so it relies on currentPage staying below totalPages and on at least one
            // class besides NONE.
            selectedClass = classes[startIndex];
        }

    }



    /**
     * Must use the same start/end rule as init(), or the "keep selection across pages" check and
     * the buttons shown will disagree.
     */
    private boolean isClassOnCurrentPage(PlayerClass playerClass) {
        int startIndex = currentPage * CLASSES_PER_PAGE + 1; // +1 for NONE
        int endIndex = Math.min(startIndex + CLASSES_PER_PAGE, PlayerClass.values().length);
        // Relies on enum ordinal matching the index in values(), with NONE at ordinal 0.
        int classIndex = playerClass.ordinal();
        return classIndex >= startIndex && classIndex < endIndex;
    }

    /**
     * Out-of-range moves are ignored, so currentPage always stays within 0 to totalPages - 1.
     */
    private void changePage(int delta) {
        int newPage = currentPage + delta;
        if (newPage >= 0 && newPage < totalPages) {
            currentPage = newPage;
            // Widgets must be cleared before init() adds the new page's buttons, or the old
            // buttons stay on screen and clickable.
            this.clearWidgets();
            this.init(); // Recreate buttons for new page
        }
    }

    private void selectClass(PlayerClass playerClass) {
        this.selectedClass = playerClass;
    }

    /**
     * Custom button with class displayed in center and "i" icon on the right side
     */
    private class ClassButton extends Button {
        private final PlayerClass playerClass;
        private final boolean isLocked;
        private final boolean isSelected;

        // Size of the small "i" icon button on the right side
        private static final int INFO_BUTTON_SIZE = 16;

        public ClassButton(int x, int y, int width, int height, Component message,
                          PlayerClass playerClass, boolean isLocked, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.playerClass = playerClass;
            this.isLocked = isLocked;
            this.isSelected = false;
        }

        /**
         * Check if mouse is over the "i" info button on the right side
         */
        private boolean isMouseOverInfoButton(double mouseX, double mouseY) {
            // Must match the icon drawn in renderWidget(): 16 px square, 4 px in from the right
            // edge, centered vertically.
            int infoButtonX = this.getX() + this.width - INFO_BUTTON_SIZE - 4;
            int infoButtonY = this.getY() + (this.height - INFO_BUTTON_SIZE) / 2;
            return mouseX >= infoButtonX && mouseX <= infoButtonX + INFO_BUTTON_SIZE &&
                   mouseY >= infoButtonY && mouseY <= infoButtonY + INFO_BUTTON_SIZE;
        }

        /**
         * The info icon is checked before normal handling, so it opens even on locked buttons
         * where active is false and the click would otherwise be ignored.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Check if click is on info button first
            if (this.visible && button == 0 && isMouseOverInfoButton(mouseX, mouseY)) {
                // Passing this screen as the parent lets the info screen come back here with page
                // and selection kept, since init() is rerun on return.
                ClassSelectionScreen.this.minecraft.setScreen(new ClassInfoScreen(ClassSelectionScreen.this, this.playerClass));
                return true; // Event consumed
            }
            // If not info button, use normal button click handling
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean isHovered = this.isHovered();
            // Selection is read live from the outer screen, so the highlight follows a click
            // without rebuilding the buttons.
            boolean isCurrentlySelected = ClassSelectionScreen.this.selectedClass == this.playerClass;
            boolean isInfoButtonHovered = isMouseOverInfoButton(mouseX, mouseY);

            // Gradient color based on state
            int startColor, endColor;
            // Locked takes priority, so a locked class that is selected still draws red.
            if (isLocked) {
                // Dark red gradient for locked classes
                startColor = 0xC0331111;
                endColor = 0xC0110000;
            } else if (isCurrentlySelected) {
                // Green gradient for selected
                startColor = 0xC0115511;
                endColor = 0xC0003300;
            } else if (isHovered) {
                // Lighter gradient for hover
                startColor = 0xC0334433;
                endColor = 0xC0112211;
            } else {
                // Default grey gradient
                startColor = 0xC0222222;
                endColor = 0xC0111111;
            }

            // Draw gradient background (stretched)
            ClassSelectionScreen.this.drawGradientPanel(guiGraphics, this.getX(), this.getY(), this.width, this.height,
                startColor, endColor);

            // Draw colored class name in center (adjust width to leave room for "i" button)
            int textColor = isLocked ? 0xFF666666 : 0xFFFFFFFF;

            // Dynamic text scaling if name is too long
            int textWidth = ClassSelectionScreen.this.font.width(this.getMessage());
            // 12 px covers the 4 px right inset plus 8 px of padding beside the icon.
            int maxWidth = this.width - INFO_BUTTON_SIZE - 12; // Leave room for "i" button
            if (textWidth > maxWidth) {
                // Scale down text
                float scale = (float) maxWidth / textWidth;
                guiGraphics.pose().pushPose();

                // Center of the area left of the "i" button
                float textX = this.getX() + (this.width - INFO_BUTTON_SIZE - 4) / 2.0f;
                float textY = this.getY() + (this.height - 8) / 2.0f;

                // Translate comes before scale so the anchor point is in screen pixels, not scaled
                // pixels.
                guiGraphics.pose().translate(textX, textY, 0);
                guiGraphics.pose().scale(scale, scale, 1.0f);
                guiGraphics.drawString(ClassSelectionScreen.this.font, this.getMessage(),
                    -textWidth / 2, 0, textColor, false);
                // Pop restores the pose, so the scaling does not leak into the indicators drawn
                // after it.
                guiGraphics.pose().popPose();
            } else {
                // Center in the area left of the "i" button
                int textCenterX = this.getX() + (this.width - INFO_BUTTON_SIZE - 4) / 2;
                guiGraphics.drawCenteredString(ClassSelectionScreen.this.font, this.getMessage(),
                    textCenterX, this.getY() + (this.height - 8) / 2, textColor);
            }

            // Draw "LOCKED" indicator for locked classes - keeping the same offset below text
            if (isLocked) {
                // init() always sets active to !isLocked, so inside this branch active is false
                // and "[DISABLED]" is the text shown.
                String lockText = this.active ? "§c[LOCKED]" : "§8[DISABLED]";
                int lockY = this.getY() + (this.height - 8) / 2 + 10;

                // Adjust center alignment for "LOCKED" text
                int lockCenterX = this.getX() + (this.width - INFO_BUTTON_SIZE - 4) / 2;
                guiGraphics.drawCenteredString(ClassSelectionScreen.this.font, lockText,
                    lockCenterX, lockY, 0xFFFFFFFF);
            }

            // Draw "SELECTED" indicator for selected class (small indicator at top-left)
            if (isCurrentlySelected) {
                // Alpha moves between 0.6 and 1.0 (0.8 ± 0.2) with a period of about 2.1 s (2π /
                // 0.003 ms).
                float pulseBrightness = (float)Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
                // Converts brightness to an alpha byte, e.g. 0.8 gives 204, or 0xCC55FF55.
                int pulseColor = (int)(pulseBrightness * 255) << 24 | 0x55FF55;
                guiGraphics.drawString(ClassSelectionScreen.this.font, "●", this.getX() + 2, this.getY() + 2, pulseColor);
            }

            // Draw "i" info button on the right side, vertically centered
            int infoButtonX = this.getX() + this.width - INFO_BUTTON_SIZE - 4;
            int infoButtonY = this.getY() + (this.height - INFO_BUTTON_SIZE) / 2;

            // Draw small background for info button
            int infoBgColor = isInfoButtonHovered ? 0xC0445588 : 0xC0333355;
            int infoBorderColor = isInfoButtonHovered ? 0xFF6688CC : 0xFF555577;

            // Info button background
            guiGraphics.fill(infoButtonX, infoButtonY, infoButtonX + INFO_BUTTON_SIZE, infoButtonY + INFO_BUTTON_SIZE, infoBgColor);

            // Info button border
            guiGraphics.fill(infoButtonX, infoButtonY, infoButtonX + INFO_BUTTON_SIZE, infoButtonY + 1, infoBorderColor); // Top
            guiGraphics.fill(infoButtonX, infoButtonY + INFO_BUTTON_SIZE - 1, infoButtonX + INFO_BUTTON_SIZE, infoButtonY + INFO_BUTTON_SIZE, infoBorderColor); // Bottom
            guiGraphics.fill(infoButtonX, infoButtonY, infoButtonX + 1, infoButtonY + INFO_BUTTON_SIZE, infoBorderColor); // Left
            guiGraphics.fill(infoButtonX + INFO_BUTTON_SIZE - 1, infoButtonY, infoButtonX + INFO_BUTTON_SIZE, infoButtonY + INFO_BUTTON_SIZE, infoBorderColor); // Right

            // "i" symbol
            int infoTextColor = isInfoButtonHovered ? 0xFFFFFFFF : 0xFFCCCCCC;
            guiGraphics.drawCenteredString(ClassSelectionScreen.this.font, "i",
                infoButtonX + INFO_BUTTON_SIZE / 2, infoButtonY + 4, infoTextColor);
        }
    }

    /**
     * Get X position for left navigation arrow (<<)
     */
    private int getLeftArrowX() {
        // Calculate position for left side of screen
        int margin = 20;
        // Repeats the layout math from init() so the arrows sit in the side gaps; any change there
        // must be made here and in getRightArrowX() too.
        int availableWidth = this.width - (margin * 2);
        int maxButtonWidth = (availableWidth - (BUTTON_SPACING * 2)) / 3;
        int buttonWidth = Math.min(maxButtonWidth, MAX_BUTTON_WIDTH);
        int totalRowWidth = (buttonWidth * 3) + (BUTTON_SPACING * 2);
        int startX = (this.width - totalRowWidth) / 2;

        // Position in the middle of the left margin space
        return startX / 2;
    }

    /**
     * Get X position for right navigation arrow (>>)
     */
    private int getRightArrowX() {
        // Calculate position for right side of screen
        int margin = 20;
        int availableWidth = this.width - (margin * 2);
        int maxButtonWidth = (availableWidth - (BUTTON_SPACING * 2)) / 3;
        int buttonWidth = Math.min(maxButtonWidth, MAX_BUTTON_WIDTH);
        int totalRowWidth = (buttonWidth * 3) + (BUTTON_SPACING * 2);
        // The right edge of the row; the arrow sits halfway between it and the screen edge.
        int endX = (this.width + totalRowWidth) / 2;

        // Position in the middle of the right margin space
        return endX + (this.width - endX) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dim the world behind the GUI

        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        // Title
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);

        // Render all buttons
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Page indicator
        String pageText = "Page " + (currentPage + 1) + " / " + totalPages;
        // The pages shown are 1-based; currentPage is 0-based.
        guiGraphics.drawCenteredString(this.font, pageText, this.width / 2, 35, 0xAAAAAA);

        // Layout constants for page navigation
        int buttonStartY = 55;                                     // Y position where buttons start
        int arrowSize = 30;                                        // Size of navigation arrow buttons
        // Arrows sit at y 90, beside the first row of buttons.
        int arrowY = buttonStartY + BUTTON_HEIGHT + 5;             // Y position for navigation arrows

        // Left arrow (<<) - only show if there are previous pages
        if (currentPage > 0) {
            int arrowX = getLeftArrowX();
            // This hit box must match the one in mouseClicked(), or the hover color and the click
            // will disagree.
            boolean hoveredPrev = mouseX >= arrowX - 15 && mouseX <= arrowX + 15 &&
                                 mouseY >= arrowY - 10 && mouseY <= arrowY + arrowSize;
            int arrowColor = hoveredPrev ? 0x00FF00 : 0xFFFFFF; // Green if hovered
            guiGraphics.drawCenteredString(this.font, "<<", arrowX, arrowY, arrowColor);
        }

        // Right arrow (>>) - only show if there are next pages
        if (currentPage < totalPages - 1) {
            int arrowX = getRightArrowX();
            boolean hoveredNext = mouseX >= arrowX - 15 && mouseX <= arrowX + 15 &&
                                 mouseY >= arrowY - 10 && mouseY <= arrowY + arrowSize;
            int arrowColor = hoveredNext ? 0x00FF00 : 0xFFFFFF; // Green if hovered
            guiGraphics.drawCenteredString(this.font, ">>", arrowX, arrowY, arrowColor);
        }

        // Show selected class description at bottom
        if (selectedClass != null) {
            int bottomY = this.height - 40;

            // Calculate where buttons end (same as in init())
            int rows = 1; // Index of the lowest row (max 2 rows)
            // The description always sits below a full second row, even on a short page, so its
            // position does not change between pages.
            int lastButtonY = buttonStartY + (rows * (BUTTON_HEIGHT + 10)) + BUTTON_HEIGHT;

            // Center description text between last button and bottom
            int yCenter = lastButtonY + ((bottomY - lastButtonY) / 2);

            // Create colored description text
            String description = selectedClass.getColoredDisplayName() + "§r: " + selectedClass.getDescription(); // "§r" resets formatting

            // Check why class is locked (game rule or operator permission)
            boolean isClassEnabled = this.minecraft.level == null ||
                                    ModGameRules.isClassEnabled(selectedClass,
                                        this.minecraft.level.getGameRules());

            // The game-rule reason is checked first, matching how the lock is decided in init()
            // and randomSelectClass().
            if (!isClassEnabled) {
                // Disabled by game rule
                description += " §8(Disabled by game rule)";
            } else if ((selectedClass == PlayerClass.LORD_OF_THE_BURNING_SKIES ||
                       selectedClass == PlayerClass.WORLD_EATER) && !hasOperatorPermission) {
                // Locked by operator permission
                description += " §c(Requires Operator Permission)";
            }

            guiGraphics.drawCenteredString(this.font, description,
                this.width / 2, yCenter, 0xAAAAAA);

            // Random button left of center
            int randomButtonX = this.width / 2 - 80;
            // Hover areas must match the click tests in mouseClicked(); Random spans ±30 px and
            // Confirm ±50 px from its center.
            boolean hoveredRandom = mouseX >= randomButtonX - 30 && mouseX <= randomButtonX + 30 &&
                                   mouseY >= bottomY && mouseY <= bottomY + 20;
            int randomColor = hoveredRandom ? 0xFFAA00 : 0xFFFF55; // Gold if hovered, yellow otherwise
            guiGraphics.drawCenteredString(this.font, hoveredRandom ? ">>> Random <<<" : "Random",
                randomButtonX, bottomY, randomColor);

            // Confirm button right of center
            int confirmButtonX = this.width / 2 + 80;
            boolean hoveredConfirm = mouseX >= confirmButtonX - 50 && mouseX <= confirmButtonX + 50 &&
                                    mouseY >= bottomY && mouseY <= bottomY + 20;
            int confirmColor = hoveredConfirm ? 0x00FF00 : 0xFFFFFF; // Green if hovered
            guiGraphics.drawCenteredString(this.font, hoveredConfirm ? ">>> Confirm <<<" : "Confirm",
                confirmButtonX, bottomY, confirmColor);
        }
    }

    /**
     * These custom controls are tested before the widget buttons, so an arrow or text area lying
     * over a button takes the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Layout constants
        int buttonStartY = 55;                                     // Y position where buttons start
        int arrowSize = 30;                                        // Size of navigation arrow buttons
        int arrowY = buttonStartY + BUTTON_HEIGHT + 5;             // Y position for navigation arrows

        // Check left arrow click (<<)
        if (currentPage > 0) {
            int arrowX = getLeftArrowX();
            // Same hit area as the hover test in render(); a click goes through only while the
            // arrow is shown.
            if (mouseX >= arrowX - 15 && mouseX <= arrowX + 15 &&
                mouseY >= arrowY - 10 && mouseY <= arrowY + arrowSize) {
                changePage(-1);
                return true;
            }
        }

        // Check right arrow click (>>)
        if (currentPage < totalPages - 1) {
            int arrowX = getRightArrowX();
            if (mouseX >= arrowX - 15 && mouseX <= arrowX + 15 &&
                mouseY >= arrowY - 10 && mouseY <= arrowY + arrowSize) {
                changePage(1);
                return true;
            }
        }

        // Check Random and Confirm button clicks
        if (selectedClass != null) {
            int bottomY = this.height - 40;

            // Random button click
            int randomButtonX = this.width / 2 - 80;
            if (mouseX >= randomButtonX - 30 && mouseX <= randomButtonX + 30 &&
                mouseY >= bottomY && mouseY <= bottomY + 20) {
                randomSelectClass();
                return true;
            }

            // Confirm button click
            int confirmButtonX = this.width / 2 + 80;
            if (mouseX >= confirmButtonX - 50 && mouseX <= confirmButtonX + 50 &&
                mouseY >= bottomY && mouseY <= bottomY + 20) {
                confirmSelection();
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Randomly select a class from all unlocked classes
     */
    private void randomSelectClass() {
        List<PlayerClass> availableClasses = new ArrayList<>();

        // Check which classes are available
        Minecraft mc = Minecraft.getInstance();

        // Uses the same lock rule as init(), so a random pick is never a class that shows as
        // locked.
        for (PlayerClass playerClass : PlayerClass.values()) {
            if (playerClass != PlayerClass.NONE) {
                // Check if class is disabled by game rule
                boolean isClassEnabled = mc.level == null ||
                                        ModGameRules.isClassEnabled(playerClass, mc.level.getGameRules());

                // Check if class requires specific permissions
                boolean isLocked = ((playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES ||
                                     playerClass == PlayerClass.WORLD_EATER) && !hasOperatorPermission) ||
                                   !isClassEnabled;

                if (!isLocked) {
                    availableClasses.add(playerClass);
                }
            }
        }

        // Randomly select one
        if (!availableClasses.isEmpty()) {
            Random random = new Random();
            selectedClass = availableClasses.get(random.nextInt(availableClasses.size()));

            // Jump to the page containing this class
            int classPage = (selectedClass.ordinal() - 1) / CLASSES_PER_PAGE;
            // Rebuilding through init() puts the buttons on the page of the random pick; init()
            // keeps that pick since it now lies on the current page.
            if (classPage != currentPage) {
                currentPage = classPage;
                this.clearWidgets();
                this.init();
            }
        }
    }

    private void confirmSelection() {
        if (selectedClass != null) {
            // Sends whichever class is selected, even a locked one selected by default; the check
            // then rests with the server side.
            ModNetworking.sendToServer(
                new SelectClassPacket(selectedClass.getId())
            );
            // Closing here is the only way out, since shouldCloseOnEsc() returns false.
            this.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false; // Prevent closing with Escape
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur; the background is drawn in render() instead
    }

    /**
     * Draw a panel with gradient background
     * @param guiGraphics GuiGraphics context
     * @param x Top-left X
     * @param y Top-left Y
     * @param width Panel width
     * @param height Panel height
     * @param startColor Gradient start color (ARGB)
     * @param endColor Gradient end color (ARGB)
     */
    private void drawGradientPanel(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                   int startColor, int endColor) {
        // Draw semi-transparent black background
        guiGraphics.fill(x, y, x + width, y + height, 0xD0000000);

        // Draw gradient from startColor to endColor
        int gradientHeight = height;
        for (int i = 0; i < gradientHeight; i++) {
            // Goes from 0 at the top row up to (h-1)/h, so the last row is close to endColor but
            // not exactly it.
            float progress = (float) i / gradientHeight;

            // Interpolate between start and end colors
            int r = (int) (((startColor >> 16) & 0xFF) * (1 - progress) + ((endColor >> 16) & 0xFF) * progress);
            int g = (int) (((startColor >> 8) & 0xFF) * (1 - progress) + ((endColor >> 8) & 0xFF) * progress);
            int b = (int) ((startColor & 0xFF) * (1 - progress) + (endColor & 0xFF) * progress);
            // Alpha is mixed per channel along with the colors; all the colors used share alpha
            // 0xC0, so it stays constant.
            int a = (int) (((startColor >> 24) & 0xFF) * (1 - progress) + ((endColor >> 24) & 0xFF) * progress);

            // a is at most 255, so the shift into the sign bit is the normal ARGB packing.
            int color = (a << 24) | (r << 16) | (g << 8) | b;

            // Draw horizontal line at this Y position
            guiGraphics.fill(x, y + i, x + width, y + i + 1, color);
        }

        // Draw border (lighter grey, less prominent)
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF666666);  // Top border
        // The top and bottom lines are drawn last so they sit over the gradient.
        guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF333333);  // Bottom border (shadow)
    }
}
