/*
 * Hides the name tag of any player whose helmet carries the Invisible Name enchantment, by
 * replacing the tag's content with an empty component just before the client renders it.
 */
package com.welmelia.client;

import com.welmelia.enchantment.ModEnchantmentKeys;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
public class InvisibleNameHandler {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Check if player has Invisible Name enchantment on helmet
            ItemStack helmet = player.getInventory().getArmor(3);
            // holderOrThrow throws if the enchantment key is missing from the level's registries.
            // An empty helmet slot gives level 0.
            int enchantLevel = helmet.getEnchantmentLevel(
                player.level().registryAccess().holderOrThrow(ModEnchantmentKeys.INVISIBLE_NAME)
            );

            if (enchantLevel > 0) {
                // Cancel rendering the name tag by setting it to empty
                event.setContent(Component.empty());
            }
        }
    }
}
