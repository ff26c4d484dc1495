// Stand-in for the host (Minecraft/NeoForge): records the text and rectangles drawn (screen coordinates) so the host can print them.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

public class GuiGraphics {
    /** One drawn thing: kind is "text" or "fill"; text is null for fills; for text x2/y2 is the far corner of its line. */
    public record Entry(String kind, int x, int y, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return "text".equals(kind) ? "text (" + x + "," + y + ") " + Font.stripFormatting(text)
                : "fill (" + x + "," + y + ")-(" + x2 + "," + y2 + ") #" + Integer.toHexString(color);
        }
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<Entry> entries = new ArrayList<>();
    private int scissorDepth;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public List<Entry> entries() { return entries; }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    private int[] at(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = at(Math.max(x1, x2), Math.max(y1, y2));
        entries.add(new Entry("fill", a[0], a[1], b[0], b[1], color, null));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int[] a = at(x, y);
        int[] b = at(x + font.width(text), y + font.lineHeight);
        entries.add(new Entry("text", a[0], a[1], b[0], b[1], color, text));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /**
     * Only the lines are recorded, at a fixed offset from the cursor. Minecraft's tooltip also
     * draws a framed background and moves the box so it stays on screen.
     */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i).getString(), mouseX + 12, mouseY - 12 + i * 10, 0xFFFFFF);
    }

    /**
     * This stub only counts the depth and clips nothing, so entries outside the rectangle are
     * still recorded. Minecraft's GuiGraphics limits drawing to the pushed rectangle.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissorDepth++; }

    public void disableScissor() {
        if (scissorDepth == 0) throw new IllegalStateException("Scissor stack underflow");
        scissorDepth--;
    }
}
