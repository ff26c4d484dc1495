// Stand-in for the host (Minecraft/NeoForge): the synced value types the mod defines.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<Boolean>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<Integer>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<Float>() {};
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<Byte>() {};
}
