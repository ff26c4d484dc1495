// Stand-in for the host (Minecraft/NeoForge): the server side of the attack and use keys: mining (BreakEvent, drops), using blocks (RightClickBlock) and items.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    @Nullable
    private BlockPos destroyPos;
    private float destroyProgress;
    private int destroyDelay;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The attack key goes down on a block: creative breaks it at once, survival too when one tick of mining is enough. */
    public void startDestroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (player.isCreative()) {
            destroyBlock(pos);
            destroyDelay = 5;
        } else if (destroyPos == null || !destroyPos.equals(pos)) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F) {
                destroyBlock(pos);
            } else {
                destroyPos = pos.immutable();
                destroyProgress = 0.0F;
            }
        }
    }

    /** One tick of the attack key held on a block: the block's destroy progress adds up; at 1 it breaks, then 5 ticks pause. */
    public void continueDestroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (destroyDelay > 0) {
            destroyDelay--;
        } else if (player.isCreative()) {
            destroyDelay = 5;
            destroyBlock(pos);
        } else if (destroyPos != null && destroyPos.equals(pos)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                destroyPos = null;
                return;
            }
            destroyProgress += state.getDestroyProgress(player, level, pos);
            if (destroyProgress >= 1.0F) {
                destroyPos = null;
                destroyProgress = 0.0F;
                destroyDelay = 5;
                destroyBlock(pos);
            }
        } else {
            startDestroyBlock(pos);
        }
    }

    public void stopDestroyBlock() {
        destroyPos = null;
        destroyProgress = 0.0F;
    }

    /** BreakEvent (cancel keeps the block), then the block goes; drops through BlockDropsEvent unless creative. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // Unlike Minecraft, adventure mode and a sword held in creative do not stop the break
        // here.
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        var blockEntity = level.getBlockEntity(pos);
        level.removeBlock(pos, false);
        if (!player.isCreative()) {
            player.getFoodData().addExhaustion(0.005F);
            // Unlike Minecraft, drops come without a check for the right tool, and the tool takes
            // no damage.
            Block.dropResources(state, level, pos, blockEntity, player, player.getMainHandItem().copy());
        }
        return true;
    }

    /** The use key on a block: RightClickBlock (cancelled: the block is not used, the item may still be); the main hand uses the block. */
    public boolean useItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = hit.getBlockPos();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.getDirection())).isCanceled()) {
            return false;
        }
        boolean sneakWithItem = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        BlockState state = level.getBlockState(pos);
        // When the block is not used, Minecraft tries the held item on it; this stub does not.
        return hand == InteractionHand.MAIN_HAND && !sneakWithItem && state.getBlock().use(state, level, pos, player);
    }

    /** The use key with an item in the hand (food starts being eaten). */
    public boolean useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        return !stack.isEmpty() && !player.isSpectator() && stack.getItem().use(player.serverLevel(), player, hand);
    }
}
