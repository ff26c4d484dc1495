// Stand-in for the host (Minecraft/NeoForge): a text field: value, max length, filter, responder; typed chars and Backspace edit it when focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    /**
     * Text is only appended at the end because this stub has no cursor or selection. Minecraft's
     * EditBox inserts at the cursor and replaces any selected text.
     */
    public void insertText(String text) {
        String next = value + text;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (!filter.test(next)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            if (responder != null) responder.accept(value);
        }
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }

    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == '\u00a7' || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled, and it deletes the last character. Minecraft's EditBox also
        // handles the arrows, Home, End, Delete and the copy, cut, paste and select-all shortcuts.
        if (!canConsumeInput()) return false;
        if (keyCode == 259 && !value.isEmpty()) {
            String next = value.substring(0, value.length() - 1);
            if (filter.test(next)) {
                value = next;
                if (responder != null) responder.accept(value);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
        setFocused(inside);
        return inside;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value + (isFocused() ? "_" : "");
        guiGraphics.drawString(font, shown, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
    }
}
