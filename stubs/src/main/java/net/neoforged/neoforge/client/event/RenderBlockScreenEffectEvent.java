// Stand-in for the host (Minecraft/NeoForge): fired before a block overlay (fire, water, block) covers the screen; cancel to hide it.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderBlockScreenEffectEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final PoseStack poseStack;
    private final OverlayType overlayType;
    private final BlockPos blockPos;

    /**
     * Drops the block state; NeoForge's event also exposes block state, position and player.
     */
    public RenderBlockScreenEffectEvent(Player player, PoseStack poseStack, OverlayType type, BlockState block, BlockPos blockPos) {
        this.player = player;
        this.poseStack = poseStack;
        this.overlayType = type;
        this.blockPos = blockPos;
    }

    public OverlayType getOverlayType() { return overlayType; }

    public enum OverlayType {
        FIRE, BLOCK, WATER
    }
}
