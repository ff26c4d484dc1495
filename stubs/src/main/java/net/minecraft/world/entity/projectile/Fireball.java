// Stand-in for the host (Minecraft/NeoForge): base of the fireballs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Adds nothing; Minecraft's fireball also syncs a display item.
 */
public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    public Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    public Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 movement, Level level) {
        super(type, owner, movement, level);
    }
}
