// Stand-in for the host (Minecraft/NeoForge): the local difficulty passed to finalizeSpawn.
package net.minecraft.world;

public class DifficultyInstance {

    /**
     * Keeps none of its arguments; the real class works out the local difficulty from them.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
    }
}
