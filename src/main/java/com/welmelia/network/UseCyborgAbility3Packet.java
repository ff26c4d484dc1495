/*
 * Handles a client request to cast the CYBORG third ability: a fast wither skull that sets off a
 * power 16 explosion where it hits. On the server thread, handle checks the class, then the unlock
 * rule, then the ability 3 cooldown, and only the lock check replies with a chat message. On
 * success, fireWitherSkulls spawns one skull at once. The new cooldown end is then stored in the
 * class attachment and all five cooldowns are sent to the client.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * CYBORG Ability 3
 * - Shoots a dangerous wither skull that explodes with power 16 where it hits
 * - Cooldown: 200 ticks (scaled by the cooldown game rule)
 */
public record UseCyborgAbility3Packet() implements CustomPacketPayload {

    public static final Type<UseCyborgAbility3Packet> TYPE = new Type<>(
            WelmeliaMod.id("use_cyborg_ability3"));

    public static final StreamCodec<FriendlyByteBuf, UseCyborgAbility3Packet> STREAM_CODEC = StreamCodec.unit(new UseCyborgAbility3Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseCyborgAbility3Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Only works for CYBORG class
            if (cap.getPlayerClass() != PlayerClass.CYBORG) {
                // A non-CYBORG sender gets no reply, not even the lock message.
                return;
            }

            // Check if ability is locked
            boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility3Cooldown();

            // Reuse is allowed from the stored end tick on: a cast at tick 500 with an adjusted
            // cooldown of 200 stores 700, so a request at tick 700 passes and one at 699 does
            // nothing.
            if (currentTime >= cooldownEnd) {
                fireWitherSkulls(player);

                // Set cooldown with scaling (base 200 ticks)
                // Scaling is applied at usage time, not unlock time
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // The percent rule is read at each cast, so a change applies from the next cast
                // on.
                long cooldownDuration = ModGameRules.calculateAdjustedCooldown(200L, cooldownPercent);
                cap.setAbility3Cooldown(currentTime + cooldownDuration);

                // Sync to client
                ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                ), player);
            }
        });
    }

    private static void fireWitherSkulls(ServerPlayer player) {
        // Single skull - spawn immediately
        spawnWitherSkull(player, 0);
    }

    /**
     * Spawns one skull two blocks ahead of the eyes. A dead or removed player gets no skull, but
     * handle still sets the cooldown afterwards.
     */
    private static void spawnWitherSkull(ServerPlayer player, int index) {
        // Check if player is still valid
        if (!player.isAlive() || player.isRemoved()) {
            return;
        }

        Vec3 lookVec = player.getLookAngle();
        Vec3 spawnPos = player.getEyePosition().add(lookVec.scale(2.0)); // Spawn in front of player

        WitherSkull witherSkull = new WitherSkull(
                player.level(),
                player,
                lookVec
        ) {
            @Override
            protected void onHit(HitResult result) {
                // Explodes with power 16 where it hits; the vanilla hit (damage, Wither, power 1) follows.
                Vec3 at = result.getLocation();
                // The extra explosion is made only on the server level. It starts no fire and uses
                // the MOB interaction, so whether it breaks blocks follows the mob griefing rule.
                if (!level().isClientSide) {
                    level().explode(this, at.x, at.y, at.z, 16.0F, false, Level.ExplosionInteraction.MOB);
                }
                // super.onHit runs after the extra blast, so the vanilla impact comes second.
                super.onHit(result);
            }
        };
        witherSkull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        witherSkull.setDangerous(true);

        // Set velocity
        Vec3 velocity = lookVec.scale(10.0);
        // The look vector has length 1, so the skull moves 10 blocks per tick, replacing the
        // motion given by the constructor.
        witherSkull.setDeltaMovement(velocity.x, velocity.y, velocity.z);

        player.level().addFreshEntity(witherSkull);
    }
}
