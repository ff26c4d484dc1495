/*
 * Handles a client request to fire the EXPLOSION_MASTER first ability on the server. On the server
 * thread, handle checks the stun, the class, the unlock rule and then the cooldown, and the first
 * check that fails ends the request. Only the stun and lock checks send a chat message. Once the
 * cooldown has passed, spawnFireball launches the projectile, the new end tick is stored in the
 * player's class attachment, and all five cooldowns are sent back to the client.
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
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * EXPLOSION_MASTER Ability 1
 * - Fires a large fireball in the look direction
 * - Cooldown: 60 ticks (scaled by the cooldown game rule)
 */
public record UseAbilityPacket() implements CustomPacketPayload {

    public static final Type<UseAbilityPacket> TYPE = new Type<>(
            WelmeliaMod.id("use_ability"));

    /**
     * The payload has no fields, so the unit codec writes nothing and each decode returns the same
     * empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseAbilityPacket> STREAM_CODEC = StreamCodec.unit(new UseAbilityPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseAbilityPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            long currentTick = player.level().getGameTime();

            // Check if stunned
            if (cap.isStunned() && currentTick < cap.getStunEndTime()) {
                player.sendSystemMessage(Component.literal("§cYou cannot use abilities while stunned!"));
                return;
            }

            // Only works for EXPLOSION_MASTER class
            if (cap.getPlayerClass() != PlayerClass.EXPLOSION_MASTER) {
                // Other classes return silently before the lock check, so they never see the lock
                // message.
                return;
            }

            // Check if ability is locked
            boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                return;
            }
            
            // Check cooldown
            long cooldownEnd = cap.getAbilityCooldown();
            // The stored end tick is the first tick the ability can be used again: an end of 1060
            // allows a cast at tick 1060 but not at 1059. A request during the cooldown does
            // nothing and sends nothing.
            if (currentTick >= cooldownEnd) {
                spawnFireball(player);

                // Set cooldown with scaling (base 60 ticks)
                // Scaling is applied at usage time, not unlock time
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // The percent rule is read at cast time, so changing it only affects the next
                // cast. The 60 tick base goes through calculateAdjustedCooldown.
                long cooldownDuration = ModGameRules.calculateAdjustedCooldown(60L, cooldownPercent);
                cap.setAbilityCooldown(currentTick + cooldownDuration);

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

    private static void spawnFireball(ServerPlayer player) {
        Vec3 lookVec = player.getLookAngle();
        Vec3 eyePos = player.getEyePosition();
        // The spawn point is one block out from the eyes along the unit look vector; for example,
        // eyes at (0, 65.6, 0) looking along +x give (1, 65.6, 0).
        Vec3 spawnPos = eyePos.add(lookVec.scale(1.0));

        // Explosion power is 1, and the movement passed in is the look vector scaled to a tenth.
        LargeFireball fireball = new LargeFireball(
                player.level(),
                player,
                lookVec.scale(0.1),  // Low initial velocity
                1
        );
        fireball.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        player.level().addFreshEntity(fireball);
    }
}
