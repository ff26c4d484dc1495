package com.welmelia.event;

import com.welmelia.enchantment.ModEnchantmentKeys;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Handle custom enchantment effects
 */
public class EnchantmentEffectHandler {

    // Body Strength enchantment - increases attack damage
    @SubscribeEvent
    public void onBodyStrengthDamage(LivingIncomingDamageEvent event) {
        // Only damage whose source entity is a player gets the bonus; environmental and mob damage
        // pass through unchanged.
        if (event.getSource().getEntity() instanceof Player attacker) {
            // Check chestplate for Body Strength enchantment
            ItemStack chestplate = attacker.getInventory().getArmor(2); // Chest slot
            int enchantLevel = chestplate.getEnchantmentLevel(
                attacker.level().registryAccess().holderOrThrow(ModEnchantmentKeys.BODY_STRENGTH)
            );

            if (enchantLevel > 0) {
                // Add flat damage equal to the enchantment level
                float originalDamage = event.getAmount();
                // Flat bonus: a level 3 enchantment turns 5 damage into 8, regardless of the base
                // amount.
                float newDamage = originalDamage + enchantLevel;
                event.setAmount(newDamage);
            }
        }
    }
}
