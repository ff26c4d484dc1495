package com.welmelia.event;

import com.welmelia.entity.DeathElementalEntity;
import com.welmelia.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Handles detection of a T-pose statue topped with a Wither Skeleton skull to summon Death Elemental.
 * Pattern:
 *        Skull
 *   Bone Bone Bone  <- Arms extended (T-pose)
 *        Bone
 */
public class StatueSummonHandler {

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // The check runs only for the skull placement, so building the bones after the skull never
        // triggers a summon.
        if (!event.getPlacedBlock().is(Blocks.WITHER_SKELETON_SKULL)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos skullPos = event.getPos();

        // Check both orientations of the arms
        // Try both EAST-WEST and NORTH-SOUTH orientations
        boolean pattern1 = checkPattern(level, skullPos, Direction.EAST); // X-axis
        boolean pattern2 = checkPattern(level, skullPos, Direction.SOUTH); // Z-axis

        if (pattern1 || pattern2) {
            // Pattern is valid, spawn Death Elemental
            Direction orientation = pattern1 ? Direction.EAST : Direction.SOUTH;
            spawnDeathElemental(level, skullPos, orientation);
        }
    }

    /**
     * Checks if the bone blocks below the placed skull form a T-pose pattern
     * along the specified axis.
     *
     * Pattern structure:
     * - A bone block directly below the placed skull (center)
     * - Bone blocks on both sides of the center along the axis (arms)
     * - A bone block below the center bone (body)
     *
     * @param level The server level
     * @param centerPos Position of the placed skull
     * @param axis Direction along which to check (EAST or SOUTH)
     * @return true if pattern matches
     */
    private static boolean checkPattern(ServerLevel level, BlockPos centerPos, Direction axis) {
        // Only four bone positions are checked; neighboring blocks and the skull's facing do not
        // affect the match.
        BlockPos bottomCenter = centerPos.below(); // Center bone below the skull

        // Arms are one block from the center bone on either side along the axis
        BlockPos leftArm = bottomCenter.relative(axis);               // At +X or +Z from center
        // Direction names are relative to the axis: for EAST the arm at +X is called left.
        BlockPos rightArm = bottomCenter.relative(axis.getOpposite()); // At -X or -Z from center
        BlockPos bottomBone = bottomCenter.below(); // Bone below the center bone

        return level.getBlockState(bottomCenter).is(Blocks.BONE_BLOCK) &&
               level.getBlockState(leftArm).is(Blocks.BONE_BLOCK) &&
               level.getBlockState(rightArm).is(Blocks.BONE_BLOCK) &&
               level.getBlockState(bottomBone).is(Blocks.BONE_BLOCK);
    }

    /**
     * Removes the statue pattern blocks and spawns a Death Elemental.
     * Entity spawns one block below the placed skull (where the center bone was).
     *
     * @param level The server level
     * @param centerPos Position of the placed skull
     * @param axis Direction axis (EAST or SOUTH)
     */
    private static void spawnDeathElemental(ServerLevel level, BlockPos centerPos, Direction axis) {
        BlockPos bottomCenter = centerPos.below(); // Center bone below the skull

        // Get positions to remove (all blocks in the pattern)
        BlockPos leftArm = bottomCenter.relative(axis);               // At +X or +Z from center
        BlockPos rightArm = bottomCenter.relative(axis.getOpposite()); // At -X or -Z from center
        BlockPos bottomBone = bottomCenter.below(); // Bone below the center bone

        // Remove all blocks
        level.removeBlock(centerPos, false); // Placed skull
        level.removeBlock(bottomCenter, false); // Center bone
        level.removeBlock(leftArm, false); // Arm bone
        level.removeBlock(rightArm, false); // Arm bone
        level.removeBlock(bottomBone, false); // Bottom bone

        // Spawn entity at bottom bone position + 1 block high
        double spawnX = bottomBone.getX() + 0.5;
        // Spawns standing on the position where the bottom bone was, which is the center bone's
        // old block.
        double spawnY = bottomBone.getY() + 1.0;
        double spawnZ = bottomBone.getZ() + 0.5;

        // The unchecked cast relies on the registered DEATH_ELEMENTAL type producing
        // DeathElementalEntity.
        DeathElementalEntity deathElemental = new DeathElementalEntity((EntityType<DeathElementalEntity>) ModEntities.DEATH_ELEMENTAL.get(), level);

        deathElemental.setPos(spawnX, spawnY, spawnZ);

        // Finalize spawn with local difficulty
        deathElemental.finalizeSpawn(level, level.getCurrentDifficultyAt(bottomBone), null, null);

        // Spawn the entity (no owner is set)
        level.addFreshEntity(deathElemental);

        // Play Wither Spawn sound
        level.playSound(null, spawnX, spawnY, spawnZ, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0f, 1.0f);
    }
}
