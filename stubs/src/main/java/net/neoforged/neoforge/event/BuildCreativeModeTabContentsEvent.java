// Stand-in for the host (Minecraft/NeoForge): fired on the mod bus when the creative tabs are filled (no tabs here).
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Empty here; NeoForge's event carries the tab and accepts entries.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
}
