/*
 * This is the entry point NeoForge constructs for the welmelia mod id, and its constructor does
 * all the wiring at load. It hooks the common-setup and creative-tab listeners to the mod bus. It
 * registers game rules before the game-rule defaults instance is created. It registers items,
 * entities and attachment types on the mod bus and runs client setup only on the client. Finally
 * it subscribes the gameplay event handlers to the global NeoForge bus.
 */
package com.welmelia;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.client.ClientSetup;
import com.welmelia.config.GameRuleDefaults;
import com.welmelia.entity.DeathElementalEntity;
import com.welmelia.entity.ModEntities;
import com.welmelia.event.ClassAbilityHandler;
import com.welmelia.event.CommandRegistrationHandler;
import com.welmelia.event.DoubleJumpHandler;
import com.welmelia.event.EnchantmentEffectHandler;
import com.welmelia.event.EndCrystalTracker;
import com.welmelia.event.PlayerEventHandler;
import com.welmelia.event.StatueSummonHandler;
import com.welmelia.event.WorldInitHandler;
import com.welmelia.item.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

@Mod(WelmeliaMod.MOD_ID)
public class WelmeliaMod {
    public static final String MOD_ID = "welmelia";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WelmeliaMod(IEventBus modEventBus, Dist dist) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::addCreative);

        // This fills the ModGameRules Key fields, which stay null until this call.
        ModGameRules.register();

        // This is called only to create the singleton at construction time, and the return value
        // is discarded.
        GameRuleDefaults.getInstance();

        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);

        ModAttachmentTypes.register(modEventBus);

        // Client wiring is gated on the physical side, so a dedicated server never runs
        // ClientSetup.init.
        if (dist == Dist.CLIENT) {
            ClientSetup.init(modEventBus);
        }

        NeoForge.EVENT_BUS.register(new PlayerEventHandler());
        NeoForge.EVENT_BUS.register(new ClassAbilityHandler());
        NeoForge.EVENT_BUS.register(new EndCrystalTracker());
        NeoForge.EVENT_BUS.register(new CommandRegistrationHandler());
        NeoForge.EVENT_BUS.register(new DoubleJumpHandler());
        NeoForge.EVENT_BUS.register(new EnchantmentEffectHandler());
        NeoForge.EVENT_BUS.register(new WorldInitHandler());
        // Passing the class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(DeathElementalEntity.EventHandler.class);
        NeoForge.EVENT_BUS.register(new StatueSummonHandler());
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Welmelia Mod initialized!");
    }

    /**
     * This listener is attached through addListener above, and its body is empty, so nothing is
     * added to any creative tab.
     */
    @SubscribeEvent
    public void addCreative(BuildCreativeModeTabContentsEvent event) {
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("foo") gives welmelia:foo.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
