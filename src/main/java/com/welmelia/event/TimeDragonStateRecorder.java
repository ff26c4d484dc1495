package com.welmelia.event;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Records player state (position, health, food, effects) for the Time Dragon's rewind ability.
 * Stores up to 8 seconds of history, one state per tick.
 */
@EventBusSubscriber(modid = "welmelia")
public class TimeDragonStateRecorder {

    // One state per tick: 160 ticks = 8 seconds
    private static final int HISTORY_SIZE = 160;
    // Map from player UUID to their state history
    private static final Map<UUID, PlayerStateHistory> playerHistories = new ConcurrentHashMap<>();

    /**
     * Represents a player's state at a specific point in time.
     */
    public static class PlayerState {
        /**
         * Snapshot fields are final so a recorded state cannot change after capture.
         */
        public final double x, y, z;
        public final float health;
        public final int foodLevel;
        public final float saturation;
        public final List<MobEffectInstance> activeEffects;

        public PlayerState(double x, double y, double z, float health, int foodLevel, float saturation, Collection<MobEffectInstance> effects) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.health = health;
            this.foodLevel = foodLevel;
            this.saturation = saturation;
            // Deep copy the effects to prevent modification
            this.activeEffects = new ArrayList<>();
            for (MobEffectInstance effect : effects) {
                // Each effect is copied so later changes to the player's live effects do not alter
                // the stored snapshot.
                this.activeEffects.add(new MobEffectInstance(effect));
            }
        }
    }

    /**
     * Circular buffer for storing recent player states.
     */
    private static class PlayerStateHistory {
        /**
         * Ring buffer of 160 slots; the write position wraps to 0 after slot 159.
         */
        private final PlayerState[] states = new PlayerState[HISTORY_SIZE];
        private int currentIndex = 0;
        private int recordedCount = 0;

        public void recordState(PlayerState state) {
            states[currentIndex] = state;
            // Example: after writing slot 159 the index becomes 0, so the next write overwrites
            // the oldest state.
            currentIndex = (currentIndex + 1) % HISTORY_SIZE;
            if (recordedCount < HISTORY_SIZE) {
                recordedCount++;
            }
        }

        /**
         * Gets the state from 8 seconds ago (or the oldest available state if less than 8 seconds recorded).
         * Returns null if no states recorded.
         */
        public PlayerState getStateFrom8SecondsAgo() {
            if (recordedCount == 0) return null;
            // Until the buffer first fills, writes started at slot 0, so slot 0 holds the oldest
            // state.
            if (recordedCount < HISTORY_SIZE) {
                // Not enough history yet, use the oldest state we have
                return states[0];
            }
            // The buffer is full, so the oldest state is at currentIndex
            return states[currentIndex];
        }

        public boolean hasHistory() {
            return recordedCount > 0;
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        // Only server-side
        if (player.level().isClientSide()) return;

        // Only Time Dragon players are tracked
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Players of other classes lose any history, so switching to Time Dragon starts with an
        // empty buffer.
        if (cap.getPlayerClass() != PlayerClass.TIME_DRAGON) {
            // Remove from tracking if not TD
            playerHistories.remove(player.getUUID());
            return;
        }

        // Get or create history for this player
        PlayerStateHistory history = playerHistories.computeIfAbsent(player.getUUID(), k -> new PlayerStateHistory());

        // Record current state
        PlayerState currentState = new PlayerState(
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getHealth(),
                player.getFoodData().getFoodLevel(),
                player.getFoodData().getSaturationLevel(),
                player.getActiveEffects()
        );
        // One state per server tick; tick rate changes would alter the real time the buffer spans.
        history.recordState(currentState);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clean up history when player logs out
        playerHistories.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Clear the history on dimension change, regardless of the player's class
        playerHistories.remove(event.getEntity().getUUID());
    }

    /**
     * Gets the player's state from 8 seconds ago (or as far back as we have).
     * Returns null if no history is available.
     */
    public static PlayerState getStateFrom8SecondsAgo(Player player) {
        PlayerStateHistory history = playerHistories.get(player.getUUID());
        // Returns null both when the player was never tracked and when the history was cleared.
        if (history != null && history.hasHistory()) {
            return history.getStateFrom8SecondsAgo();
        }
        return null;
    }

    /**
     * Checks if a player has recorded history available.
     */
    public static boolean hasHistory(Player player) {
        PlayerStateHistory history = playerHistories.get(player.getUUID());
        return history != null && history.hasHistory();
    }
}
