// Stand-in for the host (Minecraft/NeoForge): a server dimension; ticks its entities with the tick events, keeps its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Takes game rules and difficulty from its server and keeps saved data in a data folder under its
 * dimension folder. Each tick advances the clocks and then ticks every entity that is not removed,
 * is not riding and belongs to this level.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawnPos = new BlockPos(0, Level.GROUND_Y, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dimensionFolder) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Host: sets the game time (level.dat load). */
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        return null;
    }

    /** Counted, not shown; returns how many particles were "sent". */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Particles are only counted, and the result is every player in the level; Minecraft sends
        // them and counts only the players within range.
        particleCount += Math.max(count, 1);
        return players().size();
    }

    /** Advances time, then ticks every entity with EntityTickEvent (and PlayerTickEvent for players) around it. */
    public void tick(BooleanSupplier haveTime) {
        // Only time and entities are ticked; Minecraft's level tick also runs chunks, weather,
        // block ticks and block entities.
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || entity.level() != this || entity.isPassenger()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            entity.tick();
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.removeIf(e -> e.isRemoved() && !(e instanceof ServerPlayer));
    }

    public void save() {
        dataStorage.save();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
