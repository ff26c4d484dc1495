/*
 * Server-side handling for a client request with no data, in which a Lich Zen player offers a
 * contract to another player they are aiming at. The handler runs on the server thread through
 * enqueueWork and checks its gates in a fixed order: class, Self Contact I, unlock state,
 * cooldown, a player under the crosshair, that player having no contract, and a combat wait
 * checked by ClassAbilityHandler. Only when all of them pass does it send the offer to the target
 * and record the pending offer in ContractResponsePacket. It then starts the cooldown and pushes
 * all five cooldowns back to the caster.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UseLichZenAbility3Packet() implements CustomPacketPayload {
    /**
     * The codec writes and reads nothing, and every decoded packet is the same empty instance,
     * because the request has no fields.
     */
    public static final CustomPacketPayload.Type<UseLichZenAbility3Packet> TYPE = new CustomPacketPayload.Type(WelmeliaMod.id("use_lich_zen_ability3"));
    public static final StreamCodec<FriendlyByteBuf, UseLichZenAbility3Packet> STREAM_CODEC = StreamCodec.unit(new UseLichZenAbility3Packet());

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLichZenAbility3Packet packet, IPayloadContext context) {
        // The work is deferred to the main server thread, so attachment data, game rules and the
        // player list are read and changed there and not on the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer) {
                ServerPlayer player = (ServerPlayer)contextPlayer;
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    return;
                }

                // Self Contact I blocks this ability
                if (cap.isLichZenSelfContactActive(1)) {
                    player.sendSystemMessage(Component.literal("§cSelf Contact I: Ability 3 is disabled!"));
                    return;
                }

                // Check if ability is unlocked (based on advancement)
                boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                    return;
                }

                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility3Cooldown();
                // Game time counts ticks, and while it is below the stored end tick the request is
                // dropped with no message.
                if (currentTime >= cooldownEnd) {
                    ServerPlayer target = getTargetPlayer(player);
                    if (target == null) {
                        player.sendSystemMessage(Component.literal("§cNo player in crosshair!"));
                        return;
                    }

                    PlayerClassData targetCap = target.getData(ModAttachmentTypes.PLAYER_CLASS);
                    if (targetCap.hasContract()) {
                        player.sendSystemMessage(Component.literal("§c" + target.getName().getString() + " already has a contract!"));
                        return;
                    }

                    // Check 20 second cooldown after combat between players
                    if (!ClassAbilityHandler.canOfferContract(player.getUUID(), target.getUUID(), currentTime)) {
                        player.sendSystemMessage(Component.literal("§cYou must wait 20 seconds after combat with " + target.getName().getString() + "!"));
                        return;
                    }

                    // Send contract offer to target player
                    ModNetworking.sendToPlayer(new ContractOfferPacket(player.getUUID(), player.getName().getString()), target);
                    // Stores the caster as the pending offerer under the target's UUID, so a later
                    // lookup by the target's UUID finds this caster.
                    ContractResponsePacket.PENDING_OFFERS.put(target.getUUID(), player.getUUID());
                    player.sendSystemMessage(Component.literal("§d§lContract offer sent to " + target.getName().getString() + "!"));

                    // Set 30 second cooldown (adjusted by gamerule)
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    long baseCooldown = 30 * 20; // 600 ticks (30 seconds)
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(baseCooldown, cooldownPercent);
                    // The cooldown starts only after an offer was actually sent, and every earlier
                    // rejection leaves it untouched, so a miss or a refused target can be tried
                    // again at once.
                    cap.setAbility3Cooldown(currentTime + adjustedCooldown);
                    // Sync cooldown to client
                    ModNetworking.sendToPlayer(new SyncCooldownPacket(cap.getAbilityCooldown(), cap.getAbility2Cooldown(), cap.getAbility3Cooldown(), cap.getAbility4Cooldown(), cap.getDashCooldown()), player);
                }
            }
        });
    }

    /**
     * Returns the nearest other online player within 32 blocks whose aim point lies inside a
     * narrow cone around the caster's look direction, or null if no player does.
     */
    private static ServerPlayer getTargetPlayer(ServerPlayer player) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        double reach = 32.0;
        double closestDist = reach;
        ServerPlayer closest = null;

        for(ServerPlayer otherPlayer : player.server.getPlayerList().getPlayers()) {
            if (otherPlayer == player) continue; // Don't target self

            // The aim point is the target's feet raised by half its eye height, roughly the middle
            // of the body, and it is measured from the caster's eyes.
            Vec3 toPlayer = otherPlayer.position().add(0.0, (double)(otherPlayer.getEyeHeight() / 2.0F), 0.0).subtract(eye);
            double dist = toPlayer.length();
            if (dist <= reach) {
                Vec3 normalized = toPlayer.normalize();
                double dot = normalized.dot(look);
                // A dot product above 0.95 between unit vectors means an angle under about 18
                // degrees. closestDist starts at the reach, so a player at exactly 32.0 passes the
                // range check but fails this one. With players at 10 and 20 blocks both inside the
                // cone, the one at 10 wins, and because the comparison is strict a tie keeps the
                // player listed first.
                if (dot > 0.95 && dist < closestDist) {
                    closestDist = dist;
                    closest = otherPlayer;
                }
            }
        }

        return closest;
    }
}
