/*
 * Opens the class selection screen when the local player still has no class chosen. Each client
 * tick with no screen open adds one to a counter, which resets when the player object changes or
 * any screen is open. The class check runs only when the counter reaches exactly 120.
 */
package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.client.gui.ClassSelectionScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public class ClientEventHandler {
    
    private int checkDelay = 0;
    private Player lastPlayer = null;
    
    /**
     * The method is not static, so events reach it only when an instance is registered on the bus.
     */
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        
        if (mc.player == null || mc.level == null) return;
        
        // Reset when player changes
        if (lastPlayer != mc.player) {
            lastPlayer = mc.player;
            checkDelay = 0;
        }
        
        // Only check if no screen is open
        if (mc.screen == null) {
            checkDelay++;
            
            // Check at 120 ticks (6 seconds)
            if (checkDelay == 120) {
                PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
                boolean hasSelected = cap.hasSelectedClass();
                
                System.out.println("[CLIENT] Check at 6 seconds - HasSelected: " + hasSelected + 
                                 ", Class: " + cap.getPlayerClass().getDisplayName());
                
                if (!hasSelected) {
                    System.out.println("[CLIENT] Opening class selection screen");
                    mc.setScreen(new ClassSelectionScreen());
                }
            }
        } else {
            // Reset delay while screen is open
            checkDelay = 0;
        }
    }
}
