// Stand-in for the host (Minecraft/NeoForge): access to registries by key (passed to NBT (de)serializers).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    /** Read view of one registry. */
    interface RegistryLookup<T> {
    }

    interface Provider {
        <T> Optional<Registry<T>> lookupRegistry(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> Optional<Holder.Reference<T>> holder(ResourceKey<T> key) {
            ResourceKey<? extends Registry<T>> registryKey = ResourceKey.createRegistryKey(key.registry());
            return this.<T>lookupRegistry(registryKey).flatMap(r -> r.getHolder(key));
        }

        default <T> Holder.Reference<T> holderOrThrow(ResourceKey<T> key) {
            return holder(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }
    }
}
