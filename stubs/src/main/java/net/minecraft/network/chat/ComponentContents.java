// Stand-in for the host (Minecraft/NeoForge): what a component holds before its siblings; plain text, or a translation key.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents PLAIN_TEXT = new ComponentContents() {};
}
