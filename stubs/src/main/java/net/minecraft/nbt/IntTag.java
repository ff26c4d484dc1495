// Stand-in for the host (Minecraft/NeoForge): NBT int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Always allocates in this stub; Minecraft reuses cached tags for values from -128 to 1024.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public Tag copy() { return this; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}
