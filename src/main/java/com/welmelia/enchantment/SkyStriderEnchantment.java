/*
 * Defines a common boots enchantment with two levels. Its two level-based values rise by 10 per
 * level and sit 15 apart. Compatibility is left entirely to the base class.
 */
package com.welmelia.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * 登天足附魔 - Sky Strider
 * 护甲附魔（FEET）
 */
public class SkyStriderEnchantment extends Enchantment {

    public SkyStriderEnchantment() {
        super(Rarity.COMMON, // 稀有度：普通
              EnchantmentCategory.ARMOR_FEET, // 类别：鞋子
              new EquipmentSlot[] { EquipmentSlot.FEET } // 装备位置：鞋子
        );
    }

    @Override
    public int m_6183_(int level) {
        // Each level adds 10 to a base of 1, so level 1 gives 1 and level 2 gives 11.
        return 1 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // Paired with m_6183_ this gives 16 at level 1 and 26 at level 2.
        return this.m_6183_(level) + 15;
    }

    @Override
    public int m_6586_() {
        return 2; // 最大等级2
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
        // No exclusions are added here, unlike the ProtectionEnchantment check in the chest
        // enchantment.
        return super.m_5975_(other);
    }
}
