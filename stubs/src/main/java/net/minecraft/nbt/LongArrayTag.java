// Stand-in for the host (Minecraft/NeoForge): NBT long array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); for (long v : data) out.writeLong(v); }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    /**
     * Prints "[L;" followed by Arrays.toString, so {1, 2} gives "[L;[1, 2]]"; Minecraft's form is
     * "[L;1L,2L]".
     */
    @Override public String toString() { return "[L;" + Arrays.toString(data) + "]"; }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
