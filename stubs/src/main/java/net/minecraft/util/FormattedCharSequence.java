// Stand-in for the host (Minecraft/NeoForge): a line of display text (here just its plain string).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {

    /**
     * The real interface is read through accept with a character sink and has no getString.
     */
    String getString();
}
