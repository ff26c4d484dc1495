// Stand-in for the host (Minecraft/NeoForge): the client's own player; holds its movement input; messages go to the HUD.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The op level the server told this client (the entity event packet in the game). */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    @Override
    public int getPermissionLevel() { return permissionLevel; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) Minecraft.getInstance().gui.setOverlayMessage(message, false);
        else Minecraft.getInstance().gui.chat.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.chat.add(message);
    }
}
