package com.welmelia.client;

import com.welmelia.client.gui.ModConfigScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side setup and initialization
 * Registers key bindings, the config screen and client event handlers
 */
public class ClientSetup {
    
    /**
     * Expects the mod event bus; the client handlers go on the NeoForge game bus instead.
     */
    public static void init(IEventBus modEventBus) {
        // Register key binding event
        modEventBus.addListener(ClientSetup::registerKeyBindings);

        // Register config screen factory
        ModLoadingContext.get().registerExtensionPoint(
            IConfigScreenFactory.class,
            () -> (minecraft, screen) -> new ModConfigScreen(screen)
        );

        // Register client event handlers (subscribe method-level @SubscribeEvent handlers)
        NeoForge.EVENT_BUS.register(new ClientEventHandler());
    }
    
    /**
     * Every key in KeyBindings must be registered here, or it does not show up in the controls
     * menu.
     */
    private static void registerKeyBindings(RegisterKeyMappingsEvent event) {
        event.register(KeyBindings.ABILITY_KEY);
        event.register(KeyBindings.ABILITY_2_KEY);
        event.register(KeyBindings.ABILITY_3_KEY);
        event.register(KeyBindings.ABILITY_4_KEY);
        event.register(KeyBindings.DASH_KEY);
    }
}
