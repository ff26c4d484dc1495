// Stand-in for the host (Minecraft/NeoForge): plain goal scheduler: stops goals that can't continue, starts usable ones whose flags are free (or held by a lower priority), ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * There are no disabled control flags here, so nothing like Minecraft's disableControlFlag can
 * keep a goal from starting or force a running goal to stop.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.getGoal() == goal && wrapped.isRunning()) wrapped.stop();
        }
        availableGoals.removeIf(w -> w.getGoal() == goal);
        lockedFlags.values().removeIf(w -> w.getGoal() == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (filter.test(wrapped.getGoal())) removeGoal(wrapped.getGoal());
        }
    }

    /** The live set, as in Minecraft (the mod clears it). */
    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w) || !w.isRunning());
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
                lockedFlags.values().removeIf(w -> w == wrapped);
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning() || !canReplaceAll(wrapped) || !wrapped.getGoal().canUse()) continue;
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal old = lockedFlags.get(flag);
                if (old != null && old != wrapped) {
                    old.stop();
                    lockedFlags.values().removeIf(w -> w == old);
                }
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning() && availableGoals.contains(wrapped)) wrapped.getGoal().tick();
        }
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != goal && !holder.canBeReplacedBy(goal)) return false;
        }
        return true;
    }
}
