/*
 * Defines a rare helmet enchantment with a single level. Its two level-based values are constant,
 * and its compatibility check adds no rule beyond the base class.
 */
package com.welmelia.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * 隐形之名附魔 - Invisible Name
 * 护甲附魔（HEAD类别）
 */
public class InvisibleNameEnchantment extends Enchantment {

    public InvisibleNameEnchantment() {
        super(Rarity.RARE, // 稀有度：稀有
              EnchantmentCategory.ARMOR_HEAD, // 类别：头盔
              new EquipmentSlot[] { EquipmentSlot.HEAD } // 装备位置：头盔
        );
    }

    @Override
    public int m_6183_(int level) {
        // The level argument is unused, so every level yields 10.
        return 10;
    }

    @Override
    public int m_6175_(int level) {
        // Always 30, since it adds 20 to the constant returned by m_6183_.
        return this.m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 1; // 最大等级1
    }

    @Override
    public boolean m_6591_() {
        return false; // 不宝藏附魔
    }

    @Override
    public boolean m_6594_() {
        return true; // 可交易
    }
    
    @Override
    public boolean m_6592_() {
        return true; // 可在附魔台获得
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Adds no exclusions of its own, so the result comes entirely from the base class.
        return super.m_5975_(other);
    }
}
