// Stand-in for the host (Minecraft/NeoForge): a player on the server; chat and action bar lines are recorded, not sent over a connection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Records chat and action bar lines in a list that takeMessages drains, tracks game mode and
 * respawn point, and swaps between the open menu and the inventory menu.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements;
    private final List<Message> messages = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    /** Mining and using blocks and items with the attack and use keys. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private int containerCounter;
    @Nullable
    private Component menuTitle;

    /** A line the player was sent: chat (actionBar false) or the action bar. */
    public record Message(boolean actionBar, Component text) {
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.advancements = new PlayerAdvancements(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(new Message(overlay, message));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(new Message(actionBar, message));
    }

    /** Host: the lines sent since the last call, oldest first. */
    public List<Message> takeMessages() {
        List<Message> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this);
    }

    // ---- game mode, permissions, respawn ----

    public GameType gameMode() {
        return gameType;
    }

    /**
     * The mode is set without firing NeoForge's game mode change event or updating abilities, as
     * Minecraft does; here it cannot be cancelled.
     */
    public boolean setGameMode(GameType mode) {
        boolean changed = mode != gameType;
        this.gameType = mode;
        return changed;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The angle, forced and sendMessage arguments are ignored, whereas Minecraft stores the
        // angle and forced flag and can send a message to the player.
        this.respawnDimension = pos == null ? Level.OVERWORLD : dimension;
        this.respawnPosition = pos;
    }

    // ---- movement between levels ----

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel old = serverLevel();
        if (newLevel != old) {
            old.removeEntityFromWorld(this);
            setLevel(newLevel);
            moveTo(x, y, z, yRot, xRot);
            newLevel.addFreshEntity(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.dimension(), newLevel.dimension()));
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
    }

    // ---- menus ----

    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        this.containerMenu = menu;
        this.menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    /** Host: the title of the open menu, or null when only the inventory is open. */
    @Nullable
    public Component getMenuTitle() {
        return containerMenu == inventoryMenu ? null : menuTitle;
    }

    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            containerMenu = inventoryMenu;
        }
        menuTitle = null;
    }
}
