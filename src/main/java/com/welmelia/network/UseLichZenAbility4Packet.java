/*
 * Server-side handling for an empty client request that fires the Lich Zen pact-amplify ability.
 * After the gates for class, Self Contact I, unlock state and cooldown, activateContractEmpower
 * gives the caster Strength II for 60 seconds and walks the server's player list. Every player
 * whose intact contract names this caster gets the same effect, a doubled-buff end tick written
 * into their attachment data, and a message naming their buffs through getBuffName. The caster
 * then gets a summary message, a new cooldown and a sync of all five cooldowns.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UseLichZenAbility4Packet() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UseLichZenAbility4Packet> TYPE = new CustomPacketPayload.Type(WelmeliaMod.id("use_lich_zen_ability4"));
    public static final StreamCodec<FriendlyByteBuf, UseLichZenAbility4Packet> STREAM_CODEC = StreamCodec.unit(new UseLichZenAbility4Packet());

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLichZenAbility4Packet packet, IPayloadContext context) {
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
                    player.sendSystemMessage(Component.literal("§cSelf Contact I: Ability 4 is disabled!"));
                    return;
                }

                // Check if ability is unlocked (based on advancement)
                boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                    return;
                }

                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility4Cooldown();
                if (currentTime >= cooldownEnd) {
                    // Unlike the gates above, an active cooldown ends the request here with no
                    // message.
                    activateContractEmpower(player, cap, currentTime);
                }
            }
        });
    }

    /**
     * currentTime is the tick read in handle, so the buff end tick and the cooldown start share
     * one base.
     */
    private static void activateContractEmpower(ServerPlayer lichZen, PlayerClassData lichCap, long currentTime) {
        int duration = 1200; // 60 seconds
        // The end is stored as an absolute game tick, so a cast at tick 10000 gives an end tick of
        // 11200.
        long buffEndTime = currentTime + duration;
        // Amplifier 1 is level II, which matches the messages, and 1200 ticks is 60 seconds at 20
        // ticks per second.
        lichZen.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1, false, true));
        lichZen.level().playSound(null, lichZen.getX(), lichZen.getY(), lichZen.getZ(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.5F, 1.5F);
        int empoweredCount = 0;

        // Double the contract buffs of every player with an intact contract to this Lich Zen
        for(ServerPlayer otherPlayer : lichZen.server.getPlayerList().getPlayers()) {
            PlayerClassData otherCap = otherPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            // All four conditions must hold: a contract exists, it names a partner, that partner
            // is this caster, and it is not marked broken. A player contracted to someone else, or
            // one whose contract is broken, gets nothing.
            if (otherCap.hasContract() && otherCap.getContractWith() != null && otherCap.getContractWith().equals(lichZen.getUUID()) && !otherCap.hasContractBroken()) {
                otherCap.setContractBuffDoubledEndTime(buffEndTime);
                // The second buff's end tick is written only when a second contract exists, and
                // otherwise that slot is left untouched.
                if (otherCap.hasSecondContract()) {
                    otherCap.setSecondContractBuffDoubledEndTime(buffEndTime);
                }

                otherPlayer.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1, false, true));
                otherPlayer.level().playSound(null, otherPlayer.getX(), otherPlayer.getY(), otherPlayer.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.0F);
                String buffName = getBuffName(otherCap.getContractBuff());
                String message = "§d§l[PACT AMPLIFY]§r §fYour contract buff (§e" + buffName + "§f)";
                if (otherCap.hasSecondContract()) {
                    String secondBuffName = getBuffName(otherCap.getSecondContractBuff());
                    message = message + " and second buff (§e" + secondBuffName + "§f)";
                }

                message = message + " is §a§lDOUBLED§f for 60 seconds! You also have §cStrength II§f!";
                otherPlayer.sendSystemMessage(Component.literal(message));
                // The count is used only for the caster's summary message below.
                ++empoweredCount;
            }
        }

        // With no contracted players the caster keeps the Strength already applied, and the
        // cooldown below still starts.
        if (empoweredCount == 0) {
            lichZen.sendSystemMessage(Component.literal("§d§l[PACT AMPLIFY]§r §fNo contracted players found! You still receive §cStrength II§f for 60 seconds."));
        } else {
            lichZen.sendSystemMessage(Component.literal("§d§l[PACT AMPLIFY]§r §fEmpowered §e" + empoweredCount + "§f contracted player(s)! Their buffs are doubled and everyone has §cStrength II§f for 60 seconds!"));
        }

        int cooldownPercent = lichZen.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
        // 5 minutes times 60 seconds times 20 ticks gives 6000 ticks, before the game-rule
        // percentage is applied.
        long baseCooldown = 5L * 60L * 20L;
        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(baseCooldown, cooldownPercent);
        lichCap.setAbility4Cooldown(currentTime + adjustedCooldown);
        ModNetworking.sendToPlayer(new SyncCooldownPacket(lichCap.getAbilityCooldown(), lichCap.getAbility2Cooldown(), lichCap.getAbility3Cooldown(), lichCap.getAbility4Cooldown(), lichCap.getDashCooldown()), lichZen);
    }

    /**
     * Maps a stored buff id to its display name: ids 1 to 4 have names, and any other value, 0
     * included, shows "None".
     */
    private static String getBuffName(int buff) {
        String name;
        switch (buff) {
            case 1 -> name = "4x Mob Loot";
            case 2 -> name = "Auto-Repair";
            case 3 -> name = "+1 Step Height";
            case 4 -> name = "3x Experience";
            default -> name = "None";
        }

        return name;
    }
}
