/*
 * Lets a Portal Demon player mark one of five numbered forms as excluded from or included in
 * cycling. The client sends the form number and the wanted flag. The server accepts only forms 1
 * to 5 and refuses any exclusion that would leave no form active. Every request that passes the
 * class and range check ends by sending all five flags back through SyncFormExclusionsPacket, so
 * the client's view is overwritten with the server's even when the request is refused.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleFormExclusionPacket(int form, boolean excluded) implements CustomPacketPayload {

    public static final Type<ToggleFormExclusionPacket> TYPE =
            new Type<>(WelmeliaMod.id("toggle_form_exclusion"));

    public static final StreamCodec<FriendlyByteBuf, ToggleFormExclusionPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, ToggleFormExclusionPacket::form,
                    ByteBufCodecs.BOOL, ToggleFormExclusionPacket::excluded,
                    ToggleFormExclusionPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleFormExclusionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Forms outside 1 to 5 and senders of other classes are dropped without a reply.
                if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON && packet.form >= 1 && packet.form <= 5) {
                    if (packet.excluded) {
                        // Counts the forms other than the requested one that are still active. For
                        // example, with forms 2, 3 and 5 excluded, excluding form 4 leaves form 1,
                        // so the count is 1 and the change is allowed; excluding form 1 after that
                        // would give 0 and be refused.
                        int activeCount = 0;
                        for (int i = 1; i <= 5; i++) {
                            if (i != packet.form && !cap.isFormExcluded(i)) {
                                activeCount++;
                            }
                        }

                        if (activeCount == 0) {
                            player.sendSystemMessage(Component.literal("§cCannot exclude this form! You must have at least one active form."));
                            // The refusal still syncs the current flags, so whatever the client
                            // shows is replaced by the unchanged server state.
                            ModNetworking.sendToPlayer(new SyncFormExclusionsPacket(
                                    cap.isFormExcluded(1),
                                    cap.isFormExcluded(2),
                                    cap.isFormExcluded(3),
                                    cap.isFormExcluded(4),
                                    cap.isFormExcluded(5)
                            ), player);
                            return;
                        }
                    }

                    cap.setFormExcluded(packet.form, packet.excluded);

                    ModNetworking.sendToPlayer(new SyncFormExclusionsPacket(
                            cap.isFormExcluded(1),
                            cap.isFormExcluded(2),
                            cap.isFormExcluded(3),
                            cap.isFormExcluded(4),
                            cap.isFormExcluded(5)
                    ), player);

                    String formName = getFormName(packet.form);
                    String status = packet.excluded ? "§cexcluded" : "§aincluded";
                    player.sendSystemMessage(Component.literal("§6Form " + formName + " is now " + status + "§6 from cycling."));
                }
            }
        });
    }

    /**
     * Returns "Unknown" only for numbers outside 1 to 5, which handle has already rejected before
     * calling it.
     */
    private static String getFormName(int form) {
        return switch (form) {
            case 1 -> "Normal";
            case 2 -> "Small";
            case 3 -> "Big";
            case 4 -> "Empowerment";
            case 5 -> "Ghost";
            default -> "Unknown";
        };
    }
}
