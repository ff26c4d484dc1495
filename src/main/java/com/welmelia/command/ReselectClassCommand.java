package com.welmelia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncPlayerClassPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /reselectclass: the executing player chooses a class again. The class stays until another is
 * chosen (SelectClassPacket then cleans up the old class's leftovers), and the cleared
 * hasSelectedClass makes the client open ClassSelectionScreen again.
 */
public class ReselectClassCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reselectclass")
                .executes(context -> reselect(context.getSource().getPlayerOrException())));
    }

    private static int reselect(ServerPlayer player) {
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Only the flag is cleared. The current class stays active until a new one is picked.
        cap.setHasSelectedClass(false);

        int classId = cap.getPlayerClass().getId();
        // The player's own copy is sent with a null UUID, and trackers get the player's UUID, so
        // each client can tell whose class changed.
        ModNetworking.sendToPlayer(new SyncPlayerClassPacket(null, classId, false), player);
        ModNetworking.sendToAllTracking(new SyncPlayerClassPacket(player.getUUID(), classId, false), player);

        player.sendSystemMessage(Component.literal("§eYou can now choose your class again."));
        // 1 reports one success to Brigadier.
        return 1;
    }
}
