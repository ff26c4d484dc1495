// Stand-in for the host (Minecraft/NeoForge): the recipe book panel (always closed here).
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent {
    private boolean visible;

    public boolean isVisible() { return visible; }
}
