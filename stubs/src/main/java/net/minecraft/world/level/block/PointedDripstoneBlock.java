// Stand-in for the host (Minecraft/NeoForge): pointed dripstone with tip direction and thickness.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class PointedDripstoneBlock extends Block {
    /**
     * Unlike the game's property, which allows only UP and DOWN, this one accepts any Direction.
     */
    public static final DirectionProperty TIP_DIRECTION = DirectionProperty.create("vertical_direction");
    public static final EnumProperty<DripstoneThickness> THICKNESS = EnumProperty.create("thickness", DripstoneThickness.class);

    public PointedDripstoneBlock(String id) {
        super(id, 1.5F, 3.0F, true);
        registerDefaultState(defaultBlockState().setValue(TIP_DIRECTION, Direction.UP).setValue(THICKNESS, DripstoneThickness.TIP));
    }
}
