// Stand-in for the host (Minecraft/NeoForge): chat text (literal or translatable) with siblings; getString gives the plain text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    MutableComponent plainCopy();

    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
