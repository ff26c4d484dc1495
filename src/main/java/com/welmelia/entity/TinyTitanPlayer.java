package com.welmelia.entity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

/**
 * Deprecated helper for player sizing; no longer applies any scaling.
 */
public class TinyTitanPlayer {
    
    /**
     * Always returns the standard player size of 0.6 by 1.8 blocks, whatever the player or pose.
     */
    @Deprecated
    public static EntityDimensions getTinyTitanDimensions(Player player, Pose pose) {
        // Default player dimensions
        return EntityDimensions.scalable(0.6F, 1.8F);
    }
    
    @Deprecated
    public static boolean shouldApplyTinyTitanSize(Player player) {
        // Always false, so no caller ever applies the size above.
        return false;
    }

}
