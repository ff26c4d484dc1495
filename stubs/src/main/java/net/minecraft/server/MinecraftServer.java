// Stand-in for the host (Minecraft/NeoForge): the integrated server: three levels, players, game rules, tick loop, tasks, saving.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Builds the overworld, nether and end under one world folder and restores level.dat in the
 * constructor. tickServer posts the server and level tick events around each level's tick, and
 * saveAll writes player data, each level's saved data, level.dat and the profile cache.
 */
public class MinecraftServer {
    private final Path serverDirectory;
    private final Path worldDirectory;
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final Set<UUID> ops = new HashSet<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    /** The run folder holds the world folder "world" (levels, saved data, player data). */
    public MinecraftServer(File runDir) {
        this.serverDirectory = runDir.toPath().toAbsolutePath().normalize();
        this.worldDirectory = serverDirectory.resolve("world");
        this.registryAccess = createRegistryAccess();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDirectory));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDirectory.resolve("DIM-1")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldDirectory.resolve("DIM1")));
        this.playerList = new PlayerList(this);
        this.profileCache = new GameProfileCache(serverDirectory.resolve("usercache.json"));
        loadLevelData();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId());
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The host's registries, with the enchantments (vanilla ones the mod names, then data/<namespace>/enchantment/*.json) added once. */
    private static RegistryAccess createRegistryAccess() {
        Bootstrap.bootStrap();
        Registry<Enchantment> enchantments = RegistryAccess.HOST.registryOrThrow(Registries.ENCHANTMENT);
        Map<ResourceLocation, Enchantment> all = new LinkedHashMap<>(Enchantment.builtIn());
        all.putAll(Enchantment.loadFromClasspath(MinecraftServer.class.getClassLoader()));
        for (Map.Entry<ResourceLocation, Enchantment> e : all.entrySet()) {
            if (!enchantments.containsKey(e.getKey())) Registry.register(enchantments, e.getKey(), e.getValue());
        }
        return RegistryAccess.HOST;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** The commands; the host fires RegisterCommandsEvent with getCommands().getDispatcher(). */
    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    // ---- operators ----

    public int getProfilePermissions(GameProfile profile) {
        // Operators always get level 4 and everyone else 0, whereas Minecraft takes the level from
        // the op list entry and the single-player settings.
        return ops.contains(profile.getId()) ? 4 : 0;
    }

    /** Host: makes a player an operator (level 4), or takes it away. */
    public void setOp(UUID uuid, boolean op) {
        if (op) ops.add(uuid);
        else ops.remove(uuid);
    }

    // ---- ticking ----

    /** One game tick: ServerTickEvent.Pre, each level (LevelTickEvent around level.tick), then ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier haveTime) {
        // A tick here only counts up and posts events around the level ticks; Minecraft's tick
        // also runs autosaves, connections and scheduled work.
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, level));
            level.tick(haveTime);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    // ---- saving ----

    /** Writes player data, every level's saved data and level.dat (time, game rules, difficulty, ops). */
    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save();
        CompoundTag data = new CompoundTag();
        data.putLong("Time", overworld().getGameTime());
        data.putLong("DayTime", overworld().getDayTime());
        data.put("GameRules", gameRules.createTag());
        data.putInt("Difficulty", difficulty.getId());
        ListTag opList = new ListTag();
        for (UUID op : ops) opList.add(StringTag.valueOf(op.toString()));
        // Operators are kept in level.dat under HostOps, not in a separate op list file as in
        // Minecraft.
        data.put("HostOps", opList);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(worldDirectory);
            NbtIo.writeCompressed(root, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            throw new RuntimeException("Could not save level.dat", e);
        }
        profileCache.save();
    }

    private void loadLevelData() {
        Path file = getWorldPath(LevelResource.LEVEL_DATA_FILE);
        if (!Files.exists(file)) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data");
            for (ServerLevel level : levels.values()) {
                level.setGameTime(data.getLong("Time"));
                level.setDayTime(data.getLong("DayTime"));
            }
            gameRules.loadFromTag(data.getCompound("GameRules"));
            difficulty = Difficulty.values()[Math.max(0, Math.min(3, data.getInt("Difficulty")))];
            ListTag opList = data.getList("HostOps", 8);
            for (int i = 0; i < opList.size(); i++) ops.add(UUID.fromString(opList.getString(i)));
        } catch (IOException e) {
            throw new RuntimeException("Could not read level.dat", e);
        }
    }
}
