// Stand-in for the host (Minecraft/NeoForge): loads the vanilla content classes so their registry entries exist.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Blocks.all();
        Items.all();
    }
}
