/*
 * Casts the Ice Age class's fourth ability on the server in response to a client request that
 * carries no data. The handler runs on the server thread through enqueueWork and reads the
 * caster's class attachment. It stops silently for other classes, or with a chat message when the
 * ability is locked. Once the stored cooldown tick has passed, it plays two sounds and records the
 * blizzard's end tick in the shared static ACTIVE_BLIZZARDS map, keyed by player UUID. It then
 * stores a new cooldown end and pushes every cooldown back to the client.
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

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to Server: Ice Age Ability 4
 */
public record UseIceAgeAbility4Packet() implements CustomPacketPayload {
    /**
     * Blizzard end tick per caster; ClassAbilityHandler deals its damage each second until then.
     */
    public static final Map<UUID, Long> ACTIVE_BLIZZARDS = new HashMap<>();

    public static final Type<UseIceAgeAbility4Packet> TYPE = new Type<>(WelmeliaMod.id("use_ice_age_ability4"));

    /**
     * The payload has no fields, so the codec writes nothing and always decodes to the one shared
     * empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseIceAgeAbility4Packet> STREAM_CODEC = StreamCodec.unit(
            new UseIceAgeAbility4Packet()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseIceAgeAbility4Packet packet, IPayloadContext context) {
        // Work is deferred onto the main server thread so that attachment data and the level are
        // touched on the game thread, not the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a server-side player can cast; any other context player makes the request a
            // no-op.
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is Ice Age
                if (cap.getPlayerClass() != PlayerClass.ICE_AGE) {
                    return;
                }

                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules().getBoolean(
                    com.welmelia.ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal("\u00a7cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                    return;
                }

                // Check cooldown
                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility4Cooldown();

                // Cooldowns are stored as absolute game-time ticks; until the current tick reaches
                // the stored end, a request does nothing and sends no message. A new cast by the
                // same caster replaces the earlier blizzard end in the map, because the map keeps
                // one entry per UUID.
                if (currentTime >= cooldownEnd) {
                    // Play ability sounds
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SNOW_GOLEM_HURT, SoundSource.PLAYERS, 2.0f, 0.5f);
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.0f, 1.5f);

                    // The blizzard itself (40 s, 40 blocks, 2 freeze damage a second) is ticked by
                    // ClassAbilityHandler.
                    ACTIVE_BLIZZARDS.put(player.getUUID(), currentTime + 800);

                    // Set cooldown - 60 seconds (1200 ticks), adjusted by cooldown percent
                    int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(1200, cooldownPercent);
                    // The cooldown end is written before the sync packet is built, so the packet
                    // carries the new value alongside the four unchanged ones.
                    cap.setAbility4Cooldown(currentTime + adjustedCooldown);

                    // Sync cooldown to client
                    ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                    ), player);
                }
            }
        });
    }
}
