// Stand-in for the host (Minecraft/NeoForge): base of entity events, and the Size event fired when an entity's dimensions are refreshed.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.bus.api.Event;

public abstract class EntityEvent extends Event {
    private final Entity entity;

    protected EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public static class Size extends EntityEvent {
        private final Pose pose;
        private EntityDimensions newSize;

        /**
         * Keeps no old size; NeoForge's Size also returns its starting size from getOldSize.
         */
        public Size(Entity entity, Pose pose, EntityDimensions size) {
            super(entity);
            this.pose = pose;
            this.newSize = size;
        }

        public Pose getPose() {
            return pose;
        }

        public EntityDimensions getNewSize() {
            return newSize;
        }

        public void setNewSize(EntityDimensions size) {
            this.newSize = size;
        }
    }
}
