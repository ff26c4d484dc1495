package com.welmelia.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe storage for ghost form rendering state.
 * Used by render hooks to apply transparency to ghost forms during rendering.
 */
public class GhostFormRenderState {
    // Map of entity IDs to their ghost alpha values
    private static final Map<Integer, Float> GHOST_FORM_ENTITIES = new ConcurrentHashMap<>();
    
    // Thread-local storage for the current entity being rendered
    private static final ThreadLocal<Integer> CURRENT_ENTITY_ID = ThreadLocal.withInitial(() -> -1);
    
    /**
     * Register an entity as being in ghost form with a specific alpha value
     * @param entityId The entity's ID
     * @param alpha The alpha value for transparency (0.0 = invisible, 1.0 = opaque)
     */
    public static void setGhostForm(int entityId, float alpha) {
        // Putting an id again replaces its alpha.
        GHOST_FORM_ENTITIES.put(entityId, alpha);
    }
    
    /**
     * Remove an entity from ghost form tracking
     * @param entityId The entity's ID
     */
    public static void clearGhostForm(int entityId) {
        GHOST_FORM_ENTITIES.remove(entityId);
    }
    
    /**
     * Check if an entity is currently in ghost form
     * @param entityId The entity's ID
     * @return true if the entity is a registered ghost
     */
    public static boolean isGhostForm(int entityId) {
        return GHOST_FORM_ENTITIES.containsKey(entityId);
    }
    
    /**
     * Get the alpha value for a ghost entity
     * @param entityId The entity's ID
     * @return The alpha value (0.0 to 1.0), or 1.0 if not a ghost
     */
    public static float getAlpha(int entityId) {
        // Entities that are not tracked render fully opaque.
        return GHOST_FORM_ENTITIES.getOrDefault(entityId, 1.0f);
    }
    
    /**
     * Set the current entity being rendered (for use by render hooks)
     * @param entityId The entity's ID
     */
    public static void setCurrentEntity(int entityId) {
        CURRENT_ENTITY_ID.set(entityId);
    }
    
    /**
     * Get the current entity being rendered
     * @return The entity ID being rendered, or -1 if none
     */
    public static int getCurrentEntity() {
        return CURRENT_ENTITY_ID.get();
    }
    
    /**
     * Check if the currently rendering entity is in ghost form
     * @return true if the current entity is a ghost
     */
    public static boolean isCurrentEntityGhost() {
        int entityId = CURRENT_ENTITY_ID.get();
        // -1 is the "no entity" value, so negative ids are never treated as ghosts.
        return entityId >= 0 && GHOST_FORM_ENTITIES.containsKey(entityId);
    }
    
    /**
     * Get the alpha of the currently rendering entity
     * @return The alpha value for the current entity, or 1.0 if not a ghost
     */
    public static float getCurrentAlpha() {
        int entityId = CURRENT_ENTITY_ID.get();
        if (entityId >= 0) {
            return GHOST_FORM_ENTITIES.getOrDefault(entityId, 1.0f);
        }
        return 1.0f;
    }
    
    /**
     * Clear all ghost form data
     */
    public static void clearAll() {
        // Clears only the ghost map; the current entity set on each thread stays as it was.
        GHOST_FORM_ENTITIES.clear();
    }
}
