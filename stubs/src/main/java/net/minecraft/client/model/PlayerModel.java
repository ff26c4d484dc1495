// Stand-in for the host (Minecraft/NeoForge): the player model (the plain humanoid here), whose parts can be hidden.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends SimpleBoxModel<T> {
    public PlayerModel(boolean slim) {
        // Ignores slim, which picks thinner arms in Minecraft.
        super(SimpleBoxModel.humanoid().root);
    }

    public void setAllVisible(boolean visible) {
        root.visible = visible;
    }
}
