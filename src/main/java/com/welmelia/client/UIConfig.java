/*
 * Holds the screen positions, scales and colours of two HUD elements as one lazily loaded shared
 * instance, persisted as pretty-printed JSON under the game directory. Each element stores offsets
 * from a screen edge, and the sign or alignment flag turns them into pixels for the current window
 * size. A missing file, a missing key or any load failure falls back to the defaults.
 */
package com.welmelia.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.minecraft.client.Minecraft;

public class UIConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "config/welmelia_ui.json";

    /**
     * The class abilities element sits 10 px from the left and 110 px above the bottom; the
     * universal one sits 120 px from the right edge.
     */
    private UIElement classAbilities = new UIElement(10, -110, true);     // Left-aligned, bottom
    private UIElement universalAbilities = new UIElement(-120, -110, false); // Right-aligned, bottom

    private static UIConfig instance;

    /**
     * The first call reads the file, and every later call returns that same object until the game
     * restarts.
     */
    public static UIConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public static class UIElement {
        private int x;
        private int y;
        private boolean isLeftAligned; // true = X is from left edge, false = X is from right edge
        private float scale = 0.5f; // Default scale
        private int color = 0xFFFFFF; // Default color (white)

        public UIElement(int x, int y, boolean isLeftAligned) {
            this.x = x;
            this.y = y;
            this.isLeftAligned = isLeftAligned;
            this.scale = 0.5f; // Default scale
            this.color = 0xFFFFFF; // Default white
        }

        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public boolean isLeftAligned() { return isLeftAligned; }
        public void setLeftAligned(boolean leftAligned) { this.isLeftAligned = leftAligned; }
        public float getScale() { return scale; }
        /**
         * The scale is clamped to 0.5–2.0, so adjustScale(0.25) from 1.9 gives 2.0.
         */
        public void setScale(float scale) { this.scale = Math.max(0.5f, Math.min(2.0f, scale)); }
        public void adjustScale(float delta) { setScale(scale + delta); }
        public int getColor() { return color; }
        /**
         * Only the low 24 bits are kept, so 0xFF112233 is stored as 0x112233.
         */
        public void setColor(int color) { this.color = color & 0xFFFFFF; } // Ensure only RGB

        // Get actual X coordinate based on alignment
        public int getAbsoluteX(int screenWidth) {
            if (isLeftAligned) {
                return x;
            } else {
                // For example, width 854 and x -120 give 734.
                return screenWidth + x; // x is negative
            }
        }

        // Get actual Y coordinate based on alignment
        public int getAbsoluteY(int screenHeight) {
            // Vertical alignment is not stored; the sign decides it, so height 480 and y -110 give
            // 370, while y 0 counts as top.
            if (y < 0) {
                return screenHeight + y; // Bottom aligned
            } else {
                return y; // Top aligned
            }
        }

        // Set from absolute coordinates
        public void setFromAbsolute(int screenX, int screenY, int screenWidth, int screenHeight) {
            // Determine alignment based on which side is closer
            isLeftAligned = screenX < screenWidth / 2;
            // For example, screenX 700 on width 854 is not below 427, so x becomes -154, and
            // getAbsoluteX(854) returns 700 again.
            if (isLeftAligned) {
                x = screenX;
            } else {
                x = screenX - screenWidth; // Make it negative
            }

            // Y alignment
            boolean isBottomAligned = screenY > screenHeight / 2;
            // A point exactly at mid-height counts as top-aligned and keeps its positive value;
            // screenY 400 on height 480 gives y -80.
            if (isBottomAligned) {
                y = screenY - screenHeight; // Make it negative
            } else {
                y = screenY;
            }
        }
    }

    public UIElement getClassAbilities() {
        return classAbilities;
    }

    public UIElement getUniversalAbilities() {
        return universalAbilities;
    }

    public void save() {
        try {
            File configFile = new File(Minecraft.getInstance().gameDirectory, CONFIG_FILE);
            // Creates the config directory if needed; the whole file is then overwritten with both
            // elements' fields.
            configFile.getParentFile().mkdirs();

            JsonObject json = new JsonObject();
            json.add("classAbilities", GSON.toJsonTree(classAbilities));
            json.add("universalAbilities", GSON.toJsonTree(universalAbilities));

            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(json, writer);
            }
            System.out.println("UI Config saved to: " + configFile.getAbsolutePath());
        } catch (IOException e) {
            System.err.println("Failed to save UI config: " + e.getMessage());
        }
    }

    public static UIConfig load() {
        try {
            File configFile = new File(Minecraft.getInstance().gameDirectory, CONFIG_FILE);
            if (!configFile.exists()) {
                System.out.println("No UI config found, using defaults");
                return new UIConfig();
            }

            try (FileReader reader = new FileReader(configFile)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                UIConfig config = new UIConfig();

                // A key absent from the file leaves that element at its constructor defaults.
                if (json.has("classAbilities")) {
                    config.classAbilities = GSON.fromJson(json.get("classAbilities"), UIElement.class);
                }
                if (json.has("universalAbilities")) {
                    config.universalAbilities = GSON.fromJson(json.get("universalAbilities"), UIElement.class);
                }

                System.out.println("UI Config loaded from: " + configFile.getAbsolutePath());
                return config;
            }
        } catch (Exception e) {
            // Malformed JSON and read errors land here, and the result is a fully default config.
            System.err.println("Failed to load UI config: " + e.getMessage());
            return new UIConfig();
        }
    }

    public void resetToDefault() {
        // New element objects replace the old ones, so a UIElement reference taken earlier no
        // longer affects what is saved.
        classAbilities = new UIElement(10, -110, true);
        universalAbilities = new UIElement(-120, -110, false);
        save();
    }
}
