package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;

/**
 * Disables the fire overlay for Lord of the Burning Skies.
 */
@EventBusSubscriber(modid = "welmelia", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class LordFireOverlayHandler {
    
    /**
     * Runs for every block screen overlay, so the type is checked first.
     */
    @SubscribeEvent
    public static void onRenderFireOverlay(RenderBlockScreenEffectEvent event) {
        // Only handle FIRE overlay type
        if (event.getOverlayType() != RenderBlockScreenEffectEvent.OverlayType.FIRE) {
            return;
        }
        
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        
        // No local player before joining a world; nothing to check then.
        if (player == null) return;
        
        // Check if player is Lord of the Burning Skies
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            
        // Only the local player's class decides, since this overlay is drawn for that player's own
        // view.
        if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
            // Cancel the fire overlay rendering
            event.setCanceled(true);
        }
    }
}
