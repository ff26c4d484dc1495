/*
 * Renders a scrollable, read-only screen that describes one player class. It shows a tinted header
 * with the class name and description, a passive-ability section, numbered active-ability entries,
 * and a Back button that returns to the screen that opened it. The descriptions are hard-coded
 * strings that use a small bracket markup ([SECTION:], [TITLE:], [LIST], [DIVIDER], with '|'
 * between bullet items) along with embedded § formatting codes. The two render-formatted methods
 * parse that markup, wrapText breaks it into lines by pixel width, and highlightKeywords colors
 * numbers and effect names in each wrapped line. Each frame, render eases the scroll position
 * toward the wheel target, lays out the content inside a scissor clip, and measures the content
 * height to set the scroll limit used by the next wheel event and by the scrollbar.
 */
package com.welmelia.client.gui;

import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class ClassInfoScreen extends Screen {

    /**
     * Screen shown again when the Back button is pressed; it is only stored and handed back to
     * setScreen, never drawn here.
     */
    private final Screen parent;
    /**
     * Class being described; it selects the header color, the title and description, and which
     * passive and ability texts are laid out on every frame.
     */
    private final PlayerClass playerClass;
    /**
     * Whole-pixel scroll distance used for this frame's layout and scrollbar. Each render
     * overwrites it by truncating smoothScrollOffset, so a value written here anywhere else lasts
     * only until the next frame.
     */
    private int scrollOffset = 0;
    /**
     * Largest allowed scroll distance, recomputed near the end of every render from the measured
     * content height. mouseScrolled clamps against the value left by the previous frame, and it
     * stays 0 until the first frame has been drawn, so wheel input before then clamps the target
     * to 0.
     */
    private int maxScroll = 0;
    /**
     * Ever-growing phase counter for the sine pulses of the background, title glow and scrollbar
     * handle; it is advanced once per render call, so the pulse speed follows the frame rate.
     */
    private float animationTick = 0;
    /**
     * Scroll position requested by the wheel, kept within 0 to maxScroll by mouseScrolled; render
     * eases toward it instead of jumping there.
     */
    private float targetScrollOffset = 0;
    /**
     * Eased scroll position carried from frame to frame; each render moves it 15% of the remaining
     * distance toward targetScrollOffset.
     */
    private float smoothScrollOffset = 0;

    /**
     * Stores the screen to return to and the class to show; the fixed literal given to super
     * becomes the screen title.
     */
    public ClassInfoScreen(Screen parent, PlayerClass playerClass) {
        super(Component.literal("Class Information"));
        this.parent = parent;
        this.playerClass = playerClass;
    }

    /**
     * Runs when the screen opens and again whenever the base Screen re-initialises it, such as on
     * a window resize, so the button position always comes from the current size. The button is
     * 150 wide and 20 tall, so width / 2 - 75 centres it; in a 500 x 300 window it sits at x 175,
     * y 270, inside the strip that render leaves free below the panel.
     */
    @Override
    protected void init() {
        super.init();

        // Back button
        this.addRenderableWidget(
                Button.builder(
                                Component.literal("Back"),
                                button -> this.minecraft.setScreen(this.parent)
                        )
                        .bounds(this.width / 2 - 75, this.height - 30, 150, 20)
                        .build()
        );
    }

    /**
     * Turns wheel movement into a change of the target offset only; the content itself moves
     * gradually in render. Returning true tells the caller that the event was handled here.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 20 pixels, and a positive scrollY (wheel up) lowers the offset:
        // scrollY 1.0 takes a target of 60 to 40, and scrollY -2.0 takes it to 100 before
        // clamping. The int cast truncates small fractional deltas toward zero, so a delta of 0.03
        // (0.6 pixels) moves nothing.
        targetScrollOffset -= (int)(scrollY * 20);
        // Clamps into 0..maxScroll, using the limit measured in the last frame; with maxScroll 270
        // a target of 300 becomes 270, and a target of -20 becomes 0.
        targetScrollOffset = Math.max(0, Math.min(targetScrollOffset, maxScroll));
        return true;
    }

    /**
     * Draws in a fixed order: dimmed background, panel frame, clipped content, then the header and
     * scrollbar outside the clip, and finally the base screen's widgets. Content positions depend
     * on scrollOffset, and the content height measured while drawing feeds maxScroll, so the
     * layout and the scroll limit always come from the same pass.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // partialTick scaled by 0.1 is added once per frame; every sine pulse below reads this
        // value, so changing the factor changes the speed of all the animations at once.
        animationTick += partialTick * 0.1F;

        // Smooth scroll interpolation
        smoothScrollOffset = Mth.lerp(0.15F, smoothScrollOffset, targetScrollOffset);
        // Easing factor 0.15: moving from 0 toward a target of 100, the smooth value goes 15,
        // 27.75, 38.59 and so on, while scrollOffset takes the truncated 15, 27, 38.
        scrollOffset = (int) smoothScrollOffset;

        // Animated background
        drawAnimatedBackground(guiGraphics, mouseX, mouseY, partialTick);

        // The panel is at most 700 wide, keeps at least 20 pixels of margin on each side, and is
        // centred: a 500-wide window gives panelWidth 460 and panelX 20, and a 1000-wide window
        // gives 700 and 150. drawAnimatedTitle repeats this width formula, so the two must change
        // together.
        int panelWidth = Math.min(700, this.width - 40);
        int panelX = (this.width - panelWidth) / 2;
        int panelY = 20;
        // The panel runs from y 20 down to height - 60, which leaves the bottom 60 pixels for the
        // Back button placed at height - 30; a 300-tall window gives a panel 220 tall that ends at
        // y 240.
        int panelHeight = this.height - 80;

        // Main panel with glow effect
        drawGlowingPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);

        // Enable scissor test
        guiGraphics.enableScissor(panelX + 5, panelY + 65, panelX + panelWidth - 5, panelY + panelHeight - 5);

        // The first content line sits 70 below the panel top, 5 pixels under the clip area that
        // starts at panelY + 65, and moves up by the scroll distance. With panelY 20 and
        // scrollOffset 30 it starts at y 60, where the clip hides it until it scrolls back below y
        // 85.
        int startY = panelY + 70 - scrollOffset;
        // Left edge for section headers and passive text; the ability text is indented further
        // from here.
        int leftMargin = panelX + 20;
        // Vertical step for each wrapped text line; both formatting methods receive it as a
        // parameter instead of using their own value.
        int lineHeight = 12;

        // Remembered so the total drawn height can be measured after the last entry, independently
        // of the current scroll.
        int contentStartY = startY;

        // Passive Ability Section
        drawSectionHeader(guiGraphics, leftMargin, startY, panelWidth - 40, "Passive Ability", 0xFFD700);
        // The header text and its underline at y + 12..14 take about 14 pixels; stepping 20 leaves
        // a gap before the first text line.
        startY += 20;

        String passiveDescription = getPassiveDescription(playerClass);
        // The formatter draws the passive text and returns the y just below its last line, which
        // becomes the cursor for the next section. The full panelWidth is passed, and the
        // formatter subtracts its own margins from it.
        startY = renderFormattedText(guiGraphics, passiveDescription, leftMargin, startY, panelWidth, lineHeight);

        // Extra 12-pixel gap separating the passive block from the next header.
        startY += 12;

        // Active Abilities Section
        drawSectionHeader(guiGraphics, leftMargin, startY, panelWidth - 40, "Active Abilities", 0x55FF55);
        startY += 20;

        // One string per ability slot; the position in the array, not the contents, decides the
        // number shown in each bubble.
        String[] abilities = getAbilityDescriptions(playerClass);
        // Slots are numbered i + 1, so a null or empty slot is skipped but still uses up its
        // number: an array of four with an empty second slot shows bubbles 1, 3 and 4.
        for (int i = 0; i < abilities.length; i++) {
            if (abilities[i] != null && !abilities[i].isEmpty()) {
                // The 18-pixel bubble is drawn 2 pixels above the first text line and 5 right of
                // the margin. The ability text starts 30 right of the margin so the bubble fits
                // beside it, and it wraps to panelWidth - 60 so the indented text stays inside the
                // panel.
                drawAbilityBubble(guiGraphics, leftMargin + 5, startY - 2, i + 1, 1.0F);
                startY = renderFormattedAbility(guiGraphics, abilities[i], leftMargin + 30, startY, panelWidth - 60, lineHeight);
                // 8-pixel gap between consecutive abilities.
                startY += 8;
            }
        }

        // Total content height plus a 20-pixel bottom pad. startY and contentStartY are both
        // shifted by the same scrollOffset, so their difference does not depend on scrolling.
        int contentHeight = startY - contentStartY + 20;
        int visibleHeight = panelHeight - 70;
        // The visible band is panelHeight - 70 tall. For example, content 400 tall gives
        // contentHeight 420; with panelHeight 220 the visible band is 150 and maxScroll is 270.
        // Content that fits gives 0, which hides the scrollbar and makes mouseScrolled clamp every
        // target to 0.
        maxScroll = Math.max(0, contentHeight - visibleHeight);

        // Clipping is switched off here so the header, which sits above the clipped area, is drawn
        // in full; it is drawn after the content, so it lies on top of anything drawn before it.
        guiGraphics.disableScissor();

        // Title with animation
        drawAnimatedTitle(guiGraphics, panelX, panelY);

        // Scroll bar
        if (maxScroll > 0) {
            // Fraction of the scroll range covered, from 0 at the top to 1 at the bottom; it
            // follows the eased scrollOffset, so the handle glides along with the content. With
            // scrollOffset 135 and maxScroll 270 the fraction is 0.5.
            float scrollPercent = (float) scrollOffset / maxScroll;
            // The bar sits 10 pixels in from the panel's right edge and spans the same vertical
            // band as the visible content: it starts at panelY + 65 and is panelHeight - 70 tall.
            drawScrollBar(guiGraphics, panelX + panelWidth - 10, panelY + 65, panelHeight - 70, scrollPercent);
        }

        // Called after all the custom drawing, so what the base screen renders, including the Back
        // button added in init, appears above the panel.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The dimming is drawn instead by drawAnimatedBackground at the start of render.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Override to prevent vanilla blur
    }

    /**
     * Returning false means a singleplayer game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Fills the whole window with a dark translucent layer, then draws one 1-pixel row per screen
     * line on top of it, with an alpha that fades from the top row to the bottom row and drifts
     * over time with animationTick.
     */
    private void drawAnimatedBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dark semi-transparent background
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        // Animated vertical gradient overlay
        float wave = (float) Math.sin(animationTick * 0.5F) * 0.1F + 0.2F;
        // wave swings between 0.1 and 0.3, so the top alpha in color1 ranges from 25 to 76 and the
        // bottom alpha in color2 from 51 to 102, about 25 steps above the top; both ints hold only
        // the alpha byte.
        int color1 = (int)(wave * 255) << 24;
        // Both alphas stay below 128, so the shifted ints stay positive and the signed >> 24 used
        // below gets back the same numbers.
        int color2 = (int)((wave + 0.1F) * 255) << 24;

        // One row at a time, alpha interpolated from top to bottom
        for (int i = 0; i < this.height; i++) {
            // ratio runs from 0 on the top row to (height - 1) / height on the last row, so the
            // bottom row stays just under color2's alpha. With height 300 and alphas 51 and 102,
            // row 150 gets alpha 76.
            float ratio = (float) i / this.height;
            int alpha = (int) Mth.lerp(ratio, (color1 >> 24), (color2 >> 24)) << 24;
            // The alpha is combined with a fixed near-black RGB; this makes height separate fills
            // every frame, all on top of the full-screen fill.
            guiGraphics.fill(0, i, this.width, i + 1, alpha | 0x101010);
        }
    }

    /**
     * Draws three 1-pixel glow frames around the panel, then the panel body, then a 2-pixel bevel
     * border just inside its edges. The glow frames reach up to 2 pixels outside the given
     * rectangle.
     */
    private void drawGlowingPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        // Outer glow
        int glowSize = 3;
        for (int i = 0; i < glowSize; i++) {
            // The alpha is 60, 40 and 20 for frames 0, 1 and 2, so the frame nearest the panel is
            // strongest and the outermost one faintest.
            int alpha = (glowSize - i) * 20;
            // Top, bottom, left and right strips of frame i, each 1 pixel thick and shifted i
            // pixels outward. Frame 0 lies on the panel's own outermost pixels and is later
            // covered by the opaque bevel.
            guiGraphics.fill(x - i, y - i, x + width + i, y - i + 1, (alpha << 24) | 0x4488bb);
            guiGraphics.fill(x - i, y + height + i - 1, x + width + i, y + height + i, (alpha << 24) | 0x4488bb);
            guiGraphics.fill(x - i, y - i, x - i + 1, y + height + i, (alpha << 24) | 0x4488bb);
            guiGraphics.fill(x + width + i - 1, y - i, x + width + i, y + height + i, (alpha << 24) | 0x4488bb);
        }

        // Main panel
        guiGraphics.fill(x, y, x + width, y + height, 0xE0000000);

        // Bevel: a lighter top edge and darker bottom and right edges, each 2 pixels wide, for a
        // raised look. They are drawn after the body so they stay opaque on top of it.
        guiGraphics.fill(x, y, x + width, y + 2, 0xFF8B8B8B);
        guiGraphics.fill(x, y + height - 2, x + width, y + height, 0xFF444444);
        guiGraphics.fill(x, y, x + 2, y + height, 0xFF666666);
        guiGraphics.fill(x + width - 2, y, x + width, y + height, 0xFF444444);
    }

    /**
     * Paints the 55-pixel header band as a vertical gradient from the class color to a 60% dimmed
     * version, then the pulsing class name and the description centred beneath it. It is called
     * after the scissor has been disabled, so none of it is clipped.
     */
    private void drawAnimatedTitle(GuiGraphics guiGraphics, int panelX, int panelY) {
        // Title background with gradient
        int headerHeight = 55;
        // Both gradient ends are made opaque by OR-ing 0xFF000000 onto the alpha-free RGB; for
        // 0xFF4400 the band goes from 0xFFFF4400 at the top toward 0xFF992800 at the bottom.
        int baseColor = getRawClassColor(playerClass);
        int topColor = 0xFF000000 | baseColor;
        int bottomColor = 0xFF000000 | dimColorForGradient(baseColor);

        // The band spans from panelX + 2 to the panel's right edge minus 2, inside the bevel,
        // using the same min(700, width - 40) width as render. It covers panelY + 2 to panelY +
        // 55, which is 53 rows and ends above the clipped content that starts at panelY + 65.
        drawGradientRect(guiGraphics, panelX + 2, panelY + 2,
                panelX + Math.min(700, this.width - 40) - 2, panelY + headerHeight,
                topColor, bottomColor);

        // Animated glow on title
        float glow = (float) Math.sin(animationTick * 0.8F) * 0.3F + 0.7F;
        // glow moves between 0.4 and 1.0, which gives the white title an alpha byte between 102
        // and 255.
        int glowColor = ((int)(glow * 255)) << 24 | 0xFFFFFF;

        // Class name with glow
        String title = "§l" + playerClass.getDisplayName();
        // The width is measured on the same string that is drawn, prefix included. The text is
        // centred on the window rather than on the panel, but the two centres match because the
        // panel is itself centred.
        int titleWidth = this.font.width(title);
        int titleX = this.width / 2 - titleWidth / 2;

        // Draw title with glow effect
        guiGraphics.drawString(this.font, title, titleX, panelY + 15, glowColor, true);

        // Description
        guiGraphics.drawCenteredString(this.font, "§8" + playerClass.getDescription(), this.width / 2, panelY + 35, 0xCCCCCC);
    }

    /**
     * Draws a section heading at (x, y): a 2-pixel translucent dark strip across the full width,
     * 12 pixels below the text; a colored accent over the start of that strip; and the header text
     * with a shadow.
     */
    private void drawSectionHeader(GuiGraphics guiGraphics, int x, int y, int width, String text, int color) {
        guiGraphics.fill(x, y + 12, x + width, y + 14, 0x80000000);

        // Gradient underline
        int lineWidth = Math.min(100, this.font.width(text) + 20);
        // The accent is the text width plus 20, capped at 100 pixels. drawGradientRect fades from
        // top to bottom, so over these 2 rows the accent has the header color at alpha 255 on the
        // first row and 127 on the second. OR-ing with 0x00000000 leaves the color with a zero
        // alpha byte as the end of the fade.
        drawGradientRect(guiGraphics, x, y + 12, x + lineWidth, y + 14,
                0xFF000000 | color, 0x00000000 | color);

        // Header text
        guiGraphics.drawString(this.font, "§l" + text, x, y, color, true);
    }

    /**
     * Draws an 18 x 18 numbered square with bevelled edges at (x, y). The alpha parameter scales
     * both the fill opacity (up to 200) and the digit opacity (up to 255); render passes 1.0.
     */
    private void drawAbilityBubble(GuiGraphics guiGraphics, int x, int y, int number, float alpha) {
        // With alpha 1.0 this is 200 << 24, that is 0xC8000000, shared by every fill of the
        // bubble.
        int bubbleAlpha = (int)(alpha * 200) << 24;

        // Background
        guiGraphics.fill(x, y, x + 18, y + 18, bubbleAlpha | 0x2255aa);
        // An inner square, inset 1 pixel and a brighter blue, goes over the outer fill. The edge
        // fills that follow then paint the remaining 1-pixel border with lighter top and left
        // lines and darker bottom and right lines, for a raised look.
        guiGraphics.fill(x + 1, y + 1, x + 17, y + 17, bubbleAlpha | 0x1144ff);

        // drawing 3D effect
        guiGraphics.fill(x, y, x + 18, y + 1, bubbleAlpha | 0x4488ff);
        guiGraphics.fill(x, y + 17, x + 18, y + 18, bubbleAlpha | 0x1133aa);
        guiGraphics.fill(x, y, x + 1, y + 18, bubbleAlpha | 0x3377dd);
        guiGraphics.fill(x + 17, y, x + 18, y + 18, bubbleAlpha | 0x1133aa);

        // Number
        String numStr = String.valueOf(number);
        int numWidth = this.font.width(numStr);
        // The number is centred on the bubble's middle column x + 9 and drawn 5 pixels down; if
        // the font measures the digit as 6 wide, it starts at x + 6. Two-digit numbers are centred
        // the same way.
        guiGraphics.drawString(this.font, numStr, x + 9 - numWidth / 2, y + 5, (int)(alpha * 255) << 24 | 0xFFFFFF);
    }

    /**
     * Draws a 4-pixel-wide translucent track and a pulsing handle; percent sets the handle's place
     * in the track, with 0 at the top and 1 at the bottom.
     */
    private void drawScrollBar(GuiGraphics guiGraphics, int x, int y, int height, float percent) {
        guiGraphics.fill(x, y, x + 4, y + height, 0x80333333);

        // The handle is a quarter of the track but never shorter than 20 pixels: a 150-pixel track
        // gives 37, and a 60-pixel track gives 20.
        int handleHeight = Math.max(20, height / 4);
        // The handle travels over height - handleHeight so it stays inside the track; with 150 and
        // 37 that is 113 pixels, so percent 0.5 places it 56 pixels down.
        int handleY = y + (int)((height - handleHeight) * percent);

        // Animated scroll handle
        float pulse = (float) Math.sin(animationTick * 2) * 0.2F + 0.8F;
        // pulse runs from 0.6 to 1.0, faster than the title and background pulses, which gives the
        // handle an alpha between 120 and 200.
        int handleColor = ((int)(pulse * 200)) << 24 | 0x4488ff;

        guiGraphics.fill(x, handleY, x + 4, handleY + handleHeight, handleColor);
    }

    /**
     * Inserts § color codes around numbers, durations, distances and effect names in one
     * already-wrapped line. Each rule is a regex replaceAll applied to the result of the previous
     * one, so order matters: later rules see the codes inserted by earlier ones. Every replacement
     * places §f right after the highlighted part, so the text that follows goes back to white.
     */
    private String highlightKeywords(String text) {
        // Green: Potion effects
        text = text.replaceAll("\\b(Regeneration|Regen|Resistance|Speed|Jump Boost|Haste|Strength|Absorption|Fire Resistance|Saturation|Slow Falling|Invisibility)\\b",
                "§a$1§f");

        // Dark green: Roman numeral levels
        text = text.replaceAll("\\b(I{1,4}|IV|V|VI{1,3}|VIII|X)\\b(?! blocks| seconds| damage| hearts)",
                "§2$1§f");

        // Red: Negative effects and damage types
        text = text.replaceAll("\\b(Weakness|Wither|Darkness|Slowness|Poison|Levitate|freezing)\\b",
                "§c$1§f");

        // Red: Damage values
        text = text.replaceAll("(\\d+\\.?\\d*) damage", "§c$1 damage§f");
        // Damage and hearts values: '6 damage' becomes §c6 damage§f, and '2 hearts' becomes §c2
        // hearts§f. These rules run first, so the later rule for '+6 damage' finds a code between
        // the plus sign and the number and no longer matches it.
        text = text.replaceAll("(\\d+) hearts", "§c$1 hearts§f");

        // Cyan: Distances and ranges
        text = text.replaceAll("(\\d+)(-block|-blocks|blocks)", "§b$1$2§f");

        // Yellow: Durations (seconds)
        text = text.replaceAll("(\\d+\\.?\\d*)s\\b", "§e$1s§f");
        // The rule just above colors short forms like '3s'; this one handles the spelled-out form,
        // so 'for 5 seconds' becomes 'for §e5 seconds§f'. Numbers the source text already wraps in
        // codes are wrapped again: §e§l3s§f turns into §e§l§e3s§f§f.
        text = text.replaceAll("(\\d+) seconds", "§e$1 seconds§f");
        // Tick counts get the same yellow as seconds.
        text = text.replaceAll("(\\d+) ticks", "§e$1 ticks§f");

        // Magenta: Immunities
        text = text.replaceAll("\\b(Immune|immune|immunity)\\b", "§d$1§f");

        // Yellow: Explosion powers
        text = text.replaceAll("(explosion power|power)\\s+(\\d+\\.?\\d*)", "$1 §e$2§f");

        // Keywords
        text = text.replaceAll("Cooldown:", "§eCooldown:§f");
        // Rules whose pattern starts with \b skip any word written directly after a formatting
        // code, because the code's letter or digit leaves no word boundary: '§aRegeneration' is
        // not matched again, while a plain 'Regeneration' is. This rule colors the words REQUIRES
        // and advancement in the requirement bullets.
        text = text.replaceAll("\\b(REQUIRES|advancement|Advancement)\\b", "§9$1§f");

        // Armor/toughness
        text = text.replaceAll("(\\+\\d+) (armor|health|hearts|damage)", "§e$1§f $2");

        // Percentages
        text = text.replaceAll("(\\d+)%", "§b$1%§f");

        // Multipliers
        text = text.replaceAll("(\\d+\\.?\\d*)x", "§d$1x§f");

        // Only formatting codes are inserted; no visible character is added or removed, so the
        // text that each wrapped line shows is unchanged.
        return text;
    }

    // Returns the raw RGB color for a class (without alpha)
    private int getRawClassColor(PlayerClass playerClass) {
        // Header tint for each class as a plain 0xRRGGBB value with no alpha byte; callers add the
        // alpha they need.
        return switch (playerClass) {
            case EXPLOSION_MASTER -> 0xFF4400;
            case PORTAL_DEMON -> 0x8800FF;
            case CYBORG -> 0x00CCFF;
            case ICE_AGE -> 0x88FFFF;
            case RABBIT -> 0xAA6644;
            case LORD_OF_THE_BURNING_SKIES -> 0xFFDD00;
            case KRYSTELL -> 0x55AAFF;
            case LICH_ZEN -> 0x39FF14;
            case LAVADON -> 0xFF5555;
            case TIME_DRAGON -> 0xFFFF55;
            case VOID_LORD -> 0x5500AA;
            case WORLD_EATER -> 0xAA0000;
            // Any class not listed here, HUMAN included, gets a neutral grey header.
            default -> 0x888888;
        };
    }

    // Dims a color to ~60% brightness for gradient use
    private int dimColorForGradient(int color) {
        // Each channel is scaled by 0.6 and truncated, and any alpha byte in the input is dropped.
        // For 0xFF4400, red 255 becomes 153, green 68 becomes 40 and blue stays 0, giving
        // 0x992800.
        int r = (int) (((color >> 16) & 0xFF) * 0.6);
        int g = (int) (((color >> 8) & 0xFF) * 0.6);
        int b = (int) ((color & 0xFF) * 0.6);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Combines the class tint with an alpha from 0 to 1 scaled to 0..255; alpha 0.5 gives 127 <<
     * 24 | tint.
     */
    private int getClassColor(PlayerClass playerClass, float alpha) {
        int baseColor = getRawClassColor(playerClass);
        return ((int)(alpha * 255) << 24) | baseColor;
    }

    /**
     * Fills the rectangle one 1-pixel row at a time, interpolating each of the four channels
     * linearly from startColor on the top row toward endColor, so the fade always runs vertically.
     * If bottom is not below top, the height is zero or negative and nothing is drawn.
     */
    private void drawGradientRect(GuiGraphics guiGraphics, int left, int top, int right, int bottom, int startColor, int endColor) {
        int height = bottom - top;
        for (int i = 0; i < height; i++) {
            // ratio is i / height, so it starts at 0 and stops at (height - 1) / height, and the
            // last row never reaches endColor exactly. For the 53-row title band, the last row
            // uses ratio 52/53.
            float ratio = (float) i / height;
            int r = (int) Mth.lerp(ratio, (startColor >> 16) & 0xFF, (endColor >> 16) & 0xFF);
            int g = (int) Mth.lerp(ratio, (startColor >> 8) & 0xFF, (endColor >> 8) & 0xFF);
            int b = (int) Mth.lerp(ratio, startColor & 0xFF, endColor & 0xFF);
            // Masking with 0xFF after the shift gets the right alpha even when the int is negative
            // because its top bit is set, as it is for opaque 0xFF colors.
            int a = (int) Mth.lerp(ratio, (startColor >> 24) & 0xFF, (endColor >> 24) & 0xFF);

            // Each lerp result is truncated by the int cast before the channels are packed back
            // into 0xAARRGGBB.
            int color = (a << 24) | (r << 16) | (g << 8) | b;
            guiGraphics.fill(left, top + i, right, top + i + 1, color);
        }
    }

    /**
     * Draws passive text at (x, y) and returns the y below the last line drawn. Text that contains
     * [SECTION:, [LIST] or [DIVIDER] is parsed as markup; any other text is simply wrapped.
     * panelWidth is the whole panel width, and the margins subtracted here keep the lines inside
     * the panel.
     */
    private int renderFormattedText(GuiGraphics guiGraphics, String text, int x, int y, int panelWidth, int lineHeight) {
        if (text.contains("[SECTION:") || text.contains("[LIST]") || text.contains("[DIVIDER]")) {
            String remaining = text;
            // Horizontal indent of section titles, bullets and dividers from x. It starts at 10
            // and becomes 20 once a [LIST] marker has been seen.
            int indent = 10;

            // Each pass takes one marker or one run of plain text from the front of remaining,
            // until nothing is left.
            while (!remaining.isEmpty()) {
                if (remaining.startsWith("[SECTION:")) {
                    // endBracket is the first ']' anywhere in remaining, so a section title cannot
                    // itself contain ']'.
                    int endBracket = remaining.indexOf("]");
                    if (endBracket > 0) {
                        // '[SECTION:' is 9 characters, so the title is everything between it and
                        // the first ']': '[SECTION:§cExplosion Immunity]' gives '§cExplosion
                        // Immunity', code included.
                        String sectionTitle = remaining.substring(9, endBracket);
                        remaining = remaining.substring(endBracket + 1);

                        // Render section title
                        y += 8;
                        // The title is drawn 8 pixels below the previous content, with a shadow
                        // and a trailing §r reset. With the 12-pixel step after it, the divider 2
                        // pixels above the new y and 4 more pixels, each section heading takes 24
                        // pixels in all.
                        guiGraphics.drawString(this.font, "§l" + sectionTitle + "§r", x + indent, y, 0xFFFFFF, true);
                        y += lineHeight;

                        // Draw underline
                        drawHorizontalDivider(guiGraphics, x + indent, y - 2, panelWidth - 60);
                        y += 4;
                    }
                } else if (remaining.startsWith("[LIST]")) {
                    // '[LIST]' is 6 characters. The indent change lasts for the rest of this call,
                    // so in the LICH_ZEN text every section and bullet after the first [LIST] is
                    // drawn at indent 20.
                    remaining = remaining.substring(6);
                    indent = 20;
                    continue;
                } else if (remaining.startsWith("[DIVIDER]")) {
                    // '[DIVIDER]' is 9 characters. A divider takes 12 pixels: the line drawn 4
                    // pixels down, followed by 8 pixels of space.
                    remaining = remaining.substring(9);
                    y += 4;
                    drawHorizontalDivider(guiGraphics, x + indent, y, panelWidth - 60);
                    y += 8;
                    continue;
                } else {
                    // Plain text runs up to the earliest of the three markers. Each indexOf
                    // returns -1 when its marker is absent, so only markers actually found can
                    // lower nextMarker, and when none is found the chunk is the rest of the
                    // string.
                    int nextSection = remaining.indexOf("[SECTION:");
                    int nextList = remaining.indexOf("[LIST]");
                    int nextDivider = remaining.indexOf("[DIVIDER]");
                    int nextMarker = remaining.length();

                    if (nextSection >= 0 && nextSection < nextMarker) nextMarker = nextSection;
                    if (nextList >= 0 && nextList < nextMarker) nextMarker = nextList;
                    if (nextDivider >= 0 && nextDivider < nextMarker) nextMarker = nextDivider;

                    // remaining does not start with a marker in this branch, so nextMarker is
                    // above 0 and each pass consumes at least one character.
                    String chunk = remaining.substring(0, nextMarker);
                    remaining = remaining.substring(nextMarker);

                    // Render chunk with word wrapping
                    String[] items = chunk.split("\\|");
                    // '|' separates bullet items, and blank or whitespace-only items, such as the
                    // one after a trailing '|', are skipped. 'Never hungry - hunger bar always
                    // full|Permanent saturation effect' becomes two bullets.
                    for (String item : items) {
                        if (!item.trim().isEmpty()) {
                            // Each item gets a '• ' prefix on its first wrapped line only;
                            // continuation lines start at the same x without a bullet. The wrap
                            // width is panelWidth - 50 - indent, so with panelWidth 460 and indent
                            // 10 the lines are at most 400 wide and start at x + 10.
                            String[] wrappedLines = wrapText("• " + item.trim(), panelWidth - 50 - indent);
                            for (int i = 0; i < wrappedLines.length; i++) {
                                // Highlighting runs on each wrapped line after wrapping, so a
                                // phrase split across two lines, such as '5' at the end of one
                                // line and 'seconds' at the start of the next, is not matched.
                                String highlighted = highlightKeywords(wrappedLines[i]);
                                guiGraphics.drawString(this.font, highlighted, x + indent, y, 0xFFFFFF);
                                y += lineHeight;
                            }
                        }
                    }
                }
            }
        } else {
            // Text without markers, such as the fallback message, is wrapped to panelWidth - 50
            // and drawn 10 pixels right of x without bullets.
            String[] lines = wrapText(text, panelWidth - 50);
            for (String line : lines) {
                String highlighted = highlightKeywords(line);
                guiGraphics.drawString(this.font, highlighted, x + 10, y, 0xFFFFFF);
                y += lineHeight;
            }
        }

        // The caller continues its layout from this y; empty text produces no lines and returns
        // the y it was given.
        return y;
    }

    /**
     * Counterpart of renderFormattedText for ability text, with [TITLE:] in place of [LIST] and
     * tighter spacing. x is already indented past the number bubble, and maxWidth is the width
     * available from x, not the panel width. Returns the y below the last line.
     */
    private int renderFormattedAbility(GuiGraphics guiGraphics, String text, int x, int y, int maxWidth, int lineHeight) {
        // Text without any of these three markers is drawn as plain wrapped lines; the fallback
        // 'No information available.' entry takes that path.
        if (text.contains("[TITLE:") || text.contains("[SECTION:") || text.contains("[DIVIDER]")) {
            String remaining = text;

            while (!remaining.isEmpty()) {
                if (remaining.startsWith("[TITLE:")) {
                    int endBracket = remaining.indexOf("]");
                    if (endBracket > 0) {
                        // '[TITLE:' is 7 characters, and the first ']' ends the title, so
                        // '[TITLE:Inferno Shot (Z)]' gives 'Inferno Shot (Z)'.
                        String title = remaining.substring(7, endBracket);
                        remaining = remaining.substring(endBracket + 1);

                        guiGraphics.drawString(this.font, "§l§e" + title + "§r", x, y, 0xFFFFFF, true);
                        // The title is drawn at x with a shadow and formatting codes, without a
                        // bullet, and moves y down by lineHeight + 2, which is 14 pixels.
                        y += lineHeight + 2;
                    }
                } else if (remaining.startsWith("[SECTION:")) {
                    int endBracket = remaining.indexOf("]");
                    if (endBracket > 0) {
                        String sectionTitle = remaining.substring(9, endBracket);
                        remaining = remaining.substring(endBracket + 1);

                        // Render section header with line
                        y += 6;
                        // Section headings inside an ability start 6 pixels down and sit 5 pixels
                        // right of x. With the 12-pixel line step, a divider maxWidth - 20 wide 2
                        // pixels above the new y, and 2 more pixels, each heading takes 20 pixels.
                        // They list variants such as the four forms under the PORTAL_DEMON
                        // Transform entry.
                        guiGraphics.drawString(this.font, "§l" + sectionTitle + "§r", x + 5, y, 0xFFFFFF, true);
                        y += lineHeight;

                        // Draw divider line under section
                        drawHorizontalDivider(guiGraphics, x + 5, y - 2, maxWidth - 20);
                        y += 2;
                    }
                } else if (remaining.startsWith("[DIVIDER]")) {
                    // A divider line spans the full maxWidth from x, 4 pixels below the previous
                    // line, followed by 6 pixels of space, 10 pixels in total. In the ability
                    // strings it separates the description from the cooldown and requirement
                    // bullets.
                    remaining = remaining.substring(9);
                    y += 4;
                    drawHorizontalDivider(guiGraphics, x, y, maxWidth);
                    y += 6;
                } else {
                    // Same earliest-marker search as in renderFormattedText, but over [TITLE:,
                    // [SECTION: and [DIVIDER]. A [LIST] marker is not recognised here and would be
                    // drawn as ordinary text.
                    int nextTitle = remaining.indexOf("[TITLE:");
                    int nextSection = remaining.indexOf("[SECTION:");
                    int nextDivider = remaining.indexOf("[DIVIDER]");
                    int nextMarker = remaining.length();

                    if (nextTitle >= 0 && nextTitle < nextMarker) nextMarker = nextTitle;
                    if (nextSection >= 0 && nextSection < nextMarker) nextMarker = nextSection;
                    if (nextDivider >= 0 && nextDivider < nextMarker) nextMarker = nextDivider;

                    String chunk = remaining.substring(0, nextMarker);
                    remaining = remaining.substring(nextMarker);

                    // Bullets wrap to maxWidth - 10 and start 10 pixels right of x. With
                    // panelWidth 460, render passes maxWidth 400, so the lines are at most 390
                    // wide and start at leftMargin + 40.
                    String[] items = chunk.split("\\|");
                    for (String item : items) {
                        if (!item.trim().isEmpty()) {
                            String[] wrappedLines = wrapText("• " + item.trim(), maxWidth - 10);
                            for (int i = 0; i < wrappedLines.length; i++) {
                                String highlighted = highlightKeywords(wrappedLines[i]);
                                guiGraphics.drawString(this.font, highlighted, x + 10, y, 0xFFFFFF);
                                y += lineHeight;
                            }
                        }
                    }
                }
            }
        } else {
            // Plain ability text wraps to the full maxWidth and starts at x itself, without a
            // bullet.
            String[] lines = wrapText(text, maxWidth);
            for (String line : lines) {
                String highlighted = highlightKeywords(line);
                guiGraphics.drawString(this.font, highlighted, x, y, 0xFFFFFF);
                y += lineHeight;
            }
        }

        return y;
    }

    /**
     * Two 1-pixel lines, a translucent white one with a fainter dark one beneath it, so a divider
     * is 2 pixels tall starting at y.
     */
    private void drawHorizontalDivider(GuiGraphics guiGraphics, int x, int y, int width) {
        guiGraphics.fill(x, y, x + width, y + 1, 0x80FFFFFF);
        guiGraphics.fill(x, y + 1, x + width, y + 2, 0x40000000);
    }

    /**
     * Greedy word wrap: words are added to the current line while its width stays within maxWidth,
     * and a word that does not fit starts a new line. Widths are measured with every § and the
     * character after it removed, so codes count as zero width.
     */
    private String[] wrapText(String text, int maxWidth) {
        // Splitting on single spaces keeps empty strings between consecutive spaces; these are
        // appended like any other word, so double spaces survive the wrap.
        String[] words = text.split(" ");
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            // testLine is what the current line would become with this word added; nothing is
            // appended until it has been measured.
            String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
            String testLineClean = testLine.replaceAll("§.", "");

            // With maxWidth 100, if 'Explodes on' measures 60 and 'Explodes on impact' measures
            // 105, the line 'Explodes on' is stored and 'impact' begins the next line.
            if (this.font.width(testLineClean) <= maxWidth) {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                // The current line is stored only when it is non-empty, so a first word wider than
                // maxWidth leaves no empty line before it; that word stays whole on its own line
                // and can be wider than maxWidth.
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                }
                currentLine = new StringBuilder(word);
            }
        }

        // Flushes the last line. Empty input splits into a single empty word that leaves
        // currentLine empty, so the result is an empty array and the callers draw nothing.
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines.toArray(new String[0]);
    }

    /**
     * Passive text for each class in the markup parsed by renderFormattedText: [SECTION:title]
     * headings, '|'-separated bullets and § codes embedded in the text. A section's last bullet
     * needs no '|', because the next marker closes the current chunk.
     */
    private String getPassiveDescription(PlayerClass playerClass) {
        return switch (playerClass) {
            // A minimal example of the markup: one heading followed by two bullets, the second
            // starting with 'Protects against'.
            case EXPLOSION_MASTER -> "[SECTION:§cExplosion Immunity]" +
                    "Complete immunity to all explosion damage|" +
                    "Protects against TNT, Creepers, Fireballs, and End Crystals";

            case PORTAL_DEMON -> "[SECTION:§dDefensive]" +
                    "When attacked, inflict §cDarkness§f and §cSlowness II§f on attacker for 5s|" +
                    "Immune to §cWither§f effect|" +
                    "Dash cooldown reduced to 2s (from 3s)" +
                    "[SECTION:§5Emergency Escape]" +
                    "Auto-teleport to highest safe position within §b50 blocks§f|" +
                    "Triggers when health drops to §c4 HP (2 hearts)§f or below|" +
                    "45s cooldown" +
                    "[SECTION:§aSustenance]" +
                    "Permanent high saturation (never lose hunger)";

            case CYBORG -> "[SECTION:§aSustenance]" +
                    "Never hungry - hunger bar always full|" +
                    "Permanent saturation effect" +
                    "[SECTION:§dDefensive]" +
                    "Complete immunity to §cPoison§f effect|" +
                    "Complete immunity to §5Nausea§f effect" +
                    "[SECTION:§cCombat Marking]" +
                    "Attacking enemies marks them with:|" +
                    "§aGlowing§f for 20s|" +
                    "§cPoison§f for 6s";

            case ICE_AGE -> "[SECTION:§aBuffs]" +
                    "Permanent §aRegeneration II§f and §aSaturation I§f effects|" +
                    "§eSpeed IV§f while standing on ice or snow blocks" +
                    "[SECTION:§dImmunities]" +
                    "Immune to §cPoison§f, §cWither§f, §cSlowness§f, and §cMining Fatigue§f effects|" +
                    "§bImmune to drowning§f (air supply always full)" +
                    "[SECTION:§bEnvironmental]" +
                    "Walk on water (creates frosted ice like Frost Walker II)|" +
                    "Walk on powder snow without sinking or freezing damage" +
                    "[SECTION:§bWater Walk Toggle]" +
                    "Toggle button in inventory to enable/disable water walking" +
                    "[SECTION:§bSnowy Aura]" +
                    "Snow and ice particles constantly surround you";

            case RABBIT -> "[SECTION:§aBuffs]" +
                    "Permanent §aJump Boost IV§f, §aSpeed II§f, and §aHaste II§f" +
                    "[SECTION:§dDefensive]" +
                    "Complete immunity to fall damage|" +
                    "Can double jump using space bar" +
                    "[SECTION:§eSpecial]" +
                    "Eating carrots: §aRegeneration IV§f for 3s|" +
                    "Eating golden carrots: §aRegeneration IV§f for 15s|" +
                    "Visible particle effects when taking damage|" +
                    "§aDoubles all ore drops and exp§f gained from mining ores" +
                    "[SECTION:§b3x3 Mining]" +
                    "Toggle button in inventory: §aMine: 3x3§f / §7Mine: 1x1§f|" +
                    "Breaks 3x3 area of same block type|" +
                    "§7Toggle off for single block mining§f" +
                    "[SECTION:§6LUCKY RUSH]" +
                    "Triggered by: §eKick§f (10% chance) or §eRabbit Superiority§f (target has more HP)|" +
                    "Duration: 90 seconds|" +
                    "§dEffects:§f Saturation I, Strength II, Haste III, §a+1 Step Height§f, §a-50% cooldowns§f|" +
                    "§cCannot eat carrots during rush§f|" +
                    "§e§lUnlimited totem saves§f during duration" +
                    "[SECTION:§eTeleport Menu (Inventory)]" +
                    "Button in inventory opens teleport screen|" +
                    "§bTeleport to Coordinates§f: Enter X, Y, Z and teleport|" +
                    "§bTeleport to Respawn§f: Go to bed/world spawn|" +
                    "§bTeleport to Home§f: Go to saved home point|" +
                    "§7Same dimension only, no cooldowns§f" +
                    "[SECTION:§cWeaknesses]" +
                    "§cWolves§f (including tamed), §cFoxes§f, and §cCats§f will attack you" +
                    "[SECTION:§aAdvantages]" +
                    "§aCreepers flee from you§f (like cats)" +
                    "[SECTION:§eDash]" +
                    "§e1.25x dash distance§f|" +
                    "§e2 second dash cooldown§f (1s less than default)|" +
                    "Makes no sounds" +
                    "[SECTION:§eSize]" +
                    "Enlarged to 2x rabbit size (1.0 width, 1.4 height)";

            case LORD_OF_THE_BURNING_SKIES -> "[SECTION:§dImmunities]" +
                    "Complete immunity to §cfire§f damage|" +
                    "Complete immunity to §cpoison§f effects|" +
                    "Complete immunity to §cWither§f effect|" +
                    "Complete immunity to §elightning§f damage|" +
                    "Complete immunity to §cmagma block§f damage|" +
                    "§6No fire screen overlay§f when burning" +
                    "[SECTION:§aBuffs]" +
                    "§a+60 health§f (+30 hearts)|" +
                    "Permanent §aFire Resistance§f|" +
                    "Permanent §aResistance II§f|" +
                    "Permanent §aSaturation§f|" +
                    "§eSpeed IV§f while walking on Magma Blocks" +
                    "[SECTION:§cReactive Combat]" +
                    "Strike attackers with lightning bolt|" +
                    "Strike attacked entities with lightning bolt|" +
                    "Cannot use abilities during Unyielding Stance" +
                    "[SECTION:§eLava/Water Walk Toggle]" +
                    "Toggle button in inventory to enable/disable|" +
                    "Lava converts to Magma Blocks|" +
                    "Water converts to Stone|" +
                    "Both revert after 5 seconds" +
                    "[SECTION:§eDash]" +
                    "Dash cooldown reduced to 2s (from 3s)|" +
                    "Deals §c4 damage§f to enemies in dash path";

            case KRYSTELL -> "[SECTION:§eSize (Dynamic)]" +
                    "Standing: 3.0 blocks tall|" +
                    "Sneaking: 2.5 blocks tall|" +
                    "Swimming: 1.0 block tall|" +
                    "Width: Always 0.9 blocks" +
                    "[SECTION:§dImmunities]" +
                    "All knockback|" +
                    "All potion effects (including beneficial)|" +
                    "All magic damage|" +
                    "Drowning" +
                    "[SECTION:§aCombat Stats]" +
                    "§a+20 armor points§f|" +
                    "§a+20 health§f (+10 hearts)|" +
                    "§a+3 attack damage§f|" +
                    "Double movement speed (§e100% increase§f)|" +
                    "Double swimming speed (§e100% increase§f)" +
                    "[SECTION:§eUtility]" +
                    "Never hungry (full saturation)|" +
                    "Auto-climb 1 block without jumping|" +
                    "Mining breaks 5x5 area of same block type";

            // Among the passive texts, only this one uses [LIST]. The soul-count line just before
            // the first [LIST] is still a bullet at indent 10; from that marker on, sections and
            // bullets move to indent 20.
            case LICH_ZEN -> "[SECTION:§eSize (Dynamic)]" +
                    "Standing: 2.5 blocks tall|" +
                    "Sneaking: 2.08 blocks tall|" +
                    "Swimming: 0.83 blocks tall|" +
                    "Width: 0.6 blocks" +
                    "[SECTION:§5Undead Nature]" +
                    "Hostile undead mobs are neutral (won't attack)|" +
                    "Includes: Zombies, Skeletons, Husks, Drowned, Strays, Wither Skeletons, Zombie Villagers, Zombified Piglins, Phantoms|" +
                    "§cIron Golems will attack you§f and §cyour contracted players§f|" +
                    "§cVillagers will flee from you§f (they fear undead)|" +
                    "Takes +2.5 damage per Smite level" +
                    "[SECTION:§dImmunities]" +
                    "Poison, Wither, Nausea, Weakness, Levitation effects|" +
                    "§bDrowning§f (undead don't need to breathe)" +
                    "[SECTION:§aBuffs]" +
                    "Never hungry (permanent saturation)|" +
                    "50% fall damage reduction|" +
                    "§a+0.5 step height§f (big form)" +
                    "[SECTION:§5Undead Revival]" +
                    "§dFree totem effect§f when taking lethal damage|" +
                    "Prevents death, heals to 5 hearts|" +
                    "§aTeleports to respawn point§f|" +
                    "§e§l10 minute cooldown§f" +
                    "[SECTION:§4Soul Bound Death]" +
                    "When you §ctruly die§f (revive on cooldown), §4all contracted players die with you§f!|" +
                    "Their souls are bound to yours" +
                    "[SECTION:§cWeaknesses]" +
                    "Burns in direct sunlight|" +
                    "Safe: underwater, in rain, or under cover" +
                    "[SECTION:§dEnder Chest Access]" +
                    "When opening an ender chest, a §d⚗ Contracts§f button appears|" +
                    "Click to see all contracted players|" +
                    "Click a player to open and modify their ender chest|" +
                    "Works for both online and offline players" +
                    "[SECTION:§d§nSoul Counter System]" +
                    "§d§lKilling mobs increases soul count (max 100)§r" +
                    "[LIST]§e1 count:§f §a+1% speed§f (movement, mining, swimming)|" +
                    "§e10 counts:§f §a+1 HP§f (max +10 HP at 100 souls)|" +
                    "§e25 counts:§f §a+1 Skeleton§f and §a+2 Phantoms§f from abilities|" +
                    "§e25 counts:§f §aWater/Lava Walking§f|" +
                    "§e50 counts:§f §aEnder Chest access§f (button in inventory)|" +
                    "§e75 counts:§f §aSunlight Immunity§f|" +
                    "§e100 counts:§f §aHunger effect on attackers§f" +
                    "[SECTION:§d§nContract Bonuses]" +
                    "§d§lYou receive buffs based on contracted players' choices (stackable):§r" +
                    "[LIST]§cCombat Contract:§f §a+100% mob loot§f per player|" +
                    "§aDurability Contract:§f §a+1 durability/sec§f per player|" +
                    "§eStep Height Contract:§f §a+0.5 step height§f per player|" +
                    "§bExperience Contract:§f §a+50% XP gain§f per player" +
                    "[SECTION:§5§nSecond Contract System]" +
                    "§5§lOffer a Second Contract to existing contracted players for more power:§r|" +
                    "§7Access: Open §d⚗ Contracts§7 button (at 50 souls) → Click player → Click §d+2§7 button§f" +
                    "[LIST]§d+2 Button:§f Offer second contract (player chooses another buff)|" +
                    "§4▲ Giant Button:§f §cKill player§f + §cTerminate contract§f + §dSpawn Giant wearing player's equipment§f|" +
                    "§6⌂ Inventory:§f §aFull access§f to contracted player's inventory|" +
                    "§d↓ Summon:§f §aTeleport player TO you§f (5 min cooldown)";

            case LAVADON -> "[SECTION:§eSize (Dynamic)]" +
                    "Standing: 2.75 blocks tall|" +
                    "Sneaking: ~2.29 blocks tall|" +
                    "Swimming: ~0.92 blocks tall|" +
                    "Width: 0.7 blocks" +
                    "[SECTION:§aCombat Stats]" +
                    "§a+30 armor points§f|" +
                    "§a+18 armor toughness§f" +
                    "[SECTION:§cFire Combat]" +
                    "Sets enemies on fire for §c6 seconds§f when you attack them|" +
                    "Sets attackers on fire for §c6 seconds§f when they hit you" +
                    "[SECTION:§dImmunities]" +
                    "§cPoison§f, §cWither§f, §cHunger§f, §cWeakness§f effects|" +
                    "Complete immunity to §cfire§f damage (Fire Resistance)" +
                    "[SECTION:§aBuffs]" +
                    "Permanent §aFire Resistance§f|" +
                    "Permanent §aSaturation§f (never hungry)|" +
                    "§aNight Vision§f while in lava (can see clearly)|" +
                    "§a+0.5 step height§f (big form)" +
                    "[SECTION:§cWeakness]" +
                    "§cTakes 1 damage per second§f while in water|" +
                    "Fire and water don't mix!" +
                    "[SECTION:§6Gold Armor Bonus]" +
                    "When wearing §6full gold armor§f:|" +
                    "§aResistance II§f (40% damage reduction)|" +
                    "Gold armor and tools §aauto-repair +4 durability/sec§f" +
                    "[SECTION:§dPiglin Alliance]" +
                    "§aPiglins§f and §aPiglin Brutes§f are always friendly|" +
                    "They will never attack you" +
                    "[SECTION:§cFire Aura]" +
                    "Fire particles constantly surround you" +
                    "[SECTION:§6Enchantment Shop]" +
                    "Button in inventory opens shop|" +
                    "Buy any §eLevel 1 enchantment§f book|" +
                    "Cost: §e2 XP levels§f per book|" +
                    "§cLimit: 4 books per in-game day§f";

            case TIME_DRAGON -> "[SECTION:§eDefense]" +
                    "§e+14 Armor§f - Enhanced natural defense" +
                    "[SECTION:§dEffect Duration]" +
                    "§e-50% Negative Effect Duration§f - Debuffs wear off faster|" +
                    "§e+50% Positive Effect Duration§f - Buffs last longer" +
                    "[SECTION:§bDash]" +
                    "§e-50% Dash Cooldown§f - Dash more frequently (1.5s instead of 3s)" +
                    "[SECTION:§aCombat Speed]" +
                    "§e2x Bow/Crossbow Charge Speed§f - Draw weapons twice as fast|" +
                    "§e5x Eating Speed§f - Consume food almost instantly" +
                    "[SECTION:§aRegeneration]" +
                    "§e6x Natural Regeneration§f - Heal from hunger much faster" +
                    "[SECTION:§bMovement]" +
                    "§e4x Water Movement Speed§f - Swims as fast as walking on land|" +
                    "§e4x Ladder/Vine Climbing Speed§f - Climbs 4 times faster";

            case VOID_LORD -> "[SECTION:§aSustenance]" +
                    "Permanent §aSaturation§f - Never hungry" +
                    "[SECTION:§dImmunities]" +
                    "Complete immunity to §cBlindness§f effect|" +
                    "Complete immunity to §8Darkness§f effect" +
                    "[SECTION:§5Void Retribution]" +
                    "Attackers receive §cBlindness§f and §8Darkness§f for §e3 seconds§f" +
                    "[SECTION:§5Enderman Alliance]" +
                    "§aEndermen are always friendly§f - They will never attack you" +
                    "[SECTION:§0Darkness Empowerment]" +
                    "When in §0Light Level 0-4§f (low light):|" +
                    "§aSpeed II§f - Move faster|" +
                    "§aHaste II§f - Mine faster|" +
                    "§cStrength I§f - Deal more damage" +
                    "[SECTION:§5Void Sight]" +
                    "Toggle button in inventory (§5Sight: ON/OFF§f)|" +
                    "All entities within §b50 blocks§f appear §aGlowing§f|" +
                    "See enemies through walls|" +
                    "Works with §5Void Disguise§f" +
                    "[SECTION:§5Void Disguise]" +
                    "Button in inventory opens player list|" +
                    "§dDisguise as any online player§f|" +
                    "Copies their §eskin§f, §ename tag§f, §emodel size§f, §ehitbox§f, and §evision height§f|" +
                    "§a§lFull transformation§f - you become their exact size!|" +
                    "Click button again to remove disguise" +
                    "[SECTION:§5Void Aura]" +
                    "Dark void particles constantly surround you";

            case WORLD_EATER -> "[SECTION:§4Colossal Size]" +
                    "§e5 blocks tall§f, §e2 blocks wide§f|" +
                    "§a+3 block step height§f (can walk over 3-block obstacles)" +
                    "[SECTION:§cPermanent Hunger]" +
                    "Permanent §cHunger V§f effect (but doesn't affect health)" +
                    "[SECTION:§aBlock Devouring]" +
                    "§dRight-click any block to eat it§f|" +
                    "Works on ALL blocks in the game|" +
                    "§aGains Resistance II§f and §aRegeneration II§f for §e12 seconds§f after eating" +
                    "[SECTION:§aFood Devouring]" +
                    "§aGains Resistance II§f and §aRegeneration II§f for §e12 seconds§f after eating food" +
                    "[SECTION:§cDamage Reflection]" +
                    "Reflects §c100% of all damage§f back to attackers|" +
                    "§bKnocks attackers back 5 blocks§f" +
                    "[SECTION:§eMassive Mining]" +
                    "Default mining area: §b9x9 blocks§f (not smart)|" +
                    "Toggle button in inventory: §e9x9 / 5x5 / 3x3 / 1x1§f|" +
                    "§a+1000% mining speed§f (mines 11x faster)" +
                    "[SECTION:§aCombat Stats]" +
                    "§a+80 health§f (+40 hearts)|" +
                    "§a+2 block reach§f|" +
                    "Attacks §dignore all damage reduction§f (armor, resistance, etc.)" +
                    "[SECTION:§dImmunities]" +
                    "§cBlindness§f, §cNausea§f, §cPoison§f, §8Darkness§f, §bSpeed§f effects|" +
                    "Complete §cfire immunity§f (no fire overlay in first person)" +
                    "[SECTION:§cWeaknesses]" +
                    "§cNo double jumps§f (cannot double jump)|" +
                    "§c+4 seconds dash cooldown§f (7s total)" +
                    "[SECTION:§aEating Speed]" +
                    "§e500% faster eating§f (6x eating speed)" +
                    "[SECTION:§aMovement Efficiency]" +
                    "§aMovement Efficiency 1.0§f - not slowed by cobwebs, soul sand, or any slowing block" +
                    "[SECTION:§6Auto-Smelt]" +
                    "All §eores§f and §eraw materials§f in inventory are §6automatically smelted§f into ingots/resources (checked every second)";

            // HUMAN gets one section with two bullets, while its header color falls back to the
            // grey default in getRawClassColor.
            case HUMAN -> "[SECTION:§7No Special Abilities]" +
                    "Standard human with vanilla gameplay|" +
                    "No passive or active abilities";

            // The fallback contains no markers, so renderFormattedText draws it as plain wrapped
            // text without a bullet.
            default -> "No information available.";
        };
    }

    /**
     * Ability texts for each class, one array entry per slot; render numbers the entries by
     * position and draws each with renderFormattedAbility. Each entry starts with a [TITLE:] and
     * most end with a [DIVIDER] followed by cooldown and requirement bullets.
     */
    private String[] getAbilityDescriptions(PlayerClass playerClass) {
        return switch (playerClass) {
            // Trace of the first entry: the title 'Inferno Shot (Z)' is drawn, then three bullets
            // up to [DIVIDER], a divider line, and two more bullets for 'Cooldown: §e§l3s§f' and
            // the REQUIRES line, each passed through highlightKeywords.
            case EXPLOSION_MASTER -> new String[] {
                    "[TITLE:Inferno Shot (Z)]" +
                            "Launches a Ghast Fireball projectile|" +
                            "Explodes on impact|" +
                            "Use for ranged explosive attacks" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l3s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Detonation (X)]" +
                            "Spawns TNT explosion at crosshair location|" +
                            "Instant detonation|" +
                            "Range: §b100 blocks§f|" +
                            "Explosion power: §c4.0§f (TNT-level)" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l8s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Cascade (C)]" +
                            "Spawns §b10 End Crystals§f in a chain (§b50 blocks§f)|" +
                            "Each explodes after 4s|" +
                            "§c§lFULL POWER 18.0§f explosion!|" +
                            "Extreme destruction" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Ground Zero (V)]" +
                            "Self-Destruct! Creates §cMASSIVE§f explosion|" +
                            "Explosion power: §c16.0§f|" +
                            "§c8x knockback§f|" +
                            "§c§lFULL DAMAGE§f to all entities|" +
                            "You are immune" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l40s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            // The last entry here mixes [SECTION:] headings with bullets after the title. Text
            // right after a section's ']', such as 'Default state', is the first bullet of that
            // section, and any '|' inside it separates further bullets.
            case PORTAL_DEMON -> new String[] {
                    "[TITLE:Wither Strike (Z)]" +
                            "Inflicts §cWither II§f effect|" +
                            "Deals §c6 damage§f (3 hearts) to target|" +
                            "Area effect: §b10-block radius§f if no direct target|" +
                            "Range: §b50 blocks§f|" +
                            "Spawns visual hit effects" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l3s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Sonic Boom (X)]" +
                            "Fires a Warden's sonic boom attack|" +
                            "§dIgnores armor and shields§f|" +
                            "Deals §c10 damage§f through any protection|" +
                            "Range: §b30 blocks§f|" +
                            "Grants §aInvisibility§f for 6s after activation" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l8s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Teleport (C)]" +
                            "Teleport up to §b100 blocks§f to exactly where you look|" +
                            "§dHold key to preview destination§f (white outline box)|" +
                            "Raycast targeting: teleports to block surface in crosshair|" +
                            "Looking at open air teleports the full §b100 blocks§f|" +
                            "Deals §c6 damage§f + §cWither II§f in §b10-block radius§f at departure|" +
                            "Portal particles at departure and arrival" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l12s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Transform (V)]" +
                            "Cycle through 4 forms (V = forward, Shift+V = backward)|" +
                            "Forms persist on death|" +
                            "§aNo cooldown§f" +
                            "[SECTION:§e1) Normal]Default state" +
                            "[SECTION:§e2) Small]1.5 blocks tall|§e4x§f attack/mining/movement/swim speed|§e4x§f dash distance|§a+60 safe fall distance§f" +
                            "[SECTION:§e3) Big]2.5 blocks tall|§aResistance II§f, §aFire Resistance§f|§aAbsorption IV§f every 30s|Mines 3x3 blocks|§a+0.5 step height§f" +
                            "[SECTION:§e4) Empowerment]§aStrength II§f, §aJump Boost IV§f, §a+1 double jump§f|Black smoke particles" +
                            "[SECTION:§5--- GHOST FORM (Inventory Button) ---]" +
                            "§cCannot activate if damaged in last 30s§f|" +
                            "§d75% transparent§f (player and armor)|" +
                            "§dImmune to all damage§f except void|" +
                            "§c10x knockback§f|" +
                            "§cCannot use abilities 1, 2, 3§f|" +
                            "Cannot deal damage/break blocks/place blocks/open containers|" +
                            "Mobs don't target you|" +
                            "§cNo health regen§f" +
                            "[DIVIDER]" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            case CYBORG -> new String[] {
                    "[TITLE:Slash (Z)]" +
                            "Sweeps a §b5 deep × 7 wide × 3 tall§f area in front of you|" +
                            "Deals §c6 damage§f + §eyour held item's attack damage§f|" +
                            "Applies §dLevitation I§f for §b6s§f to all hit enemies|" +
                            "Sweep particles across the slash arc" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l6s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Breeze Volley (X)]" +
                            "Launches §b12§f breeze wind charges|" +
                            "§e4x speed§f projectiles|" +
                            "Rapid succession with 3-tick delay|" +
                            "Slight spread pattern|" +
                            "Knockback on impact" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l6s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Sniper (C)]" +
                            "Fires 1 dangerous (blue) wither skull|" +
                            "§e10x speed§f projectile|" +
                            "§c16x explosion power§f|" +
                            "Extreme destruction" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l10s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Bombardment (V)]" +
                            "Creates concentric rings of ghast fireballs|" +
                            "§e4x speed§f projectiles|" +
                            "Radii: §b4-40 blocks§f|" +
                            "Rain down from above|" +
                            "Explosion power: §c2.0§f each|" +
                            "§b5 waves§f — §e2s delay§f between each wave" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l60s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            case ICE_AGE -> new String[] {
                    "[TITLE:Frost Aura (Z)]" +
                            "Creates debuff aura (§b8-block radius§f) for 10s|" +
                            "Applies §cMining Fatigue§f and §cSlowness§f|" +
                            "Effect strength +1 level every second (up to level 10)|" +
                            "Stacking debuff for area control" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l25s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Ice Shield (X)]" +
                            "Grants defensive buffs for 35s:|" +
                            "§aAbsorption VIII§f (16 extra HP)|" +
                            "§aResistance II§f (20% damage reduction)|" +
                            "§dKnockback Immunity§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l40s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Glacial Blast (C)]" +
                            "Detonates all snow blocks within §b25-block radius§f|" +
                            "§cEnd crystal explosions§f (power §c6.0§f)|" +
                            "§dYou are immune to your own explosions§f|" +
                            "If no snow: creates §blight field§f (§b50-block radius§f, §elight level 15§f, 10s)|" +
                            "§cLight field deals §e8 fire damage§c to all §4hostile mobs§c and players§f|" +
                            "§cSets them on fire for 8s§f (caster immune)|" +
                            "Respects §eabilityBlockDestruction§f game rule" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l75s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Blizzard (V)]" +
                            "Summons devastating blizzard for 40s|" +
                            "Snowflake and white ash particles|" +
                            "§b40-block radius§f|" +
                            "Deals §c2 freeze damage§f per second|" +
                            "Continuous area-of-effect" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l60s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            // The second entry puts a [DIVIDER] and a cooldown bullet after an outcome section as
            // well as at the end, so one ability can show several dividers.
            case RABBIT -> new String[] {
                    "[TITLE:Kick (Z)]" +
                            "Finds nearest entity within §b5 blocks§f in front of you|" +
                            "Launches target §e8 blocks§f in your look direction|" +
                            "§cWall impact§f: explodes for §c8 damage§f to nearby entities|" +
                            "§e10% chance§f to trigger §6§lLucky Rush§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l10s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Rabbit Superiority (X)]" +
                            "Target entity in crosshair (§b32 block range§f)" +
                            "[SECTION:§cNo target in crosshair]§e10 second cooldown§f" +
                            "[SECTION:§cTarget has MORE HP than you]Triggers §6§lLucky Rush§f for §e90 seconds§f|§dEffects:§f Saturation I, Strength II, Haste III, +1 Step Height, -50% cooldowns|§e§lUnlimited totem saves§f during rush" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l300s§f" +
                            "[SECTION:§aTarget has LESS HP than you]§aFull heal§f (restored to max HP)|§aAbsorption§f equal to target's current HP|Heart and enchant particles" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Earthquake (C)]" +
                            "Massive ground shockwave|" +
                            "§b25-block radius§f|" +
                            "§c6 damage§f (3 hearts) to all targets|" +
                            "Applies §dNausea§f for §b12 seconds§f|" +
                            "§6Sinks ground 1 block/sec for 5 seconds§f|" +
                            "Dust and explosion particles|" +
                            "Rumbling sound effects" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Set Home (V)]" +
                            "Sets current location as home point|" +
                            "Saves dimension for cross-dimension teleport|" +
                            "Displays coordinates in confirmation|" +
                            "§cCannot be used in The End§f|" +
                            "Bell sound and end rod particles" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l5s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            // The fourth entry follows its first bullets with two [SECTION:] blocks before a
            // single closing divider and cooldown.
            case LORD_OF_THE_BURNING_SKIES -> new String[] {
                    "[TITLE:Lightning (Z)]" +
                            "Summons multiple lightning bolts|" +
                            "Expanding cone pattern (§b80 blocks§f forward)|" +
                            "Bolts increase with distance (distance/10 per ring)" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l8s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Thunder (X)]" +
                            "Releases §bshockwave§f (§b20-block radius§f)|" +
                            "§c4 damage§f with §b10-block knockback§f|" +
                            "Then strikes §ball living entities§f within §b50 blocks§f spread over §e4 seconds§f|" +
                            "Each creature hit once|" +
                            "Area devastation" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l16s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Laser (C)]" +
                            "Fires §b100-block§f flame laser beam|" +
                            "Destroys blocks (§b7-block radius§f)|" +
                            "Protected: obsidian, bedrock, end portal|" +
                            "§c80 magic damage§f|" +
                            "Sets entities on fire for 10s|" +
                            "§cKnockback II§f effect|" +
                            "Water/lava evaporated|" +
                            "40% chance for magma blocks on outer layer" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l35s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Wrath (V)]" +
                            "Transforms all mobs within §b80 blocks§f into Wither Skeletons|" +
                            "Armed with Netherite Axes for 60s|" +
                            "§aResistance 250§f (near-invulnerable)|" +
                            "Target hostile mobs only" +
                            "[SECTION:§c§lWhile Active]" +
                            "All hostile mobs §c§land other players§f within §b80 blocks§f|" +
                            "Struck by lightning §bevery second§f for 60s|" +
                            "You are immune to the strikes" +
                            "[SECTION:§6§lHellscape Transformation]" +
                            "§cMagma veins§f spread in §bpulsing waves§f from activation point|" +
                            "Ground transforms to §4netherrack§f between veins|" +
                            "Spreads up to §b120 blocks§f over 60s|" +
                            "§7Fire on outer edges, less in center§f|" +
                            "§aAll blocks revert§f when ability ends|" +
                            "Containers protected" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l120s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            case KRYSTELL -> new String[] {
                    "[TITLE:Force Push (Z)]" +
                            "Powerful force wave|" +
                            "Hits all enemies in §b18-block sphere§f|" +
                            "§c6 damage§f|" +
                            "Pushes away §b14 blocks§f|" +
                            "Spawns §b4-block§f dripstone spike ring at radius edge|" +
                            "Spikes form complete enclosure|" +
                            "Lasts §b5 seconds§f|" +
                            "Shockwave effect" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l7s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Pull (X)]" +
                            "Gravitational implosion|" +
                            "Hits all enemies in §b60-block sphere§f|" +
                            "§c4 damage§f|" +
                            "Pulls toward you §b20 blocks§f|" +
                            "Dust shockwave effect" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l16s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Shred (C)]" +
                            "Activates buff for 18s|" +
                            "All attacks §dignore armor and resistance§f|" +
                            "Deals §cdirect damage§f|" +
                            "Bypasses all protection|" +
                            "Strength effect particles" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Frenzy (V)]" +
                            "Battle frenzy for 30s|" +
                            "§eDoubles§f attack speed, walking speed, swimming speed|" +
                            "Attacks apply §c4x knockback§f|" +
                            "Enemies hitting walls take §c+4 extra damage§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l50s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            // The third entry has many [SECTION:] blocks between its first bullets and the final
            // divider, each heading adding 20 pixels on top of its bullets, which makes it a large
            // share of this class's scroll height.
            case LICH_ZEN -> new String[] {
                    "[TITLE:Skeletons (Z)]" +
                            "Summons §b2 allied Skeletons§f (§d+1 per 25 souls§f, max §b6§f at 100 souls)|" +
                            "Equipped with copies of your current weapon and armor|" +
                            "Attack hostile mobs, not other Lich Zen minions or you|" +
                            "Auto-despawn after 25 seconds|" +
                            "No drops or XP on death|" +
                            "§d§lScales with Soul Count§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l20s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Phantoms (X)]" +
                            "Summons §b6 allied Phantoms§f (§d+2 per 25 souls§f, max §b14§f at 100 souls)|" +
                            "Attack hostile mobs and hostile players (excluding you)|" +
                            "Spawn in a circle above you|" +
                            "Auto-despawn after 30 seconds|" +
                            "No drops or XP on death|" +
                            "§d§lScales with Soul Count§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l25s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Contract Offer (C)]" +
                            "Target a player within §b32 blocks§f using crosshair|" +
                            "§cCannot offer if damaged them in last 20s§f" +
                            "[SECTION:§eContract Buffs (target chooses 1)]§a+300%§f mob loot (4x drops)|§aAuto-repair§f (+3 durability/sec)|§a+1§f step height|§a3x XP§f" +
                            "[SECTION:§eContract Effects]Target becomes §5undead§f|Target §ccannot harm you§f|Breaking contract: §aescape soul-bound death§f, §akeep buff§f, §cstill cannot harm you§f|Only you can terminate to remove their buff" +
                            "[SECTION:§d--- CONTRACT MANAGER (press C again) ---]" +
                            "[SECTION:§b⚡ Teleport]Instantly teleport TO contracted player|Works across dimensions|§e§l5 min cooldown§f" +
                            "[SECTION:§5☠ Stun]Freeze contracted player for §e§l15 seconds§f|They cannot move or use abilities" +
                            "[SECTION:§c✖ Terminate]End the contract permanently|Removes the player's buff|Requires confirmation" +
                            "[SECTION:§d+2 Offer Second Contract]Only for first contract players|Player chooses a §esecond buff§f (stacks with first)|Unlocks additional powers for you" +
                            "[SECTION:§5§l--- SECOND CONTRACT POWERS ---]" +
                            "[SECTION:§4☠ Warden Button]§cKills the player instantly§f|§cTerminates the contract§f|§dSpawns a friendly Warden for 10 minutes§f|Warden attacks enemies but not you/your contracted players" +
                            "[SECTION:§6⌂ Inventory Access]§aFull access§f to contracted player's inventory|View, take, and add items remotely" +
                            "[SECTION:§d↓ Summon Player]§aTeleport player TO your location§f|Works across dimensions|§e§l5 min cooldown§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Pact Amplify (V)]" +
                            "§aDoubles§f contract buff of all contracted players for §e60 seconds§f|" +
                            "Grants §cStrength II§f to you and all contracted players for §e60 seconds§f" +
                            "[SECTION:§eAmplified Buff Effects]§e4x Loot§f becomes §a8x§f|§eAuto-repair§f becomes §a+6 durability/sec§f|§e+1 Step Height§f becomes §a+2§f|§e3x XP§f becomes §a6x§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l300s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            // Each entry describes four mode variants as [SECTION:] blocks, each closed by a
            // divider and its own cooldown bullet; these entries have no REQUIRES bullet.
            case LAVADON -> new String[] {
                    "[TITLE:Mode Ability 1 (Z)]" +
                            "Ability changes based on current mode" +
                            "[SECTION:§cMelee Fire Mode - Fire Burst]Ignites all enemies within §b8-block radius§f|Deals §c4 fire damage§f|Sets targets on fire for §e5 seconds§f|Affects hostile mobs and other players" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l4s§f" +
                            "[SECTION:§6Fire Ranged Mode - Fire Beam]Fires a §b3-block wide§f beam in look direction|Range: §b80 blocks§f|Deals §c4 fire damage§f|Sets targets on fire for §e5 seconds§f|Affects all entities in the beam path" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l4s§f" +
                            "[SECTION:§5Summons Mode - Nether Guard]Summons §b6 Wither Skeletons§f around you|§dSpawn with your current equipment§f|Wither Skeletons are §afriendly§f and won't attack you|Attack enemy players and hostile mobs|§eDespawn after 25 seconds§f|§7Drop no loot§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f" +
                            "[SECTION:§dEnchantments Mode - Enchant Buff]Grants §aHaste II§f and §bSpeed II§f|Duration: §e60 seconds§f|Mining efficiency and movement speed boost" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l70s§f",

                    "[TITLE:Mode Ability 2 (X)]" +
                            "Ability changes based on current mode" +
                            "[SECTION:§cMelee Fire Mode - Fire Drain]Extinguishes all burning entities within §b30-block radius§f|Heals you §a2 hearts§f per entity extinguished|Affects all burning entities (mobs, players, animals)|No healing cap - more fire = more healing|Particle trails show fire being absorbed" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l10s§f" +
                            "[SECTION:§6Fire Ranged Mode - Fire Rain]Spawns §b9 ghast fireballs§f in a 3x3 grid|Fireballs spawn §b5 blocks above§f cursor position|Grid spacing: §b5 blocks§f apart|Fireballs fall downward and explode on impact|Range: §b100 blocks§f (where you're looking)" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l10s§f" +
                            "[SECTION:§5Summons Mode - Blaze Summon]Summons §b4 Blazes§f around you|Blazes are §afriendly§f and won't attack you|Attack enemy players and hostile mobs|§eDespawn after 30 seconds§f|§7Drop no loot§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l35s§f" +
                            "[SECTION:§dEnchantments Mode - Power Buff]Grants §aJump Boost II§f and §cStrength II§f|Duration: §e60 seconds§f|Enhanced combat and mobility" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l75s§f",

                    "[TITLE:Mode Ability 3 (C)]" +
                            "Ability changes based on current mode" +
                            "[SECTION:§cMelee Fire Mode - Fire Detonate]Detonates all burning entities within §b15-block radius§f|Extinguishes targets and deals §call remaining fire damage instantly§f|Damage = 1 per second of remaining burn time|Affects all burning entities (mobs, players, animals)|Explosive visual effect on each target" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l22s§f" +
                            "[SECTION:§6Fire Ranged Mode - Meteor Strike]Summons a §cmassive meteor§f at cursor position|Spawns §b30 blocks above§f target|§eHovers for 3 seconds§f before falling|§c8x larger§f than a normal fireball|§cExplosion power 18§f (very destructive!)|Spreads §cfire§f on impact|Range: §b100 blocks§f (where you're looking)" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l35s§f" +
                            "[SECTION:§5Summons Mode - Ghast Summon]Summons §b2 Ghasts§f above you|Ghasts spawn §b10 blocks above§f you|Ghasts are §afriendly§f and won't attack you|Attack enemy players and hostile mobs|§eDespawn after 35 seconds§f|§7Drop no loot§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l30s§f" +
                            "[SECTION:§dEnchantments Mode - Shield Buff]Grants §6Absorption XII§f (12 golden hearts)|Duration: §e60 seconds§f|Massive temporary HP shield" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l80s§f",

                    "[TITLE:Switch Mode (V)]" +
                            "Cycles between 4 ability modes|" +
                            "§eV§f = forward, §eShift+V§f = backward|" +
                            "§cNo cooldown§f - can be used anytime" +
                            "[SECTION:§c0) Melee Fire]Starting mode - close combat fire abilities" +
                            "[SECTION:§61) Fire Ranged]Ranged fire projectile abilities" +
                            "[SECTION:§52) Summons]Summon fire minions and creatures" +
                            "[SECTION:§d3) Enchantments]Buff and enchantment abilities"
            };

            case TIME_DRAGON -> new String[] {
                    "[TITLE:Slow Time (Z)]" +
                            "§bSlow Falling§f + §9Resistance II§f for §e20 seconds§f|Applies §7Slowness II§f for §e16 seconds§f in §b22-block radius§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l26s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Reversal (X)]" +
                            "Rewinds you §e8 seconds§f back in time|" +
                            "Restores §cHealth§f, §6Hunger§f, and §bPosition§f|" +
                            "Visual effects before teleporting|" +
                            "§7Does NOT affect ability cooldowns§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l12s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Time Delay (C)]" +
                            "Nullifies §call damage§f for §e30 seconds§f|" +
                            "After 30s, you take §c10%§f of all nullified damage|" +
                            "§4Can kill if enough damage was absorbed§f|" +
                            "Enchantment particles on damage application" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l60s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Warp (V)]" +
                            "Transforms dash into §bteleport§f for §e60 seconds§f|" +
                            "Grants §b30 teleport charges§f|" +
                            "§e2x teleport distance§f (double normal dash)|" +
                            "§e0.1 second dash cooldown§f while active|" +
                            "§cUnused charges are lost§f when duration ends|" +
                            "Teleport effects at departure and arrival" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l65s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            case VOID_LORD -> new String[] {
                    "[TITLE:Void Pull (Z)]" +
                            "Creates a §5void singularity§f on targeted block|" +
                            "§cMust be looking at a block§f to use|" +
                            "Pulls all entities (except you) within §b30-block radius§f|" +
                            "Entities are pulled §b5 blocks closer§f every tick|" +
                            "Deals §c2 magic damage§f per second to affected entities|" +
                            "Duration: §e5 seconds§f|" +
                            "Swirling void particles at target and on pulled entities" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l15s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Void Strike (X)]" +
                            "Teleports §5behind§f the entity you're looking at|" +
                            "Maximum range: §b50 blocks§f|" +
                            "Deals §c6 magic damage§f to target|" +
                            "Applies §dNausea§f for §e6 seconds§f|" +
                            "Void particles at departure and arrival|" +
                            "Must be looking at a living entity" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l17s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Void Blast (C)]" +
                            "Shoots a §5dragon fireball§f in the direction you're looking|" +
                            "§e4x faster§f than normal dragon fireballs|" +
                            "Creates §5lingering damage cloud§f on impact|" +
                            "Deals §cdamage over time§f to entities in the cloud|" +
                            "Void and dragon breath particles on launch" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l40s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:Void Escape (V)]" +
                            "Activates §5Void Escape§f for §e60 seconds§f|" +
                            "When you take damage, you §bteleport randomly§f|" +
                            "Teleport range: ~§b8 blocks§f horizontally|" +
                            "§aAlways teleports to same level or above§f (0 to +8 blocks up)|" +
                            "§cDeals 2 damage§f to all entities within §b4 blocks§f on arrival|" +
                            "Void particles at departure and arrival|" +
                            "§7Does NOT cancel the damage§f" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l75s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            case WORLD_EATER -> new String[] {
                    "[TITLE:Consume (Z)]" +
                            "Pulls all entities in a §b75 degree cone§f in front of you|" +
                            "Maximum range: §b50 blocks§f|" +
                            "Pulls entities §b5 blocks closer§f per second|" +
                            "Deals §c1 damage§f per second|" +
                            "§4Kills mobs instantly§f when pulled within §b2.5 blocks§f|" +
                            "Duration: §e10 seconds§f|" +
                            "Sculk particles on affected entities" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l22s§f|" +
                            "REQUIRES: Acquire Hardware advancement",

                    "[TITLE:Exchange (X)]" +
                            "Destroys all blocks in a §b16 block radius§f|" +
                            "Deals §c15 damage§f to all entities in range|" +
                            "Heals §a1 HP§f per block destroyed|" +
                            "Respects ability block destruction gamerule" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l38s§f|" +
                            "REQUIRES: Ice Bucket Challenge advancement",

                    "[TITLE:Roar (C)]" +
                            "Applies §cNausea§f and §cHunger V§f to all entities|" +
                            "Radius: §b43 blocks§f|" +
                            "Duration: §e20 seconds§f|" +
                            "Massive roar sound and particle effects" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l60s§f|" +
                            "REQUIRES: Diamonds! advancement",

                    "[TITLE:War Mode (V)]" +
                            "Enters §4War Mode§f for §e90 seconds§f|" +
                            "§a+30 Armor§f, §a+18 Armor Toughness§f|" +
                            "§c+15 Attack Damage§f|" +
                            "§c-1000% Mining Speed§f (cannot mine)|" +
                            "Constant flame and soul aura|" +
                            "Notification when mode ends" +
                            "[DIVIDER]" +
                            "Cooldown: §e§l120s§f|" +
                            "REQUIRES: We Need to Go Deeper advancement"
            };

            // A single entry, so this class shows only bubble 1.
            case HUMAN -> new String[] {
                    "[TITLE:No Active Abilities]" +
                            "Standard human gameplay|" +
                            "No special abilities available"
            };

            // Fallback without markers: the plain branch of renderFormattedAbility draws it as
            // unbulleted text beside bubble 1.
            default -> new String[] { "No information available." };
        };
    }
}
