// Stand-in for the host (Minecraft/NeoForge): the creative inventory screen (player's inventory menu).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen(Player player) {
        // Minecraft's creative screen uses its own item picker menu, not the player's inventory
        // menu.
        super(player.inventoryMenu, player.getInventory(), Component.empty());
        this.imageWidth = 195;
        this.imageHeight = 136;
    }
}
