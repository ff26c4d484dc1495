package com.welmelia.client;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.gui.ModConfigScreen;
import com.welmelia.entity.ModEntities;

import net.minecraft.client.renderer.entity.BlazeRenderer;
import net.minecraft.client.renderer.entity.BreezeRenderer;
import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.GhastRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.WitherSkeletonRenderer;
import net.minecraft.client.renderer.entity.WitherSkullRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side setup and initialization
 * Registers key bindings, entity renderers, model layers, the Portal Demon form skin layer, the
 * HUD layer, the config screen and client event handlers
 */
public class ClientSetup {
    
    /**
     * Expects the mod event bus; the client handlers go on the NeoForge game bus instead.
     */
    public static void init(IEventBus modEventBus) {
        // Register key binding event
        modEventBus.addListener(ClientSetup::registerKeyBindings);
        modEventBus.addListener(ClientSetup::registerRenderers);
        modEventBus.addListener(ClientSetup::registerLayerDefinitions);
        modEventBus.addListener(ClientSetup::addPlayerLayers);
        modEventBus.addListener(ClientSetup::registerGuiLayers);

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

    /**
     * Every ModEntities type needs a renderer, or the client crashes when one comes into view.
     * Summons and projectiles use the renderer of their vanilla parent (large fireballs: item
     * scale 3, full bright, as vanilla does).
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SUPERNOVA_PROJECTILE.get(), context -> new ThrownItemRenderer<>(context, 3.0F, true));
        event.registerEntityRenderer(ModEntities.METEOR_PROJECTILE.get(), MeteorProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.FIRE_RAIN_FIREBALL.get(), context -> new ThrownItemRenderer<>(context, 3.0F, true));
        event.registerEntityRenderer(ModEntities.SUMMONED_BREEZE.get(), BreezeRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMONED_BLAZE.get(), BlazeRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMONED_GHAST.get(), GhastRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMONED_WITHER_SKELETON.get(), WitherSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMONED_ENDERMAN.get(), EndermanRenderer::new);
        event.registerEntityRenderer(ModEntities.DEATH_ELEMENTAL_SKULL.get(), WitherSkullRenderer::new);
        event.registerEntityRenderer(ModEntities.DEATH_ELEMENTAL.get(), DeathElementalRenderer::new);
        // Rabbits named "ZenRabbit" (the Rabbit class's variant 8) get their own texture.
        event.registerEntityRenderer(EntityType.RABBIT, CustomRabbitRenderer::new);
    }

    /**
     * bakeLayer throws for a layer that is not registered here.
     */
    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DeathElementalModel.LAYER_LOCATION, DeathElementalModel::createBodyLayer);
        event.registerLayerDefinition(ZenModel.LAYER_LOCATION, ZenModel::createBodyLayer);
    }

    /**
     * Portal Demon form skins are drawn by a layer of each player renderer (wide and slim arms).
     */
    private static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new PortalDemonFormSkinLayer(renderer));
            }
        }
    }

    /**
     * The cooldown HUD; UIEditScreen draws its own instance for the preview.
     */
    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(WelmeliaMod.id("ability_cooldowns"), new AbilityCooldownOverlay());
    }
}
