// Stand-in for the host (Minecraft/NeoForge): chat text (literal or translatable) with siblings; getString gives the plain text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    ComponentContents getContents();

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

    static MutableComponent empty() {
        return literal("");
    }
}
