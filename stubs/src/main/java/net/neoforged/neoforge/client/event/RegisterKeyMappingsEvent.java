// Stand-in for the host (Minecraft/NeoForge): mod bus event registering key mappings into the options' list.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> registered;

    public RegisterKeyMappingsEvent(List<KeyMapping> registered) {
        this.registered = registered;
    }

    public void register(KeyMapping key) {
        registered.add(key);
    }
}
