// Stand-in for the host (Minecraft/NeoForge): fired when an explosion has found the blocks and entities it hits; listeners may shrink the lists.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;

        /**
         * The explosion and entity list are dropped; NeoForge exposes both to listeners.
         */
        public Detonate(Level level, Explosion explosion, List<Entity> entityList, List<BlockPos> blocks) {
            super(level, explosion);
            this.blocks = blocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return blocks;
        }
    }
}
