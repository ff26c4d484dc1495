/*
 * Defines an uncommon chest-armor enchantment with three levels. Its two level-based values rise
 * by 8 per level and always sit 15 apart. It refuses to combine with any ProtectionEnchantment and
 * otherwise leaves compatibility to the base class.
 */
package com.welmelia.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.ProtectionEnchantment;

/**
 * 躯体加固附魔 - Body Strength Enchantment
 * 护甲附魔（CHEST）
 */
public class BodyStrengthEnchantment extends Enchantment {

    public BodyStrengthEnchantment() {
        super(Rarity.UNCOMMON, // 稀有度：罕见
              EnchantmentCategory.ARMOR_CHEST, // 类别：胸甲
              new EquipmentSlot[] { EquipmentSlot.CHEST } // 装备位置：胸甲
        );
    }

    @Override
    public int m_6183_(int level) {
        // Each level adds 8 to a base of 5, so level 1 gives 5, level 2 gives 13 and level 3 gives
        // 21.
        return 5 + (level - 1) * 8; // 最低附魔等级随等级提升
    }

    @Override
    public int m_6175_(int level) {
        // Built on m_6183_ so the two values stay 15 apart at every level, e.g. 20 for level 1 and
        // 36 for level 3.
        return this.m_6183_(level) + 15;
    }

    @Override
    public int m_6586_() {
        return 3; // 最大等级3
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
        // 与其他保护类附魔互斥
        if (other instanceof ProtectionEnchantment) {
            // The check is done here first, so any ProtectionEnchantment is rejected before the
            // base class is asked.
            return false;
        }
        return super.m_5975_(other);
    }
}
