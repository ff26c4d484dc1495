// Stand-in for the host (Minecraft/NeoForge): names of players seen, kept in usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    UUID id = UUID.fromString(o.get("uuid").getAsString());
                    byId.put(id, new GameProfile(id, o.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException e) {
                byId.clear();
            }
        }
    }

    public void add(GameProfile profile) {
        byId.put(profile.getId(), profile);
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /**
     * A name missing from the map gives an empty Optional in this stub, and entries never expire;
     * the game's cache can instead look the name up through its profile repository.
     */
    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }

    public void save() {
        JsonArray array = new JsonArray();
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            array.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write(array.toString());
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not save " + file, e);
        }
    }
}
