/*
 * Runs the Rabbit's Earthquake on the server. handle checks stun, class, unlock and cooldown, and
 * performEarthquake then damages every nearby living entity at once. When block destruction is on,
 * it also stores an Earthquake in ACTIVE_EARTHQUAKES under the caster's UUID. updateEarthquake
 * reads that entry on later ticks, removes each due layer through sinkLayer, and deletes the entry
 * once the fifth layer is gone. The map is the only state the cast and the later ticks share.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Rabbit Ability 3: Earthquake. 6 damage and Nausea to everything within 25 blocks; with block
 * destruction on, the ground under the circle sinks one block per second for 5 seconds.
 */
public record UseRabbitAbility3Packet() implements CustomPacketPayload {

    public static final Type<UseRabbitAbility3Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_rabbit_ability3"));

    public static final StreamCodec<FriendlyByteBuf, UseRabbitAbility3Packet> STREAM_CODEC =
            StreamCodec.unit(new UseRabbitAbility3Packet());

    /**
     * One radius serves the damage area, the disc of removed blocks and the particle spread
     * (RADIUS / 2.0 = 12.5).
     */
    private static final int RADIUS = 25;
    /**
     * Number of layers removed, one per 20 ticks, so the deepest layer lies five below the block
     * the player stood in.
     */
    private static final int SINK_STEPS = 5;
    /**
     * 800 ticks is 40 seconds, before the gamerule and Carrot Rush adjustments.
     */
    private static final long BASE_COOLDOWN_TICKS = 800L; // as AbilityCooldownOverlay shows it

    /** A running ground sink: the level, the block the player stood in, the start tick and steps done. */
    public static class Earthquake {
        /**
         * Kept from the cast, so later layers sink in this level even if the player has since
         * moved elsewhere.
         */
        final ServerLevel level;
        /**
         * The player's block position at the cast; layer n is center.below(n), so the first layer
         * removed is the one under the feet.
         */
        final BlockPos center;
        final long startTime;
        /**
         * Layers already removed; this also decides which layer is due next.
         */
        int stepsDone = 0;

        Earthquake(ServerLevel level, BlockPos center, long startTime) {
            this.level = level;
            this.center = center;
            this.startTime = startTime;
        }
    }

    /** Running ground sinks per player, advanced by updateEarthquake. */
    public static final Map<UUID, Earthquake> ACTIVE_EARTHQUAKES = new HashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseRabbitAbility3Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            long currentTime = player.level().getGameTime();

            // Check if player is stunned
            if (cap.isStunned() && currentTime < cap.getStunEndTime()) return;

            if (cap.getPlayerClass() != PlayerClass.RABBIT) return;

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                return;
            }

            // Still on cooldown: dropped silently
            if (currentTime < cap.getAbility3Cooldown()) return;

            // The effects come first; the cooldown below is set from the same currentTime that
            // starts the quake.
            performEarthquake(player, currentTime);

            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent);
            // Apply Carrot Rush cooldown multiplier
            adjustedCooldown = (long) (adjustedCooldown * ClassAbilityHandler.getCarrotRushCooldownMultiplier(player));
            // The cast to long truncates toward zero: with a multiplier of 0.5, an adjusted 801
            // ticks becomes 400.5 and then 400.
            cap.setAbility3Cooldown(currentTime + adjustedCooldown);

            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                    cap.getAbilityCooldown(),
                    cap.getAbility2Cooldown(),
                    cap.getAbility3Cooldown(),
                    cap.getAbility4Cooldown(),
                    cap.getDashCooldown()
            ), player);
        });
    }

    private static void performEarthquake(ServerPlayer player, long currentTime) {
        ServerLevel level = player.serverLevel();

        // Damage and Nausea land at once on the cast; only the block removal is spread over later
        // ticks.
        for (LivingEntity target : ClassAbilityHandler.nearby(player, RADIUS)) {
            ClassAbilityHandler.registerAbilityDamage(player, target);
            target.hurt(player.damageSources().playerAttack(player), 6.0f);
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 240, 0)); // Nausea for 12 seconds
        }

        // With the gamerule off nothing is stored, so updateEarthquake finds no entry and returns
        // at once.
        if (level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION)) {
            // put replaces any running entry for this player, so a new cast stops the old sink at
            // the layer it reached and starts again from the new spot.
            ACTIVE_EARTHQUAKES.put(player.getUUID(), new Earthquake(level, player.blockPosition(), currentTime));
        }

        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(),
                20, RADIUS / 2.0, 0.5, RADIUS / 2.0, 0.0);
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                80, RADIUS / 2.0, 0.3, RADIUS / 2.0, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0F, 0.5F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.5F, 0.5F);
    }

    /**
     * Advances the player's ground sink: once per second one more layer under the circle is
     * removed (first the layer the player stood on), five layers in all. Called each tick for the
     * player by ClassAbilityHandler.
     */
    public static void updateEarthquake(ServerPlayer player, long currentTime) {
        Earthquake quake = ACTIVE_EARTHQUAKES.get(player.getUUID());
        if (quake == null) return;

        // Step n is due at startTime + 20n, and the loop catches up on late calls. With startTime
        // 1000, a call at 1065 that follows one at 1015 removes layers 1, 2 and 3 (due at 1020,
        // 1040 and 1060) in one go.
        while (quake.stepsDone < SINK_STEPS && currentTime >= quake.startTime + 20L * (quake.stepsDone + 1)) {
            quake.stepsDone++;
            sinkLayer(quake.level, quake.center.below(quake.stepsDone));
        }
        // The entry is removed in the same call that takes layer 5, at tick startTime + 100 at the
        // earliest.
        if (quake.stepsDone >= SINK_STEPS) {
            ACTIVE_EARTHQUAKES.remove(player.getUUID());
        }
    }

    private static void sinkLayer(ServerLevel level, BlockPos layerCenter) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                // Keeps a disc: offset (15, 20) gives 225 + 400 = 625 and stays, while (18, 18)
                // gives 648 and is skipped.
                if (x * x + z * z > RADIUS * RADIUS) continue;
                BlockPos pos = layerCenter.offset(x, 0, z);
                BlockState state = level.getBlockState(pos);
                // Unbreakable blocks (bedrock, portals) stay
                if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0) {
                    // Flag 3 updates neighbouring blocks and sends the change to clients.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // One sound per layer, at the layer's centre block.
        level.playSound(null, layerCenter.getX(), layerCenter.getY(), layerCenter.getZ(),
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.5F, 0.5F);
    }
}
