// Stand-in for the host (Minecraft/NeoForge): brigadier's argument parser, here over one space-separated word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
