// Stand-in for the host (Minecraft/NeoForge): an active effect: effect, remaining duration (counts down each tick), amplifier, flags, NBT.
package net.minecraft.world.effect;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this.effect = other.effect;
        this.duration = other.duration;
        this.amplifier = other.amplifier;
        this.ambient = other.ambient;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }

    /** Merges a newly added instance of the same effect: a higher amplifier replaces, the same one extends. Returns true if changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // No hidden instance is kept: Minecraft saves a weaker instance that outlasts the new one
        // and restores it later, while here it is simply lost.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        // All three flags are copied when any of them differs, so ambient can be switched on;
        // Minecraft only lets a newcomer clear ambient unless amplifier or duration changed.
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** One game tick: applies the effect's tick work and counts down. Returns false once the effect has run out. */
    public boolean tick(LivingEntity entity, Runnable onExpiration) {
        // onExpiration is never run here, as no hidden instance ever takes over.
        if (duration == 0) return false;
        int remaining = isInfiniteDuration() ? entity.tickCount : duration;
        if (effect.value().shouldApplyEffectTickThisTick(remaining, amplifier)
                && !effect.value().applyEffectTick(entity, amplifier)) {
            duration = 0;
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }

    public void onEffectStarted(LivingEntity entity) {
        effect.value().onEffectStarted(entity, amplifier);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.getRegisteredName());
        tag.putByte("amplifier", (byte) amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) return null;
        Optional<? extends Holder<MobEffect>> holder = BuiltInRegistries.MOB_EFFECT.getHolder(id);
        return holder.map(h -> new MobEffectInstance(h, tag.getInt("duration"), tag.getByte("amplifier") & 255,
                tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon"))).orElse(null);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Orders by duration alone, whereas Minecraft also weighs ambient, infinite duration and
        // effect color.
        return Integer.compare(duration, other.duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MobEffectInstance other)) return false;
        return duration == other.duration && amplifier == other.amplifier && ambient == other.ambient
                && visible == other.visible && showIcon == other.showIcon && effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * effect.hashCode() + duration) + amplifier;
    }

    @Override
    public String toString() {
        return getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration;
    }
}
