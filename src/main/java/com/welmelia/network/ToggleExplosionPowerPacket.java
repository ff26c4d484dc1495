/*
 * Asks the server to step an Explosion Master player's explosion power reduction to its next
 * setting. The unit codec gives the payload no body bytes and always decodes to the same instance.
 * The server advances the value in the player's class data and sends the new value to that
 * player's client. Senders of any other class are ignored with no reply.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleExplosionPowerPacket() implements CustomPacketPayload {

    public static final Type<ToggleExplosionPowerPacket> TYPE =
            new Type<>(WelmeliaMod.id("toggle_explosion_power"));

    public static final StreamCodec<FriendlyByteBuf, ToggleExplosionPowerPacket> STREAM_CODEC =
            StreamCodec.unit(new ToggleExplosionPowerPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleExplosionPowerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                    // The client learns the new step only from the value this call returns, which
                    // is sent back unchanged.
                    int newReduction = cap.cycleExplosionPowerReduction();

                    ModNetworking.sendToPlayer(new SyncExplosionPowerPacket(newReduction), player);
                }
            }
        });
    }
}
