// Stand-in for the host (Minecraft/NeoForge): a key mapping with its key, held state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        // Context and category are ignored; NeoForge keeps the conflict context, while click and
        // set here reach every mapping on a key regardless.
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }

    /** The bound key's name as the controls screen shows it ("Z", "Left Alt", "Space"). */
    public Component getTranslatedKeyMessage() {
        int code = key.getValue();
        String name;
        if (key.getType() == InputConstants.Type.MOUSE) name = code == 0 ? "Left Button" : code == 1 ? "Right Button" : "Button " + (code + 1);
        else if (code >= 65 && code <= 90 || code >= 48 && code <= 57) name = String.valueOf((char) code);
        else name = switch (code) {
            case InputConstants.KEY_SPACE -> "Space";
            case InputConstants.KEY_LSHIFT -> "Left Shift";
            case InputConstants.KEY_LCONTROL -> "Left Control";
            case InputConstants.KEY_LALT -> "Left Alt";
            case InputConstants.KEY_TAB -> "Tab";
            case InputConstants.KEY_ESCAPE -> "Escape";
            default -> "Key " + code;
        };
        // Returns a literal English name, not Minecraft's translatable key name.
        return Component.literal(name);
    }

    public boolean isDown() { return isDown; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.isDown = down;
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL.values()) m.isDown = false;
    }

    /** Host: find a mapping by its full name ("key.welmelia.ability") or its last part ("ability", "jump"). */
    public static KeyMapping byName(String name) {
        KeyMapping exact = ALL.get(name);
        if (exact != null) return exact;
        List<KeyMapping> found = new ArrayList<>();
        for (KeyMapping m : ALL.values()) if (m.name.endsWith("." + name)) found.add(m);
        return found.size() == 1 ? found.get(0) : null;
    }

    @Override public String toString() { return name + "=" + key; }
}
