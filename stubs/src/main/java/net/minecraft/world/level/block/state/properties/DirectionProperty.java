// Stand-in for the host (Minecraft/NeoForge): a block state property holding a Direction.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name) {
        super(name);
    }

    public static DirectionProperty create(String name) {
        return new DirectionProperty(name);
    }
}
