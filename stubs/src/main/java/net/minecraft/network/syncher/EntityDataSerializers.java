// Stand-in for the host (Minecraft/NeoForge): the synced value types the mod defines.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<Boolean>() {};
}
