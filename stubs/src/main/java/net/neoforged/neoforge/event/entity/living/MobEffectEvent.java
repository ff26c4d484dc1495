// Stand-in for the host (Minecraft/NeoForge): effect events; Applicable is fired in LivingEntity.addEffect and may refuse the effect.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    @Nullable protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, @Nullable MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    @Nullable
    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    public static class Applicable extends MobEffectEvent {
        @Nullable private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance, @Nullable Entity source) {
            super(living, effectInstance);
            this.source = source;
        }

        @Override
        public MobEffectInstance getEffectInstance() {
            return super.getEffectInstance();
        }

        public void setResult(Result result) {
            this.result = result;
        }

        /** APPLY and DO_NOT_APPLY decide; DEFAULT applies (the stand-in's entities can take every effect). */
        public boolean getApplicationResult() {
            return result != Result.DO_NOT_APPLY;
        }

        public enum Result {
            APPLY, DEFAULT, DO_NOT_APPLY
        }
    }
}
