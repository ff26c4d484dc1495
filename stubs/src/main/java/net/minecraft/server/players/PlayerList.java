// Stand-in for the host (Minecraft/NeoForge): the online players; places, removes, saves and loads them (playerdata/<uuid>.dat).
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public void op(GameProfile profile) {
        server.setOp(profile.getId(), true);
    }

    private Path playerFile(UUID uuid) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".dat");
    }

    private Path advancementsFile(UUID uuid) {
        return server.getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR).resolve(uuid + ".json");
    }

    /** Host: a new ServerPlayer for the profile, its saved data (attachments included) and advancements loaded if it has any. */
    public ServerPlayer createPlayer(GameProfile profile) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.getAdvancements().load(advancementsFile(profile.getId()), server.getAdvancements());
        CompoundTag tag = load(player);
        if (tag == null) {
            var spawn = server.overworld().getSharedSpawnPos();
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        }
        return player;
    }

    /** Reads playerdata/<uuid>.dat into the player and puts it into the level it was saved in; null if there is no file. */
    @Nullable
    public CompoundTag load(ServerPlayer player) {
        Path file = playerFile(player.getUUID());
        if (!Files.exists(file)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            if (tag.contains("Dimension")) {
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension")));
                ServerLevel level = server.getLevel(key);
                if (level != null) player.setLevel(level);
            }
            return tag;
        } catch (IOException e) {
            // An unreadable file throws here; the real player data storage logs a warning and goes
            // on as if there were no saved data.
            throw new RuntimeException("Could not load player data " + file, e);
        }
    }

    /** Host: adds the player to the list and to its level (the login; the login event is fired by the caller). */
    public void placeNewPlayer(ServerPlayer player) {
        server.getProfileCache().add(player.getGameProfile());
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    /** Host: saves the player and takes it out of the list and its level (the logout; the event is fired by the caller). */
    public void remove(ServerPlayer player) {
        save(player);
        player.serverLevel().removeEntityFromWorld(player);
        players.remove(player);
    }

    /** Writes the player (with its attachments, ender chest and dimension) to playerdata/<uuid>.dat. */
    public void save(ServerPlayer player) {
        Path file = playerFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            CompoundTag tag = player.saveWithoutId(new CompoundTag());
            tag.putString("Dimension", player.level().dimension().location().toString());
            // Writes straight over the file, unlike the real storage, which writes a temporary
            // file first and keeps the previous one as a backup.
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new RuntimeException("Could not save player data " + file, e);
        }
        player.getAdvancements().save(advancementsFile(player.getUUID()));
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }
}
