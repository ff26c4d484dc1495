// Stand-in for the host (Minecraft/NeoForge): mod-bus event fired once per registry; DeferredRegisters add their entries on it.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /** Host: fires one RegisterEvent per known registry (in creation order) on the mod bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fireAll(IEventBus modBus) {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        // Each registry gets its event on the one bus passed in, in creation order; NeoForge posts
        // RegisterEvent to every mod's bus in its own registry order.
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent((ResourceKey) registry.key(), registry));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public Registry<?> getRegistry() { return registry; }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (key.equals(registryKey)) Registry.register((Registry<T>) registry, id, value.get());
    }
}
