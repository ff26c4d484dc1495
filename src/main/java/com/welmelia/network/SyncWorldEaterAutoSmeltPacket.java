/*
 * Sends the world eater auto-smelt on/off state to the client as one boolean byte and passes it to
 * ClientPacketHandler on the client's main thread.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncWorldEaterAutoSmeltPacket(boolean enabled) implements CustomPacketPayload {

    public static final Type<SyncWorldEaterAutoSmeltPacket> TYPE =
            new Type<>(WelmeliaMod.id("sync_world_eater_auto_smelt"));

    /**
     * The single BOOL entry maps straight onto the enabled component, so encode and decode each
     * touch exactly one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncWorldEaterAutoSmeltPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncWorldEaterAutoSmeltPacket::enabled,
                    SyncWorldEaterAutoSmeltPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared static TYPE, so every instance reports the same id.
        return TYPE;
    }

    public static void handle(SyncWorldEaterAutoSmeltPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncWorldEaterAutoSmelt(packet.enabled());
        });
    }
}
