// Stand-in for the host (Minecraft/NeoForge): a mob that flies (no gravity, no fall damage).
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
        // Minecraft's FlyingMob leaves NoGravity unset.
        setNoGravity(true);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }
}
