// Stand-in for the host (Minecraft/NeoForge): the advancements by id (any id names one, as the vanilla set is not loaded).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        // Minecraft returns null for unknown ids.
        return advancements.computeIfAbsent(id, AdvancementHolder::new);
    }
}
