// Stand-in for the host (Minecraft/NeoForge): the HUD: registered gui layers, plus the chat and action bar lines the client got.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    /** Gui layers by id, in drawing order (filled by RegisterGuiLayersEvent). */
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    /** Chat lines and action bar lines received, in order; the host prints and clears them. */
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (LayeredDraw.Layer layer : new ArrayList<>(layers.values())) {
            guiGraphics.pose().pushPose();
            layer.render(guiGraphics, deltaTracker);
            guiGraphics.pose().popPose();
        }
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        // Messages are kept as a list, while Minecraft shows only the latest one.
        actionBar.add(message);
    }
}
