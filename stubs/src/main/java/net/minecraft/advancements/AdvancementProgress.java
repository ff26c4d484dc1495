// Stand-in for the host (Minecraft/NeoForge): which criteria of an advancement are done.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> done = new HashSet<>();

    public boolean isDone() {
        // Any one criterion makes it done, unlike Minecraft, which checks the advancement's
        // requirements.
        return !done.isEmpty();
    }

    /** Host: the criteria done so far. */
    public Set<String> criteria() {
        return done;
    }

    public boolean grantProgress(String criterion) {
        return done.add(criterion);
    }
}
