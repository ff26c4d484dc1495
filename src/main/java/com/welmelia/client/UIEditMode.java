/*
 * Tracks a global edit-mode flag; toggling it on opens UIEditScreen, and toggling it off closes
 * the current screen only if it is that editor.
 */
package com.welmelia.client;

import com.welmelia.client.gui.UIEditScreen;

import net.minecraft.client.Minecraft;

public class UIEditMode {
    private static boolean editModeActive = false;

    public static boolean isEditModeActive() {
        return editModeActive;
    }

    /**
     * Sets only the flag and never opens or closes a screen.
     */
    public static void setEditModeActive(boolean active) {
        editModeActive = active;
    }

    public static void resetUI() {
        UIConfig.getInstance().resetToDefault();
    }

    public static void toggleEditMode() {
        editModeActive = !editModeActive;

        Minecraft mc = Minecraft.getInstance();
        if (editModeActive) {
            mc.setScreen(new UIEditScreen());
        } else {
            if (mc.screen instanceof UIEditScreen) {
                mc.setScreen(null);
            }
        }
    }
}
