// Stand-in for the host (Minecraft/NeoForge): a data-driven enchantment, read from data/<namespace>/enchantment/*.json on the classpath.
package net.minecraft.world.item.enchantment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Stub enchantment read straight from JSON, keeping supported_items and exclusive_set only as raw
 * JSON text and dropping effects, primary_items, min_cost and max_cost, where the game's
 * Enchantment resolves those sets into holder sets and decodes the effects.
 */
public record Enchantment(Component description, int maxLevel, int weight, int anvilCost, List<String> slots, String supportedItems, String exclusiveSet) {

    /** Host: an enchantment from its 1.21 JSON definition (description, max_level, weight, anvil_cost, slots, supported_items, exclusive_set). */
    public static Enchantment fromJson(JsonObject json) {
        JsonElement d = json.get("description");
        Component description;
        // A missing description gives empty text here, while the game's codec rejects an
        // enchantment without one.
        if (d == null) description = Component.literal("");
        else if (d.isJsonPrimitive()) description = Component.literal(d.getAsString());
        else if (d.getAsJsonObject().has("translate")) description = Component.translatable(d.getAsJsonObject().get("translate").getAsString());
        else description = Component.literal(d.getAsJsonObject().has("text") ? d.getAsJsonObject().get("text").getAsString() : "");
        List<String> slots = new ArrayList<>();
        if (json.has("slots")) json.getAsJsonArray("slots").forEach(e -> slots.add(e.getAsString()));
        // Absent max_level, weight or anvil_cost become 1 and absent slots become none, with no
        // range checks, where the game's definition codec requires each field and bounds level and
        // weight.
        return new Enchantment(description,
                json.has("max_level") ? json.get("max_level").getAsInt() : 1,
                json.has("weight") ? json.get("weight").getAsInt() : 1,
                json.has("anvil_cost") ? json.get("anvil_cost").getAsInt() : 1,
                slots,
                json.has("supported_items") ? json.get("supported_items").toString() : "",
                json.has("exclusive_set") ? json.get("exclusive_set").toString() : "");
    }

    /** Host: the vanilla enchantments the mod names (vanilla data is not on the classpath). */
    public static Map<ResourceLocation, Enchantment> builtIn() {
        Map<ResourceLocation, Enchantment> out = new LinkedHashMap<>();
        out.put(Enchantments.SMITE.location(), new Enchantment(Component.translatable("enchantment.minecraft.smite"), 5, 5, 2,
                List.of("mainhand"), "#minecraft:enchantable/weapon", "#minecraft:exclusive_set/damage"));
        out.put(Enchantments.THORNS.location(), new Enchantment(Component.translatable("enchantment.minecraft.thorns"), 3, 1, 4,
                List.of("any"), "#minecraft:enchantable/armor", ""));
        return out;
    }

    /** Host: every data/<namespace>/enchantment/*.json found on the class path (directories and jars), by id. */
    public static Map<ResourceLocation, Enchantment> loadFromClasspath(ClassLoader loader) {
        Map<ResourceLocation, Enchantment> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> namespaces = Files.list(data)) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path dir = ns.resolve("enchantment");
                            if (!Files.isDirectory(dir)) continue;
                            try (Stream<Path> files = Files.walk(dir)) {
                                for (Path f : (Iterable<Path>) files::iterator) {
                                    if (!f.toString().endsWith(".json")) continue;
                                    String path = dir.relativize(f).toString().replace('\\', '/');
                                    try (InputStream in = Files.newInputStream(f)) {
                                        read(out, ns.getFileName().toString(), path, in);
                                    }
                                }
                            }
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        String name = en.nextElement().getName();
                        String[] parts = name.split("/", 4);
                        if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("enchantment") && name.endsWith(".json")) {
                            try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
                                read(out, parts[1], parts[3], in);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("Could not read the enchantment data", e);
        }
        return out;
    }

    private static void read(Map<ResourceLocation, Enchantment> out, String namespace, String file, InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            out.put(ResourceLocation.fromNamespaceAndPath(namespace, file.substring(0, file.length() - 5)), fromJson(json));
        }
    }
}
