// Stand-in for the host (Minecraft/NeoForge): the breeze's wind charge.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BreezeWindCharge extends AbstractWindCharge {
    public BreezeWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) {
        super(type, level);
    }
}
