/*
 * Adds the reselect-class and summon-giant commands to the dispatcher during command registration.
 * Because the handler is an instance method, an instance must be registered on the event bus.
 */
package com.welmelia.event;

import com.welmelia.command.ReselectClassCommand;
import com.welmelia.command.SummonGiantCommand;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class CommandRegistrationHandler {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ReselectClassCommand.register(event.getDispatcher());
        SummonGiantCommand.register(event.getDispatcher());
    }
}
