// Stand-in for the host (Minecraft/NeoForge): why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, COMMAND, MOB_SUMMONED, TRIGGERED
}
