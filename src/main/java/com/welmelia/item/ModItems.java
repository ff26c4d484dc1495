package com.welmelia.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item registry for Welmelia mod
 */
public class ModItems {
    /**
     * Items under the "welmelia" namespace. Entries exist only once register() attaches this to
     * the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "welmelia");

    /**
     * Register all items with the event bus
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
