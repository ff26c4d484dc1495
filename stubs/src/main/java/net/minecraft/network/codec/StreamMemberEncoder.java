// Stand-in for the host (Minecraft/NeoForge): encoder written as a member method of the value (value.write(buf)).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
