// Stand-in for the host (Minecraft/NeoForge): the chest screen over a ChestMenu (ender chests too).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageHeight = 114 + menu.getRowCount() * 18;
    }

    /** The menu is the server's own here: the host closes it on the server when this screen goes. */
    @Override
    public void removed() {
    }
}
