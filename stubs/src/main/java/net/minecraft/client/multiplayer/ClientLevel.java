// Stand-in for the host (Minecraft/NeoForge): the client's level: views the server level's blocks, time and game rules; holds the client's entities.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(serverLevel.dimension(), true, serverLevel);
        this.serverLevel = serverLevel;
    }

    @Override public long getGameTime() { return serverLevel.getGameTime(); }
    @Override public long getDayTime() { return serverLevel.getDayTime(); }
    @Override public GameRules getGameRules() { return serverLevel.getGameRules(); }

    /** Host: an entity the client now sees. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> list = allEntities();
        return list;
    }
}
