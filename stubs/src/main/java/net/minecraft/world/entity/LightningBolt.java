// Stand-in for the host (Minecraft/NeoForge): lightning bolt: on its first tick hurts living entities within 3 blocks (5 damage) and sets them on fire, then goes away.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    public void tick() {
        baseTick();
        if (!struck && !level().isClientSide) {
            struck = true;
            // Minecraft calls thunderHit, charging creepers; this only ignites and hurts living
            // entities.
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                if (e instanceof LivingEntity) {
                    e.igniteForSeconds(8.0F);
                    e.hurt(damageSources().lightningBolt(), 5.0F);
                }
            }
        }
        if (--life < 0) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
