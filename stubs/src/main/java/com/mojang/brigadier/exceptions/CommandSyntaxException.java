// Stand-in for the host (Minecraft/NeoForge): brigadier's parse/execution failure with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // Never keeps a stack trace, while brigadier's keeps one by default.
        super(message, null, false, false);
    }
}
