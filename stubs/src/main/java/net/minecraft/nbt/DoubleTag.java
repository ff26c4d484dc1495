// Stand-in for the host (Minecraft/NeoForge): NBT double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Equality comes from Double.equals here, so NaN equals NaN and 0.0 differs from -0.0; Minecraft
 * compares with ==.
 */
public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public Tag copy() { return this; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
