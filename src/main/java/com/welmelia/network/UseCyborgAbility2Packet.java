package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * CYBORG Ability 2
 * - Shoots 12 fast wind charges in the look direction, one every 3 ticks
 * - Cooldown: 120 ticks (scaled by the cooldown game rule)
 */
public record UseCyborgAbility2Packet() implements CustomPacketPayload {

    // Charges still to fire: playerUUID -> server tick of each charge, in order
    public static final Map<UUID, List<Integer>> PENDING_CHARGES = new HashMap<>();

    public static final Type<UseCyborgAbility2Packet> TYPE = new Type<>(
            WelmeliaMod.id("use_cyborg_ability2"));

    public static final StreamCodec<FriendlyByteBuf, UseCyborgAbility2Packet> STREAM_CODEC = StreamCodec.unit(new UseCyborgAbility2Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseCyborgAbility2Packet packet, IPayloadContext context) {
        // Runs on the server thread, because it spawns entities and schedules tasks there.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Only works for CYBORG class
            if (cap.getPlayerClass() != PlayerClass.CYBORG) {
                return;
            }

            // Check if ability is locked
            boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility2Cooldown();

            // No message is sent while on cooldown; the press is simply ignored.
            if (currentTime >= cooldownEnd) {
                fireWindCharges(player);

                // Set cooldown with scaling (base 120 ticks)
                // Scaling is applied at usage time, not unlock time
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // The cooldown starts at the first shot, not after the last of the 12 charges.
                long cooldownDuration = ModGameRules.calculateAdjustedCooldown(120L, cooldownPercent);
                cap.setAbility2Cooldown(currentTime + cooldownDuration);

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

    private static void fireWindCharges(ServerPlayer player) {
        // Schedule wind charges to be fired over multiple ticks for gradual activation
        // Each charge fires 3 ticks later than the last, so 12 charges span 33
        // ticks; charge 0 fires at the end of the first server tick seen.
        List<Integer> chargeTimes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            chargeTimes.add(player.getServer().getTickCount() + (i * 3));
        }
        PENDING_CHARGES.put(player.getUUID(), chargeTimes);
    }

    /**
     * Fires every scheduled charge whose tick has been reached
     */
    public static void tickPendingCharges(MinecraftServer server) {
        PENDING_CHARGES.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            List<Integer> chargeTimes = entry.getValue();
            while (!chargeTimes.isEmpty() && server.getTickCount() >= chargeTimes.get(0)) {
                chargeTimes.remove(0);
                if (player != null) {
                    spawnWindCharge(player, 11 - chargeTimes.size());
                }
            }
            return chargeTimes.isEmpty();
        });
    }

    private static void spawnWindCharge(ServerPlayer player, int index) {
        // Check if player is still valid
        if (!player.isAlive() || player.isRemoved()) {
            return;
        }

        // The look direction is read at each shot, so turning during the volley steers later
        // charges.
        Vec3 lookVec = player.getLookAngle();
        
        // Add slight random spread for variety
        double spread = 0.1;
        // Each axis gets up to plus or minus 0.05 of random offset, which is small next to the 4
        // block per tick speed.
        double offsetX = (Math.random() - 0.5) * spread;
        double offsetY = (Math.random() - 0.5) * spread;
        double offsetZ = (Math.random() - 0.5) * spread;
        
        // Spawns 1.5 blocks ahead of the eyes so the charge does not hit the caster right away.
        Vec3 spawnPos = player.getEyePosition().add(lookVec.scale(1.5));

        // Create wind charge entity
        BreezeWindCharge windCharge = new BreezeWindCharge(
                EntityType.BREEZE_WIND_CHARGE,
                player.level()
            );
        windCharge.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        // Owner is set so hits and knockback are credited to the player.
        windCharge.setOwner(player);
        
        // Set velocity
        double speed = 4.0;
        windCharge.setDeltaMovement(lookVec.x * speed + offsetX, lookVec.y * speed + offsetY, lookVec.z * speed + offsetZ);

        player.level().addFreshEntity(windCharge);
    }
}
