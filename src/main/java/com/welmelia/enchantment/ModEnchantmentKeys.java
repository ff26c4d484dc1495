/*
 * Holds three registry keys for enchantments, each built from Registries.ENCHANTMENT and a path
 * passed to WelmeliaMod.id. The keys only name entries; what each enchantment does is defined
 * wherever the keys are looked up.
 */
package com.welmelia.enchantment;

import com.welmelia.WelmeliaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class ModEnchantmentKeys {
    public static final ResourceKey<Enchantment> SKY_STRIDER = ResourceKey.create(
            Registries.ENCHANTMENT,
            WelmeliaMod.id("sky_strider"));
    public static final ResourceKey<Enchantment> INVISIBLE_NAME = ResourceKey.create(
            Registries.ENCHANTMENT,
            WelmeliaMod.id("invisible_name"));
    public static final ResourceKey<Enchantment> BODY_STRENGTH = ResourceKey.create(
            Registries.ENCHANTMENT,
            WelmeliaMod.id("body_strength"));
}
