// Stand-in for the host (Minecraft/NeoForge): the entity part of a ray cast (nearest entity box the segment crosses), shared by projectiles and the crosshair pick.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The entity in the area (other than except) whose box, grown by inflate, the segment from-to enters first; null if none. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, @Nullable Entity except, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, double inflate) {
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level.getEntities(except, area, filter)) {
            AABB box = e.getBoundingBox().inflate(inflate);
            Vec3 at = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (at != null && from.distanceToSqr(at) < best) {
                best = from.distanceToSqr(at);
                nearest = new EntityHitResult(e, at);
            }
        }
        return nearest;
    }
}
