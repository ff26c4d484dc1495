// Stand-in for the host (Minecraft/NeoForge): one hit's damage type, direct and causing entity, and position.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> key, DamageType type, @Nullable Entity directEntity,
            @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.key = key;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> key, DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(key, type, directEntity, causingEntity, null);
    }

    public boolean isDirect() { return causingEntity == directEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    @Nullable public Entity getEntity() { return causingEntity; }
    public String getMsgId() { return type.msgId(); }
    public DamageType type() { return type; }
    public ResourceKey<DamageType> typeKey() { return key; }
    public boolean is(ResourceKey<DamageType> other) { return key.equals(other); }
    public float getFoodExhaustion() { return type.exhaustion(); }

    @Nullable
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }

    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String base = "death.attack." + type.msgId();
        Entity by = causingEntity != null ? causingEntity : directEntity;
        if (by != null) return Component.translatable(base + ".player", killed.getDisplayName(), by.getDisplayName());
        return Component.translatable(base, killed.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
