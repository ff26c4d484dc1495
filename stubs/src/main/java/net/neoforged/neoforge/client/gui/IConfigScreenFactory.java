// Stand-in for the host (Minecraft/NeoForge): extension point making a mod's config screen (opened from the mod list).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;

public interface IConfigScreenFactory extends IExtensionPoint {
    Screen createScreen(Minecraft minecraft, Screen modListScreen);
}
