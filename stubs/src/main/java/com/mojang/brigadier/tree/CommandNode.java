// Stand-in for the host (Minecraft/NeoForge): a node of the command tree (root or literal) with children, requirement and command.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private final Predicate<S> requirement;
    private final Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children;
    }

    public abstract String getName();

    /** Adds the child, replacing an earlier child of the same name (as brigadier merges). */
    public void addChild(CommandNode<S> node) {
        // This drops the old node, while brigadier keeps it and merges the new one into it.
        children.removeIf(c -> c.getName().equals(node.getName()));
        children.add(node);
    }
}
