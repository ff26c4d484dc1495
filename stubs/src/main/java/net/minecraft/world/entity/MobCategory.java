// Stand-in for the host (Minecraft/NeoForge): spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster"),
    CREATURE("creature"),
    MISC("misc");

    private final String name;

    MobCategory(String name) {
        this.name = name;
    }
}
