// Stand-in for the host (Minecraft/NeoForge): a goal with its priority and running state inside a GoalSelector.
package net.minecraft.world.entity.ai.goal;

/**
 * Unlike Minecraft's WrappedGoal, this does not extend Goal.
 */
public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) {
        return goal.isInterruptable() && other.priority < priority;
    }

    public void start() {
        if (!running) {
            running = true;
            goal.start();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            goal.stop();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public int getPriority() {
        return priority;
    }

    public Goal getGoal() {
        return goal;
    }
}
