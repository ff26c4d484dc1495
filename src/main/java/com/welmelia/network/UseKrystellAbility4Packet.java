/*
 * Handles a client request to use the Krystell class's fourth ability ("Frenzy") on the server.
 * After the same class, unlock and cooldown checks as the other ability packets, `handle` calls
 * `activateFrenzy`, sets a 1000-tick base cooldown and syncs all cooldowns to the client.
 * Activation stores an end tick in the static `ACTIVE_FRENZY` map and adds transient modifiers
 * that double attack, ground and swim speed, found again later by fixed IDs. Nothing in
 * `activateFrenzy` removes those modifiers. They are taken off only when `updateFrenzy` is called
 * with a time at or past the stored end, which also clears the map entry. `isFrenzyActive` reads
 * the map without changing it.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * `ACTIVE_FRENZY` maps a player UUID to the tick at which Frenzy ends. `KNOCKED_ENTITIES` maps an
 * entity UUID to a `KnockedEntityData`. Both are static, shared across all players, and not saved.
 */
public record UseKrystellAbility4Packet() implements CustomPacketPayload {

    // Frenzy effect tracker
    public static final Map<java.util.UUID, Long> ACTIVE_FRENZY = new HashMap<>();

    // Knocked entities tracker
    public static final Map<java.util.UUID, KnockedEntityData> KNOCKED_ENTITIES = new HashMap<>();

    /**
     * An immutable record of which player knocked an entity, where the entity was at that moment,
     * and when it happened.
     */
    public static class KnockedEntityData {
        public final java.util.UUID playerUUID; // Player who knocked the entity
        public final net.minecraft.world.phys.Vec3 initialPosition; // Position when knocked
        public final long knockTime;

        public KnockedEntityData(java.util.UUID playerUUID, net.minecraft.world.phys.Vec3 initialPosition, long knockTime) {
            this.playerUUID = playerUUID;
            this.initialPosition = initialPosition;
            this.knockTime = knockTime;
        }
    }

    /**
     * Fixed IDs let a later call find, replace or remove exactly the modifiers Frenzy added,
     * without touching modifiers from other sources on the same attributes.
     */
    private static final net.minecraft.resources.ResourceLocation FRENZY_ATTACK_SPEED_ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("welmelia", "frenzy_attack_speed");
    private static final net.minecraft.resources.ResourceLocation FRENZY_MOVEMENT_SPEED_ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("welmelia", "frenzy_movement_speed");
    private static final net.minecraft.resources.ResourceLocation FRENZY_SWIM_SPEED_ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("welmelia", "frenzy_swim_speed");

    public static final Type<UseKrystellAbility4Packet> TYPE = new Type<>(WelmeliaMod.id("use_krystell_ability4"));
    /**
     * Encodes nothing and always decodes to the same empty instance, since the request carries no
     * arguments.
     */
    public static final StreamCodec<FriendlyByteBuf, UseKrystellAbility4Packet> STREAM_CODEC = StreamCodec.unit(new UseKrystellAbility4Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseKrystellAbility4Packet packet, IPayloadContext context) {
        // The work runs on the server's main thread, where player data, attributes and the static
        // map are safe to change together.
        context.enqueueWork(() -> {
            Player sourcePlayer = context.player();
            if (!(sourcePlayer instanceof ServerPlayer player)) {
                return;
            }

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            if (cap.getPlayerClass() != PlayerClass.KRYSTELL) {
                return;
            }

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // A locked ability only gets a chat message, and no cooldown is set.
            if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                return;
            }

            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility4Cooldown();

            // While still cooling down, the request is ignored with no feedback.
            if (currentTime >= cooldownEnd) {
                activateFrenzy(player);

                // Apply cooldown based on gamerule
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // The 1000-tick base goes through the cooldown-percent rule. If it comes back
                // unchanged at tick 5000, the next use is allowed from tick 6000.
                long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(1000L, cooldownPercent);
                cap.setAbility4Cooldown(currentTime + adjustedCooldown);

                // Send sync packet
                com.welmelia.network.ModNetworking.sendToPlayer(
                    new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                    ),
                    player
                );
            }
        });
    }

    /**
     * Writing the end tick first means a repeat activation pushes back the expiry that
     * `updateFrenzy` checks. For example, at tick 2000 the end becomes 2600.
     */
    private static void activateFrenzy(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();
        long duration = 600L; // 30 seconds

        // Mark Frenzy as active
        ACTIVE_FRENZY.put(player.getUUID(), currentTime + duration);

        // Double attack, ground and swim speed with ADD_MULTIPLIED_TOTAL modifiers

        // Attack speed
        var attackSpeedAttribute = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
        // An entity may lack an attribute, so each of the three is only changed when present.
        if (attackSpeedAttribute != null) {
            // Remove existing modifier if present
            if (attackSpeedAttribute.getModifier(FRENZY_ATTACK_SPEED_ID) != null) {
                // An existing Frenzy modifier is removed before the add, so activating again
                // replaces it instead of stacking a second one or clashing on the same ID.
                attackSpeedAttribute.removeModifier(FRENZY_ATTACK_SPEED_ID);
            }
            // Add new modifier
            attackSpeedAttribute.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                FRENZY_ATTACK_SPEED_ID,
                1.0, // +100%
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        // Ground movement speed
        var movementSpeedAttribute = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (movementSpeedAttribute != null) {
            // Remove existing modifier if present
            if (movementSpeedAttribute.getModifier(FRENZY_MOVEMENT_SPEED_ID) != null) {
                movementSpeedAttribute.removeModifier(FRENZY_MOVEMENT_SPEED_ID);
            }
            // Add new modifier
            movementSpeedAttribute.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                FRENZY_MOVEMENT_SPEED_ID,
                1.0, // +100% (ADD_MULTIPLIED_TOTAL: multiplies total by 2)
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        // Swim speed (NeoForge attribute)
        var swimSpeedAttribute = player.getAttribute(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
        if (swimSpeedAttribute != null) {
            // Remove existing modifier if present
            if (swimSpeedAttribute.getModifier(FRENZY_SWIM_SPEED_ID) != null) {
                swimSpeedAttribute.removeModifier(FRENZY_SWIM_SPEED_ID);
            }
            // Add new modifier
            swimSpeedAttribute.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                FRENZY_SWIM_SPEED_ID,
                1.0, // +100%
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }

        // Play activation sound - Evoker prepare summon (energetic activation sound)
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0F, 1.5F);

        // Particles - energetic burst
        for (int i = 0; i < 80; i++) {
            // Places 80 evenly spaced sweep particles, 4.5 degrees apart, in a ring of radius 2.5
            // at chest height.
            double angle = (i / 80.0) * 2.0 * Math.PI;
            double radius = 2.5;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + 1.0;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0, 0, 0, 0);
        }

        // Additional energy particles
        for (int i = 0; i < 30; i++) {
            double angle = (i / 30.0) * 2.0 * Math.PI;
            double radius = 1.0;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            // Places 30 particles in a smaller ring of radius 1 at two blocks above the feet, with
            // no spread or speed.
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, x, player.getY() + 2.0, z, 1, 0, 0, 0, 0);
        }

        // Explosion particles around player
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 10, 1.0, 1.0, 1.0, 0.0);

    }

    /**
     * Removes the Frenzy modifiers and plays a sound once Frenzy has expired
     */
    public static void updateFrenzy(ServerPlayer player, long currentTime) {
        // A player who never activated Frenzy, or whose entry was already cleared, is skipped
        // without any work.
        Long endTime = ACTIVE_FRENZY.get(player.getUUID());
        if (endTime == null) {
            return;
        }

        // Expiry uses the same `>=` rule as the cooldowns. With an end of 2600, a call at 2599
        // changes nothing, and a call at 2600 removes all three modifiers.
        if (currentTime >= endTime) {
            // Remove speed modifiers (attack, movement, swim speed)
            var attackSpeedAttribute = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
            if (attackSpeedAttribute != null && attackSpeedAttribute.getModifier(FRENZY_ATTACK_SPEED_ID) != null) {
                attackSpeedAttribute.removeModifier(FRENZY_ATTACK_SPEED_ID);
            }

            var movementSpeedAttribute = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
            if (movementSpeedAttribute != null && movementSpeedAttribute.getModifier(FRENZY_MOVEMENT_SPEED_ID) != null) {
                movementSpeedAttribute.removeModifier(FRENZY_MOVEMENT_SPEED_ID);
            }

            var swimSpeedAttribute = player.getAttribute(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
            if (swimSpeedAttribute != null && swimSpeedAttribute.getModifier(FRENZY_SWIM_SPEED_ID) != null) {
                swimSpeedAttribute.removeModifier(FRENZY_SWIM_SPEED_ID);
            }

            // Removing the entry makes the expiry sound play only once, because later calls return
            // at the null check.
            ACTIVE_FRENZY.remove(player.getUUID());

            // Play expiry sound
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.5F, 0.8F);
        }
    }

    /**
     * Check if Frenzy is currently active
     */
    public static boolean isFrenzyActive(java.util.UUID playerUUID, long currentTime) {
        // Unlike the Shred check, this never deletes the entry. An expired entry stays in place
        // until `updateFrenzy` handles it, so that method can still find it and strip the
        // modifiers.
        Long endTime = ACTIVE_FRENZY.get(playerUUID);
        if (endTime == null) {
            return false;
        }
        // True strictly before the end tick. At the end tick itself Frenzy counts as over, which
        // matches the moment `updateFrenzy` starts removing the modifiers.
        return currentTime < endTime;
    }
}
