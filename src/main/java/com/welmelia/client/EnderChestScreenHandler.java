package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.RequestEnderChestContractsPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Adds a "Contracts" button to the Ender Chest GUI for Lich-Zen players
 */
@EventBusSubscriber(modid = "welmelia", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class EnderChestScreenHandler {
    
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Check if we're in an inventory screen
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> containerScreen)) {
            return;
        }
        
        // Check if the container is a chest menu
        if (!(containerScreen.getMenu() instanceof ChestMenu chestMenu)) {
            return;
        }
        
        // Check if this is specifically an ender chest (27 slots)
        if (chestMenu.getContainer().getContainerSize() != 27) {
            return;
        }
        
        // Additional check: verify this is an ender chest by title
        // The ender chest title is matched by its translation key, so it works in any language and
        // renamed containers do not pass.
        if (!(event.getScreen().getTitle().getContents() instanceof TranslatableContents contents)
                || !"container.enderchest".equals(contents.getKey())) {
            return;
        }
        
        // Check if the player is a Lich-Zen
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        
        PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
        boolean isLichZen = cap.getPlayerClass() == PlayerClass.LICH_ZEN;
        
        if (!isLichZen) {
            // The class comes from client-synced data, so the button can show only after the class
            // sync has arrived.
            return; // Only show button for Lich-Zen
        }
        
        // Calculate button position (top-right of the GUI)
        // Standard chest GUI is 176x166 pixels
        int guiLeft = (containerScreen.width - 176) / 2;
        int guiTop = (containerScreen.height - 166) / 2;
        
        // Place button in top-right corner with some spacing
        int buttonX = guiLeft + 180;
        int buttonY = guiTop + 5;
        int buttonWidth = 80;
        int buttonHeight = 20;
        
        // Create and add the button
        Button contractsButton = Button.builder(
            Component.literal("\u00a7d\u2697 Contracts"),
            button -> {
                // Send packet to server to request ender chest contract data
                ModNetworking.sendToServer(new RequestEnderChestContractsPacket());
            }
        )
        .bounds(buttonX, buttonY, buttonWidth, buttonHeight)
        .build();
        
        // Added through the event so the button belongs to this screen and is dropped when the
        // screen closes.
        event.addListener(contractsButton);
    }
}
