package com.welmelia.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Manages skin textures for Portal Demon forms, received from the server.
 * Uses DynamicTexture to load PNG data received via packets.
 */
public class PortalDemonSkinManager {

    // Cache structure: playerUUID -> formNumber (1-5) -> ResourceLocation  
    private static final Map<UUID, Map<Integer, ResourceLocation>> SKIN_CACHE = new HashMap<>();

    /**
     * Load a skin from PNG data received from server.
     * @param playerUUID The player's UUID
     * @param form The form number (1-5)
     * @param pngData The raw PNG bytes
     */
    public static void loadSkin(UUID playerUUID, int form, byte[] pngData) {
        // Only forms 1 to 5 are stored; other input is ignored and any old skin is kept.
        if (playerUUID == null || form < 1 || form > 5) return;
        
        // Clear existing skin for this player/form
        clearSkin(playerUUID, form);
        
        if (pngData == null || pngData.length == 0) return;
        
        // If reading fails, the old skin has already been released and nothing replaces it.
        try {
            // Read PNG from memory
            NativeImage image = NativeImage.read(new ByteArrayInputStream(pngData));
            DynamicTexture texture = new DynamicTexture(image);
            
            // Create a unique resource location for this player/form
            String path = "portal_demon_skin/" + playerUUID.toString().replace("-", "") + "/" + form;
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("welmelia", path);
            
            // Register the texture with the texture manager
            Minecraft.getInstance().getTextureManager().register(loc, texture);
            
            // Store in cache
            SKIN_CACHE.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(form, loc);
            
        } catch (IOException e) {
            System.err.println("[PortalDemonSkinManager] Failed to load skin for " + playerUUID + " form " + form + ": " + e.getMessage());
        }
    }

    /**
     * Clear a skin from memory.
     */
    public static void clearSkin(UUID playerUUID, int form) {
        if (playerUUID == null) return;
        
        Map<Integer, ResourceLocation> formMap = SKIN_CACHE.get(playerUUID);
        if (formMap == null) return;
        
        ResourceLocation loc = formMap.remove(form);
        if (loc != null) {
            // Releases the texture from the manager as well as removing it from the cache. The
            // now-empty inner map stays in SKIN_CACHE.
            Minecraft.getInstance().getTextureManager().release(loc);
        }
    }

    /**
     * Get a PlayerSkin for the given player and form.
     * Returns null if no custom skin loaded.
     */
    @Nullable
    public static PlayerSkin getSkin(UUID playerUUID, int form) {
        // Null if the form is out of range or its load failed, so callers fall back to the normal
        // skin.
        if (playerUUID == null) return null;
        
        Map<Integer, ResourceLocation> formMap = SKIN_CACHE.get(playerUUID);
        if (formMap == null) return null;
        
        ResourceLocation loc = formMap.get(form);
        if (loc == null) return null;
        
        // Create a simple skin with our custom texture, without cape or elytra
        return new PlayerSkin(loc, null, null, null, PlayerSkin.Model.WIDE, false);
    }

    public static boolean hasSkin(UUID playerUUID, int form) {
        if (playerUUID == null) return false;
        Map<Integer, ResourceLocation> formMap = SKIN_CACHE.get(playerUUID);
        if (formMap == null) return false;
        return formMap.containsKey(form);
    }
}
