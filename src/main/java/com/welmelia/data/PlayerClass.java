/*
 * Lists the selectable player classes, each with a plain display name, a color-prefixed variant
 * and a short description. A class's numeric ID is its ordinal and fromId maps an ID back, so the
 * declaration order defines the IDs.
 */
package com.welmelia.data;

public enum PlayerClass {
    NONE("None"),
    HUMAN("Human"),
    EXPLOSION_MASTER("Explosion Master"),
    PORTAL_DEMON("Portal Demon"),
    CYBORG("Cyborg"),
    ICE_AGE("Ice Age"),
    RABBIT("Rabbit"),
    KRYSTELL("Krystell"),
    LICH_ZEN("Lich Zen"),
    LAVADON("Lavadon"),
    TIME_DRAGON("Time Dragon"),
    VOID_LORD("Void Lord"),
    WORLD_EATER("World Eater"),
    LORD_OF_THE_BURNING_SKIES("Lord of The Burning Skies");

    private final String displayName;

    PlayerClass(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    // Display name prefixed with a Minecraft color code
    public String getColoredDisplayName() {
        // The switch expression has no default branch, so adding a constant without a case here
        // fails to compile.
        return switch (this) {
            case NONE -> "§7" + displayName;
            case HUMAN -> "§f" + displayName;
            case EXPLOSION_MASTER -> "§c" + displayName;
            case PORTAL_DEMON -> "§5" + displayName;
            case CYBORG -> "§3" + displayName;
            case ICE_AGE -> "§9" + displayName;
            case RABBIT -> "§e" + displayName;
            case KRYSTELL -> "§b" + displayName;
            case LICH_ZEN -> "§2" + displayName;
            case LAVADON -> "§c" + displayName;
            case TIME_DRAGON -> "§e" + displayName;
            case VOID_LORD -> "§5" + displayName;
            case WORLD_EATER -> "§4" + displayName;
            case LORD_OF_THE_BURNING_SKIES -> "§6" + displayName;
        };
    }

    /**
     * As with the colored name, every constant needs its own case here for the switch to compile.
     */
    public String getDescription() {
        return switch (this) {
            case NONE -> "No class selected";
            case HUMAN -> "Normal human, no special abilities";
            case EXPLOSION_MASTER -> "Immune to explosions";
            case PORTAL_DEMON -> "Teleport when hurt, debuff attackers";
            case CYBORG -> "No hunger, poison immunity, mark enemies";
            case ICE_AGE -> "Regen, walk on snow, frost walker, speed on ice/snow";
            case RABBIT -> "Jump high, move fast, double drops";
            case KRYSTELL -> "Titan warrior, immune to knockback & magic";
            case LICH_ZEN -> "Undead being, no hunger, burns in sunlight, effect immunity";
            case LAVADON -> "Lava dweller, +30 armor, fire attacks, piglin ally";
            case TIME_DRAGON -> "Time manipulation, faster actions, enhanced defenses";
            case VOID_LORD -> "Master of the void, blinds attackers, empowered in darkness";
            case WORLD_EATER -> "Colossal devourer, eats blocks, massive mining, damage reflect";
            case LORD_OF_THE_BURNING_SKIES -> "Fire & lightning master, +30 hearts";
        };
    }

    /**
     * Indexes values() by ID; anything outside 0 to 13, such as -1 or 14, falls back to NONE
     * instead of throwing.
     */
    public static PlayerClass fromId(int id) {
        if (id >= 0 && id < values().length) {
            return values()[id];
        }
        return NONE;
    }

    /**
     * Uses the ordinal, so inserting or reordering constants changes the IDs of existing classes,
     * and fromId would then return a different class for an ID obtained earlier.
     */
    public int getId() {
        return ordinal();
    }
}
