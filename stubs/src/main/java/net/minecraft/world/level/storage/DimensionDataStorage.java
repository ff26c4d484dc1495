// Stand-in for the host (Minecraft/NeoForge): a level's saved data, loaded from and saved to its data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && Files.exists(file(name))) {
            try {
                // Reads the tag as stored, with no data-version upgrade, while Minecraft first
                // passes saved data through its data fixer.
                CompoundTag root = NbtIo.readCompressed(file(name), NbtAccounter.unlimitedHeap());
                data = factory.deserializer().apply(root.getCompound("data"), registries);
                cache.put(name, data);
            } catch (IOException e) {
                // A failed read throws here; Minecraft logs the error and returns null instead.
                throw new RuntimeException("Could not load data " + name, e);
            }
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> data.save(file(name), registries));
    }
}
