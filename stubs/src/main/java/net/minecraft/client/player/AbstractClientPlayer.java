// Stand-in for the host (Minecraft/NeoForge): a player as the client sees it (local or other), with a skin and game mode.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** Host: mirrored from the server player. */
    public boolean creative;
    public boolean spectator;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    public PlayerSkin getSkin() {
        // Always the wide default skin here; Minecraft looks up the player's own skin.
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            null, null, null, PlayerSkin.Model.WIDE, false);
    }

    @Override public boolean isCreative() { return creative; }
    @Override public boolean isSpectator() { return spectator; }
}
