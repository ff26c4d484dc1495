// Stand-in for the host (Minecraft/NeoForge): an advancement by id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
