// Stand-in for the host (Minecraft/NeoForge): all registries of the game, looked up in BuiltInRegistries.REGISTRY.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The host's one registry access: builtin registries plus data-driven ones (e.g. enchantments), created empty on first use. */
    RegistryAccess HOST = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            // Never empty, so registryOrThrow on HOST cannot throw, whereas a real registry access
            // throws for an unknown key.
            return Optional.of((Registry<E>) BuiltInRegistries.getOrCreate((ResourceKey<Registry<Object>>) (ResourceKey<?>) key));
        }
    };

    /** No registries at all. */
    RegistryAccess EMPTY = new RegistryAccess() {
        @Override
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.empty();
        }
    };

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<Registry<T>> lookupRegistry(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return registry(registryKey);
    }
}
