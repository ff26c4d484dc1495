// Stand-in for the host (Minecraft/NeoForge): when a key mapping is active.
package net.neoforged.neoforge.client.settings;

/**
 * Unlike NeoForge, declares no isActive or conflicts methods.
 */
public interface IKeyConflictContext {
}
