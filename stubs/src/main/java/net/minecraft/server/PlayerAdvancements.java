// Stand-in for the host (Minecraft/NeoForge): a player's advancement progress (advancements/<uuid>.json); award fires AdvancementEarnEvent.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/**
 * Maps each advancement to its progress, creating progress on first lookup; award completes and
 * announces an advancement, while save and load write and read the finished ones as JSON.
 */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress());
    }

    /** Completes the advancement (one criterion each here); fires AdvancementEarnEvent the first time. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        if (p.isDone()) return false;
        p.grantProgress(criterion);
        // The event is posted on any award to an unfinished advancement, and no rewards or
        // progress event follow; Minecraft posts it only when the grant completes the advancement,
        // and grants rewards too.
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        return true;
    }

    /** Host: writes the done advancements as {id: {criteria: {name: true}, done: true}}. */
    public void save(Path file) {
        JsonObject root = new JsonObject();
        progress.forEach((holder, p) -> {
            if (!p.isDone()) return;
            JsonObject o = new JsonObject();
            JsonObject criteria = new JsonObject();
            // Each criterion is written as true rather than the grant time Minecraft stores, and
            // progress that is not done is left out of the file.
            for (String c : p.criteria()) criteria.addProperty(c, true);
            o.add("criteria", criteria);
            o.addProperty("done", true);
            root.add(holder.id().toString(), o);
        });
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                w.write(root.toString());
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not save " + file, e);
        }
    }

    /** Host: reads save() without firing events. */
    public void load(Path file, ServerAdvancementManager manager) {
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                AdvancementProgress p = getOrStartProgress(manager.get(ResourceLocation.parse(e.getKey())));
                JsonObject criteria = e.getValue().getAsJsonObject().getAsJsonObject("criteria");
                if (criteria != null) for (String c : criteria.keySet()) p.grantProgress(c);
            }
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
    }
}
