/*
 * Gathers the three enchantment classes into one Forge DeferredRegister under the welmelia
 * namespace and keeps a RegistryObject handle for each. The register method must be called with
 * the mod event bus during setup, or the deferred entries are never added. The handles resolve to
 * instances only after that registration has run.
 */
package com.welmelia.enchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 注册所有自定义附魔
 */
public class ModEnchantments {
    
    /**
     * The "welmelia" namespace prefixes every id below, e.g. "welmelia:sky_strider".
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = 
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "welmelia");
    
    // 登天足 - Sky Strider (登天靴)
    public static final RegistryObject<Enchantment> SKY_STRIDER = 
            ENCHANTMENTS.register("sky_strider", SkyStriderEnchantment::new);
    
    // 隐形之名 - Invisible Name (隐形之名)
    public static final RegistryObject<Enchantment> INVISIBLE_NAME = 
            ENCHANTMENTS.register("invisible_name", InvisibleNameEnchantment::new);
    
    // 躯体加固 - Body Strength (加固)
    public static final RegistryObject<Enchantment> BODY_STRENGTH = 
            ENCHANTMENTS.register("body_strength", BodyStrengthEnchantment::new);
    
    /**
     * Attaches the deferred register to the given bus. The constructor references passed above are
     * invoked when the registry event is processed, not when this class loads.
     */
    public static void register(IEventBus eventBus) {
        ENCHANTMENTS.register(eventBus);
    }
}
