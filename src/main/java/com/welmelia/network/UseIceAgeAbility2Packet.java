/*
 * Runs the Ice Age class's Ice Shield cast on the server thread through enqueueWork, after checks
 * in a fixed order: server player, stun window, class, unlock rule, then cooldown. A failed check
 * ends the cast with no effect, and only the unlock check tells the player why. A successful cast
 * applies two timed effects and a transient knockback modifier, and records an end tick in
 * ICE_SHIELD_END_TIMES. It then stores the next usable tick and pushes all five cooldowns back to
 * the client. ICE_SHIELD_END_TIMES is static, so one map keyed by player UUID is shared by every
 * player on the server.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ice Age Ability 2: Ice Shield. Absorption VIII, Resistance II and knockback immunity for 35 s.
 */
public record UseIceAgeAbility2Packet() implements CustomPacketPayload {

    public static final Type<UseIceAgeAbility2Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_ice_age_ability2"));

    public static final StreamCodec<FriendlyByteBuf, UseIceAgeAbility2Packet> STREAM_CODEC =
            StreamCodec.unit(new UseIceAgeAbility2Packet());

    /**
     * Knockback immunity: a +1 KNOCKBACK_RESISTANCE modifier under this fixed id. ClassAbilityHandler
     * removes it once the player's end tick in ICE_SHIELD_END_TIMES is reached.
     */
    public static final ResourceLocation ICE_SHIELD_KNOCKBACK_ID = WelmeliaMod.id("ice_shield_knockback");

    /** Shield end tick per player. */
    public static final Map<UUID, Long> ICE_SHIELD_END_TIMES = new HashMap<>();

    /**
     * At 20 ticks per second, 700 ticks is 35 s; both effects and the recorded end tick use this
     * one value, so they run out together.
     */
    private static final int DURATION_TICKS = 700; // 35 seconds
    /**
     * This is the base value; the ABILITY_COOLDOWN_PERCENT game rule scales it when the cooldown
     * is set below.
     */
    private static final long BASE_COOLDOWN_TICKS = 800L; // 40 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseIceAgeAbility2Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Requests whose context player is not a server player are dropped before any player
            // data is read.
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Check if player is stunned
            if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) return;

            if (cap.getPlayerClass() != PlayerClass.ICE_AGE) return;

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                return;
            }

            // Still on cooldown: dropped silently
            long currentTime = player.level().getGameTime();
            // The stored cooldown is an absolute game tick, not a remaining count. For example, a
            // stored 1800 blocks casts until tick 1800.
            if (currentTime < cap.getAbility2Cooldown()) return;

            // Effect amplifiers are zero-based, so 7 gives level VIII and 1 on the next line gives
            // level II.
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, DURATION_TICKS, 7)); // Absorption VIII
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, DURATION_TICKS, 1)); // Resistance II

            var knockbackAttribute = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            if (knockbackAttribute != null) {
                // Re-casting while an earlier shield's modifier is still present would otherwise
                // add a second modifier with the same id, which the attribute rejects.
                knockbackAttribute.removeModifier(ICE_SHIELD_KNOCKBACK_ID);
                // Knockback resistance is capped at 1.0, so adding 1.0 gives full immunity
                // whatever the base value is.
                knockbackAttribute.addTransientModifier(new AttributeModifier(
                        ICE_SHIELD_KNOCKBACK_ID, 1.0, AttributeModifier.Operation.ADD_VALUE));
            }
            // A re-cast overwrites the previous entry. For example, a cast at tick 5000 stores
            // 5700.
            ICE_SHIELD_END_TIMES.put(player.getUUID(), currentTime + DURATION_TICKS);

            ServerLevel level = player.serverLevel();
            // Forty snowflakes are spawned around chest height, spread 0.6 blocks horizontally and
            // 0.8 vertically.
            level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.6, 0.8, 0.6, 0.05);
            // A null player sends the sound to every nearby listener, the caster included.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0F, 1.5F);

            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // The cooldown counts from the cast tick, so it runs alongside the 35 s shield rather
            // than after it.
            cap.setAbility2Cooldown(currentTime + ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent));

            // All five cooldowns are sent, not just this one, so the client's whole cooldown
            // display matches the server.
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                    cap.getAbilityCooldown(),
                    cap.getAbility2Cooldown(),
                    cap.getAbility3Cooldown(),
                    cap.getAbility4Cooldown(),
                    cap.getDashCooldown()
            ), player);
        });
    }
}
