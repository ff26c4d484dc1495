// Stand-in for the host (Minecraft/NeoForge): what a payload handler gets: the receiving player and the main-thread queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The ServerPlayer who sent the payload on the server; the LocalPlayer on the client. */
    Player player();

    /** Runs the task on the receiving side's main thread (the host is one thread: now). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
