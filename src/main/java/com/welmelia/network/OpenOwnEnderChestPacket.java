package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: the inventory's "Ender Chest" button (Lich Zen with 50 souls or more, Portal Demon) opens
 * the player's own ender chest anywhere.
 */
public record OpenOwnEnderChestPacket() implements CustomPacketPayload {

    public static final Type<OpenOwnEnderChestPacket> TYPE = new Type<>(WelmeliaMod.id("open_own_ender_chest"));

    /**
     * A unit codec sends no payload bytes, and every decoded packet is the same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenOwnEnderChestPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenOwnEnderChestPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenOwnEnderChestPacket packet, IPayloadContext context) {
        // The work runs on the server thread, where opening menus and reading attachments happen.
        context.enqueueWork(() -> {
            // Only a server-side player can open a menu, so anything else is ignored.
            if (!(context.player() instanceof ServerPlayer player)) return;

            // The client's button state is not trusted: class and soul count are checked again
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // A Portal Demon needs no souls. A Lich Zen needs at least 50, so 49 is refused.
            boolean allowed = cap.getPlayerClass() == PlayerClass.PORTAL_DEMON
                    || (cap.getPlayerClass() == PlayerClass.LICH_ZEN && cap.getSoulCount() >= 50);
            // A refused request gets no reply and no message.
            if (!allowed) return;

            // A 3-row chest menu with the ender chest's own title, which EnderChestScreenHandler recognises
            player.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, p) -> new ChestMenu(
                            MenuType.GENERIC_9x3, containerId, playerInventory, player.getEnderChestInventory(), 3),
                    Component.translatable("container.enderchest")
            ));
        });
    }
}
