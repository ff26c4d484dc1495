// Stand-in for the host (Minecraft/NeoForge): access to registries by key (passed to NBT (de)serializers).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    /** Read view of one registry. */
    interface RegistryLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();

        Optional<Holder.Reference<T>> get(ResourceKey<T> key);

        Stream<Holder.Reference<T>> listElements();

        default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
            return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }

        static <T> RegistryLookup<T> of(Registry<T> registry) {
            return new RegistryLookup<>() {
                @Override public ResourceKey<? extends Registry<? extends T>> key() { return registry.key(); }
                @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return registry.getHolder(key); }
                @Override public Stream<Holder.Reference<T>> listElements() { return registry.holders(); }
            };
        }
    }

    interface Provider {
        <T> Optional<Registry<T>> lookupRegistry(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookupRegistry(registryKey).map(RegistryLookup::of);
        }

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }

        default <T> Optional<Holder.Reference<T>> holder(ResourceKey<T> key) {
            ResourceKey<? extends Registry<T>> registryKey = ResourceKey.createRegistryKey(key.registry());
            return this.<T>lookupRegistry(registryKey).flatMap(r -> r.getHolder(key));
        }

        default <T> Holder.Reference<T> holderOrThrow(ResourceKey<T> key) {
            return holder(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }
    }
}
