// Stand-in for the host (Minecraft/NeoForge): a boss bar shown to a set of players (kept for status printing).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/**
 * Records every bar that has players in a static identity set, which addPlayer fills and
 * removePlayer empties, so shownTo can list the bars that hold a player.
 */
public class ServerBossEvent extends BossEvent {
    private static final Set<ServerBossEvent> SHOWN = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(Mth.clamp(progress, 0.0F, 1.0F));
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        SHOWN.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (players.isEmpty()) SHOWN.remove(this);
    }

    /** The boss bars the player's screen shows. */
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        return SHOWN.stream().filter(e -> e.players.contains(player)).toList();
    }
}
