/*
 * Registers an operator command that creates a vanilla Giant and places it at the source's exact
 * position. It gives the giant the contract giant's setup and adds it to the source's level. The
 * command returns 1 on success and 0 when the entity cannot be created.
 */
package com.welmelia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welmelia.network.SpawnWardenFromContractPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.phys.Vec3;

/**
 * /summongiant (operators only): spawns the mod's custom giant, configured like the contract
 * giant, at the command source's position.
 */
public class SummonGiantCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summongiant")
                .requires(source -> source.hasPermission(2))
                .executes(context -> summon(context.getSource())));
    }

    private static int summon(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        Giant giant = EntityType.GIANT.create(level);
        if (giant == null) return 0;

        Vec3 pos = source.getPosition();
        giant.setPos(pos.x, pos.y, pos.z);
        // Configured before addFreshEntity, so the giant enters the world already set up.
        SpawnWardenFromContractPacket.configureGiant(giant);
        level.addFreshEntity(giant);

        // true also reports the summon to other operators.
        source.sendSuccess(() -> Component.literal("§4Giant summoned!"), true);
        return 1;
    }
}
