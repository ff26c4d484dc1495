// Stand-in for the host (Minecraft/NeoForge): holder of a DeferredRegister entry, resolved from its registry once registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    private Holder<R> resolve() {
        if (holder == null) {
            Registry<R> registry = BuiltInRegistries.getOrCreate(ResourceKey.<R>createRegistryKey(key.registry()));
            holder = registry.getHolder(key).orElse(null);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Holder<R> h = resolve();
        if (h == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) h.value();
    }

    @Override
    public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> d && d.key == key; }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
