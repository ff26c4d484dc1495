// Stand-in for the host (Minecraft/NeoForge): keeps a mob afloat in water (the flat world has no water, so it never runs).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return mob.isInWater() || mob.isInLava();
    }

    @Override
    public void tick() {
        // Pushes the mob straight up; Minecraft's goal makes it jump.
        mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.04, 0));
    }
}
