package com.welmelia.client;

import com.welmelia.attachment.DoubleJumpData;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.network.DoubleJumpPacket;
import com.welmelia.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Handles client-side double jump detection
 * Monitors jump key presses and sends packets to server when conditions are met
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
public class DoubleJumpClientHandler {
    
    /**
     * Tick-to-tick state kept in statics; it is not reset when the player or world changes.
     */
    private static boolean wasJumpKeyPressed = false;
    private static boolean wasOnGround = true;
    private static boolean hasLeftGroundThisJump = false;
    
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        
        Player player = mc.player;
        Options options = mc.options;
        
        // Check if jump key is currently pressed
        boolean isJumpKeyPressed = options.keyJump.isDown();
        // Read once per tick so every check below sees the same ground state.
        boolean isOnGround = player.onGround();
        
        // Reset flag when player is on ground (ready for new jump)
        if (isOnGround) {
            // Touching the ground re-arms detection, so a double jump needs a fresh takeoff.
            hasLeftGroundThisJump = false;
            wasOnGround = true;
        }
        
        // Mark when player has left the ground after jumping
        if (wasOnGround && !isOnGround) {
            hasLeftGroundThisJump = true;
        }
        
        // Check if player is stunned
        PlayerClassData classData = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        boolean isStunned = false;
        if (classData.isStunned()) {
            // The stun counts only until its end time, even if the stunned flag is still set.
            long currentTime = mc.level.getGameTime();
            isStunned = currentTime < classData.getStunEndTime();
        }
        
        // Check for double jump conditions:
        // 1. Player is not on ground
        // 2. Jump key is pressed
        // 3. Jump key was not pressed last tick (new press)
        // 4. Player has left the ground at least once during this jump
        // 5. Player is not stunned
        if (!isOnGround && isJumpKeyPressed && !wasJumpKeyPressed && hasLeftGroundThisJump && !isStunned) {
            // Check if player has remaining double jumps on client side
            DoubleJumpData jumpData = player.getData(ModAttachmentTypes.DOUBLE_JUMP);
            // The remaining-jumps count is checked on the client only to avoid pointless packets;
            // the server still decides.
            if (jumpData.getRemainingJumps() > 0) {
                // Get movement keys to send direction to server
                boolean forward = options.keyUp.isDown();
                boolean backward = options.keyDown.isDown();
                boolean left = options.keyLeft.isDown();
                boolean right = options.keyRight.isDown();
                
                // Send packet to server with movement direction
                ModNetworking.sendToServer(new DoubleJumpPacket(forward, backward, left, right));
            }
        }
        
        // Update state for next tick
        wasJumpKeyPressed = isJumpKeyPressed;
        // Stored last so that next tick can spot the transition from ground to air.
        wasOnGround = isOnGround;
    }
}
