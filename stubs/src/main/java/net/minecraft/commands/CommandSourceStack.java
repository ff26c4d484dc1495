// Stand-in for the host (Minecraft/NeoForge): who runs a command (a player here), where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;

    /** Host: the source for a player's command. */
    public CommandSourceStack(ServerPlayer player) {
        this.server = player.getServer();
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    public Vec3 getPosition() {
        return player != null ? player.position() : Vec3.ZERO;
    }

    public boolean hasPermission(int level) {
        return player == null || player.hasPermissions(level);
    }

    /**
     * broadcastToAdmins is ignored; the game can also relay it to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player != null) player.sendSystemMessage(message.get());
    }

    /**
     * The game styles the component red instead of prefixing its plain text.
     */
    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(Component.literal("§c" + message.getString()));
    }
}
