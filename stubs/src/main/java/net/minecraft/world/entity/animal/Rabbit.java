// Stand-in for the host (Minecraft/NeoForge): rabbit with its fur variant (the mod renders one as a player model).
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Rabbit extends PathfinderMob {
    /**
     * Kept in a plain field, unlike Minecraft's rabbit, which keeps its variant in synced entity
     * data so that clients see it.
     */
    private Variant variant = Variant.BROWN;

    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 3.0).add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("RabbitType", variant.id());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        variant = Variant.byId(tag.getInt("RabbitType"));
    }

    public enum Variant {
        BROWN(0, "brown"), WHITE(1, "white"), BLACK(2, "black"), WHITE_SPLOTCHED(3, "white_splotched"),
        GOLD(4, "gold"), SALT(5, "salt"), EVIL(99, "evil");

        private final int id;
        private final String name;

        Variant(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int id() {
            return id;
        }

        public static Variant byId(int id) {
            for (Variant v : values()) if (v.id == id) return v;
            return BROWN;
        }
    }
}
