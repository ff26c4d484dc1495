// Stand-in for the host (Minecraft/NeoForge): ordered HUD layers drawn one after another.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    /**
     * This list stays empty because the stub lacks Minecraft's LayeredDraw add methods.
     */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) {
            guiGraphics.pose().pushPose();
            layer.render(guiGraphics, deltaTracker);
            guiGraphics.pose().popPose();
        }
    }

    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
