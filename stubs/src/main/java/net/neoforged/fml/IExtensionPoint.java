// Stand-in for the host (Minecraft/NeoForge): marker for extension points a mod registers with ModLoadingContext.
package net.neoforged.fml;

public interface IExtensionPoint {
}
