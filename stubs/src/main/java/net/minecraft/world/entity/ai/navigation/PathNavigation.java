// Stand-in for the host (Minecraft/NeoForge): plain navigation: steps straight toward the wanted point or entity each tick (flying mobs in 3D, others jump one-block steps).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable private Vec3 wanted;
    @Nullable private Entity wantedEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always returns true and only records the goal, unlike Minecraft's navigation, which returns
     * false when no path can be found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.wanted = new Vec3(x, y, z);
        this.wantedEntity = null;
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.wantedEntity = entity;
        this.wanted = null;
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        wanted = null;
        wantedEntity = null;
    }

    public boolean isDone() {
        return wanted == null && wantedEntity == null;
    }

    /**
     * Steps straight at the goal with no pathfinding, unlike Minecraft's navigation, which follows
     * a computed path around obstacles.
     */
    public void tick() {
        Vec3 target = wantedEntity != null ? wantedEntity.position() : wanted;
        if (target == null) return;
        if (wantedEntity != null && wantedEntity.isRemoved()) {
            stop();
            return;
        }
        boolean flying = mob.isNoGravity();
        double dx = target.x - mob.getX();
        double dy = flying ? target.y - mob.getY() : 0.0;
        double dz = target.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 0.5;
        if (dist < Math.max(0.5, mob.getBbWidth() / 2.0)) {
            if (wantedEntity == null) stop();
            return;
        }
        double f = Math.min(step, dist) / dist;
        Vec3 motion = mob.getDeltaMovement();
        if (!flying && motion.horizontalDistanceSqr() > 4 * step * step) return; // knocked away: its momentum goes first
        double my = flying ? dy * f : motion.y;
        if (!flying && mob.horizontalCollision && mob.onGround()) my = 0.42;
        mob.setDeltaMovement(dx * f, my, dz * f);
        mob.setYRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
    }
}
