// Stand-in for the host (Minecraft/NeoForge): one hit's damage type, direct and causing entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> key, DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.key = key;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable public Entity getDirectEntity() { return directEntity; }
    @Nullable public Entity getEntity() { return causingEntity; }
    public ResourceKey<DamageType> typeKey() { return key; }
    /**
     * Checks only the key; the game also has is(TagKey) for damage type tags, which this stub
     * lacks.
     */
    public boolean is(ResourceKey<DamageType> other) { return key.equals(other); }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
