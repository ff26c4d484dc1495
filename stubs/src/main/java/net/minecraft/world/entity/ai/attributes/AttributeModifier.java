// Stand-in for the host (Minecraft/NeoForge): an attribute modifier (id, amount, operation) with its NBT form.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        return new AttributeModifier(ResourceLocation.parse(tag.getString("id")), tag.getDouble("amount"),
                Operation.byName(tag.getString("operation")));
    }

    public enum Operation {
        ADD_VALUE("add_value"),
        ADD_MULTIPLIED_BASE("add_multiplied_base"),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }

        static Operation byName(String name) {
            for (Operation op : values()) {
                if (op.name.equals(name)) return op;
            }
            // Unknown names become ADD_VALUE here; Minecraft drops such a modifier.
            return ADD_VALUE;
        }
    }
}
