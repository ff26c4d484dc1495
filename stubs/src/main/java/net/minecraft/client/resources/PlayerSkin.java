// Stand-in for the host (Minecraft/NeoForge): a player's skin textures and model type.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
                         ResourceLocation elytraTexture, PlayerSkin.Model model, boolean secure) {
    public enum Model {
        SLIM, WIDE
    }
}
