/*
 * Sets whether an Ice Age player's water walking is enabled. The client sends the wanted state as
 * one boolean. The server stores it in the player's class data and echoes the same boolean to that
 * client, while other classes are ignored without a reply. Unlike the cycling toggles, the new
 * value comes from the client rather than being computed on the server.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleIceAgeWaterWalkPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<ToggleIceAgeWaterWalkPacket> TYPE =
            new Type<>(WelmeliaMod.id("toggle_ice_age_water_walk"));

    public static final StreamCodec<FriendlyByteBuf, ToggleIceAgeWaterWalkPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, ToggleIceAgeWaterWalkPacket::enabled,
                    ToggleIceAgeWaterWalkPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleIceAgeWaterWalkPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (cap.getPlayerClass() == PlayerClass.ICE_AGE) {
                    // The flag is stored exactly as sent, so sending the same value twice leaves
                    // it unchanged and simply syncs it again.
                    cap.setIceAgeWaterWalkEnabled(packet.enabled);

                    ModNetworking.sendToPlayer(new SyncIceAgeWaterWalkPacket(packet.enabled), player);
                }
            }
        });
    }
}
