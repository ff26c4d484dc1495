// Stand-in for the host (Minecraft/NeoForge): NBT byte array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); out.write(data); }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    /**
     * Prints "[B;" followed by Arrays.toString, so {1, 2} gives "[B;[1, 2]]"; Minecraft's form is
     * "[B;1B,2B]".
     */
    @Override public String toString() { return "[B;" + Arrays.toString(data) + "]"; }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
