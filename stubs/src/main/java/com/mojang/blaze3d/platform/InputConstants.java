// Stand-in for the host (Minecraft/NeoForge): GLFW key codes and input keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_A = 65, KEY_C = 67, KEY_D = 68, KEY_E = 69, KEY_F = 70, KEY_Q = 81, KEY_S = 83,
        KEY_V = 86, KEY_W = 87, KEY_X = 88, KEY_Z = 90;
    public static final int KEY_ESCAPE = 256, KEY_TAB = 258;
    public static final int KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }

        /**
         * Prints type and code, such as KEYSYM:90, where Minecraft's Key prints its translation
         * name.
         */
        @Override public String toString() { return type + ":" + value; }
    }
}
