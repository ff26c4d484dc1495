// Stand-in for the host (Minecraft/NeoForge): mod bus event registering HUD layers into the Gui.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        Map<ResourceLocation, LayeredDraw.Layer> rest = new LinkedHashMap<>(layers);
        layers.clear();
        layers.put(id, layer);
        layers.putAll(rest);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(other, id, layer, true);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(other, id, layer, false);
    }

    private void insert(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer, boolean above) {
        check(id);
        if (!layers.containsKey(other)) {
            layers.put(id, layer);
            return;
        }
        List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> entries = new ArrayList<>(layers.entrySet());
        layers.clear();
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> e : entries) {
            if (!above && e.getKey().equals(other)) layers.put(id, layer);
            layers.put(e.getKey(), e.getValue());
            if (above && e.getKey().equals(other)) layers.put(id, layer);
        }
    }

    private void check(ResourceLocation id) {
        if (layers.containsKey(id)) throw new IllegalStateException("Layer already registered: " + id);
    }
}
