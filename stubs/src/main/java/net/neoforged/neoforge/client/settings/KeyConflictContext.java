// Stand-in for the host (Minecraft/NeoForge): key conflict contexts (in game = no screen open).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/**
 * Constants have empty bodies here, while NeoForge's implement isActive.
 */
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
    },
    GUI {
    },
    IN_GAME {
    }
}
