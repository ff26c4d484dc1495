// Stand-in for the host (Minecraft/NeoForge): a plain explosion (block sphere, entity damage with falloff, knockback).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stub explosion that picks blocks by a plain distance-and-resistance test in a sphere instead of
 * the game's random rays, hurts entities as if fully exposed, ignores knockback resistance, and
 * turns blocks to air without drops, treating every interaction but KEEP alike.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }

    /** The entity credited with the blast: a projectile's owner, else the source itself. */
    public Entity getIndirectSourceEntity() {
        if (source instanceof net.minecraft.world.entity.projectile.Projectile projectile) return projectile.getOwner();
        return source;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    /** Collects the positions in the sphere: air, and blocks whose blast resistance the power overcomes. */
    public void explode() {
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    double dist = Math.sqrt(Math.pow(pos.getX() + 0.5 - x, 2) + Math.pow(pos.getY() + 0.5 - y, 2) + Math.pow(pos.getZ() + 0.5 - z, 2));
                    if (dist > radius) continue;
                    BlockState state = level.getBlockState(pos);
                    float strength = radius * 1.3F * (float) (1.0 - dist / radius);
                    if (state.isAir() || state.getBlock().getExplosionResistance() + 0.3F < strength * 3.3F
                            && state.getDestroySpeed(level, pos) >= 0) {
                        toBlow.add(pos);
                    }
                }
            }
        }
    }

    /** The entities the blast reaches (inside twice its radius), the source excluded. */
    public List<Entity> collectEntities() {
        double d = radius * 2.0;
        return level.getEntities(source, new AABB(x - d, y - d, z - d, x + d, y + d, z + d),
                e -> !e.isRemoved() && Math.sqrt(e.distanceToSqr(x, y, z)) / d <= 1.0);
    }

    /** Damages and pushes the entities, then removes the blocks unless it keeps them; fire on a third of the air over solid ground if asked. */
    public void finalizeExplosion(List<Entity> entities) {
        double d = radius * 2.0;
        for (Entity e : entities) {
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / d;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            // The game's damage formula, but with exposure fixed at 1, so blocks in between never
            // shield an entity.
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * d + 1.0);
            e.hurt(level.damageSources().explosion(source, getIndirectSourceEntity()), damage);
            Vec3 push = e.position().subtract(x, y, z);
            if (push.lengthSqr() > 1.0E-8) {
                e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
            }
        }
        for (BlockPos pos : toBlow) {
            if (blockInteraction != BlockInteraction.KEEP && !level.getBlockState(pos).isAir()) {
                level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).blocksMotion()) {
                    level.setBlock(pos, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }
}
