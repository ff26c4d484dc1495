// Stand-in for the host (Minecraft/NeoForge): an attribute with its default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * Minecraft records the sync flag; this stub ignores it.
     */
    public Attribute setSyncable(boolean syncable) {
        return this;
    }

    public double sanitizeValue(double value) {
        return value;
    }
}
