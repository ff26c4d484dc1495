/*
 * Defines five client key mappings: four ability slots defaulting to Z, X, C and V, and a dash
 * slot defaulting to Left Alt. Each mapping pairs a translation key with a default key and uses
 * the in-game conflict context and one shared category. The input handler reads these static
 * instances through consumeClick to decide which ability packet to send.
 */
package com.welmelia.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyBindings {
    /**
     * Category translation key passed to all five mappings, so they are grouped together in the
     * controls screen.
     */
    public static final String KEY_CATEGORY = "key.categories.welmelia";

    // Ability keybinds default to the Z, X, C, V keys
    public static final String KEY_ABILITY = "key.welmelia.ability";
    /**
     * KEYSYM means the default is a keyboard key code rather than a scan code or mouse button.
     * IN_GAME limits conflict checks to bindings that are active while no screen is open.
     */
    public static final KeyMapping ABILITY_KEY = new KeyMapping(
            KEY_ABILITY,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Z,
            KEY_CATEGORY
    );

    public static final String KEY_ABILITY_2 = "key.welmelia.ability2";
    public static final KeyMapping ABILITY_2_KEY = new KeyMapping(
            KEY_ABILITY_2,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_X,
            KEY_CATEGORY
    );

    public static final String KEY_ABILITY_3 = "key.welmelia.ability3";
    public static final KeyMapping ABILITY_3_KEY = new KeyMapping(
            KEY_ABILITY_3,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_C,
            KEY_CATEGORY
    );

    public static final String KEY_ABILITY_4 = "key.welmelia.ability4";
    public static final KeyMapping ABILITY_4_KEY = new KeyMapping(
            KEY_ABILITY_4,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            KEY_CATEGORY
    );

    public static final String KEY_DASH = "key.welmelia.dash";
    public static final KeyMapping DASH_KEY = new KeyMapping(
            KEY_DASH,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LALT,  // Left Alt as default
            KEY_CATEGORY
    );
}
