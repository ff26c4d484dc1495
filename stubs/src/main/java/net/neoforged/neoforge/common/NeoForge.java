// Stand-in for the host (Minecraft/NeoForge): the game event bus, a bus of the real bus library (renewed at each host start).
package net.neoforged.neoforge.common;

import java.util.function.Consumer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    private static IEventBus bus = newBus();

    /** The game bus. It forwards to a real bus that the host renews when it starts again in the same JVM (tests). */
    public static final IEventBus EVENT_BUS = new IEventBus() {
        @Override public void register(Object target) { bus.register(target); }
        @Override public <T extends Event> void addListener(Consumer<T> consumer) { bus.addListener(consumer); }
        @Override public <T extends Event> void addListener(Class<T> type, Consumer<T> consumer) { bus.addListener(type, consumer); }
        @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { bus.addListener(priority, consumer); }
        @Override public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> consumer) { bus.addListener(priority, type, consumer); }
        @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) { bus.addListener(priority, receiveCanceled, consumer); }
        @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) { bus.addListener(priority, receiveCanceled, type, consumer); }
        @Override public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) { bus.addListener(receiveCanceled, consumer); }
        @Override public <T extends Event> void addListener(boolean receiveCanceled, Class<T> type, Consumer<T> consumer) { bus.addListener(receiveCanceled, type, consumer); }
        @Override public void unregister(Object target) { bus.unregister(target); }
        @Override public <T extends Event> T post(T event) { return bus.post(event); }
        @Override public <T extends Event> T post(EventPriority phase, T event) { return bus.post(phase, event); }
        @Override public void start() { bus.start(); }
    };

    private static IEventBus newBus() {
        // Lacks startShutdown, so this bus posts before start(), unlike NeoForge's game bus.
        return BusBuilder.builder()
                .classChecker(type -> {
                    if (IModBusEvent.class.isAssignableFrom(type)) {
                        throw new IllegalArgumentException(type + " is a mod bus event, not a game bus event");
                    }
                })
                .build();
    }

    /** Host: a fresh game bus before the mods are loaded again (a second host start in one JVM). */
    public static void resetEventBus() {
        bus = newBus();
    }
}
