/*
 * Lets an Explosion Master clear their explosion power reduction, then tells their client the new
 * value.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResetExplosionPowerPacket() implements CustomPacketPayload {

    public static final Type<ResetExplosionPowerPacket> TYPE = new Type<>(
            WelmeliaMod.id("reset_explosion_power")
    );

    /**
     * There is no payload: the unit codec writes nothing and decodes to one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ResetExplosionPowerPacket> STREAM_CODEC =
            StreamCodec.unit(new ResetExplosionPowerPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ResetExplosionPowerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            // cap is the server-side attachment. After the reset, a SyncExplosionPowerPacket
            // carrying the same 0 is sent so the client's copy matches.
            var cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Players of other classes are ignored without a reply, and their data is left
            // unchanged.
            if (cap.getPlayerClass() != PlayerClass.EXPLOSION_MASTER) return;

            // Сброс снижения мощности взрывов
            cap.setExplosionPowerReduction(0);

            // Синхронизируем изменение
            ModNetworking.sendToPlayer(new SyncExplosionPowerPacket(0), player);
        });
    }
}
