// Stand-in for the host (Minecraft/NeoForge): game options with the vanilla key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Fields keep their defaults and nothing is read from options.txt, unlike Minecraft's Options,
 * which loads the saved settings when it is created.
 */
public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, INVENTORY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.KEY_F, INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.KEY_Q, INVENTORY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 1, GAMEPLAY);

    public boolean hideGui = false;
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5);

    public OptionInstance<Double> textBackgroundOpacity() { return textBackgroundOpacity; }
}
