// Stand-in for the host (Minecraft/NeoForge): mod bus event registering HUD layers into the Gui.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers;

    public RegisterGuiLayersEvent(Map<ResourceLocation, LayeredDraw.Layer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.put(id, layer);
    }

    private void check(ResourceLocation id) {
        if (layers.containsKey(id)) throw new IllegalStateException("Layer already registered: " + id);
    }
}
