/*
 * Registers the mod's world game rules and offers small helpers that turn rule values into
 * gameplay decisions. Every Key field starts null and is filled only by register(), so register()
 * must run before any of them is read. register() first calls initCategory(), so WELMELIA_CATEGORY
 * is set before the first rule is created with it. calculateAdjustedCooldown and isAbilityUsable
 * work only on the values passed in. isClassEnabled reads the per-class toggles from a given
 * GameRules instance using the stored Keys.
 */
package com.welmelia;

import com.welmelia.data.PlayerClass;

import net.minecraft.world.level.GameRules;

public class ModGameRules {
    /**
     * This stays null until initCategory() runs, and register() calls that first so that each rule
     * below gets a non-null category.
     */
    public static GameRules.Category WELMELIA_CATEGORY;

    public static GameRules.Key<GameRules.IntegerValue> PLAYER_DAMAGE_CAP_PERCENT;
    public static GameRules.Key<GameRules.BooleanValue> KEEP_CLASS_AFTER_DEATH;

    /**
     * The default of 100 is the value at which calculateAdjustedCooldown returns a cooldown
     * unchanged, since (base * 100) / 100 = base.
     */
    public static GameRules.Key<GameRules.IntegerValue> ABILITY_COOLDOWN_PERCENT;
    public static GameRules.Key<GameRules.BooleanValue> ABILITY_BLOCK_DESTRUCTION;

    public static GameRules.Key<GameRules.IntegerValue> BASE_DOUBLE_JUMPS;
    public static GameRules.Key<GameRules.IntegerValue> DASH_DISTANCE_PERCENT;
    public static GameRules.Key<GameRules.IntegerValue> DASH_COOLDOWN_TICKS;

    public static GameRules.Key<GameRules.BooleanValue> REQUIRE_ADVANCEMENTS_FOR_ABILITIES;

    public static GameRules.Key<GameRules.BooleanValue> SHOW_CLASS_IN_CHAT;
    public static GameRules.Key<GameRules.BooleanValue> SHOW_CLASS_NOTIFICATIONS;

    public static GameRules.Key<GameRules.BooleanValue> HARD_MODE;

    /**
     * There is one toggle per selectable class, each defaulting to true. isClassEnabled maps each
     * PlayerClass constant to its toggle. NONE and HUMAN have no toggle.
     */
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_EXPLOSION_MASTER;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_PORTAL_DEMON;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_CYBORG;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_ICE_AGE;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_RABBIT;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_LORD_OF_THE_BURNING_SKIES;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_KRYSTELL;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_LICH_ZEN;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_LAVADON;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_TIME_DRAGON;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_VOID_LORD;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_WORLD_EATER;

    /**
     * This logs the category choice and caches it. register() calls it itself, so it need not be
     * called separately.
     */
    public static void initCategory() {
        GameRulesCategoryExtension.init();
        WELMELIA_CATEGORY = GameRulesCategoryExtension.getCategory();
    }

    /**
     * Each rule is registered under the string id given here, and the returned Key is stored for
     * later lookups. That id is the name used by /gamerule and the name a world saves the value
     * under, so renaming one makes existing worlds lose their stored setting.
     */
    public static void register() {
        initCategory();
        PLAYER_DAMAGE_CAP_PERCENT = GameRules.register(
                "playerDamageCapPercent",
                WELMELIA_CATEGORY,
                GameRules.IntegerValue.create(100)
        );
        KEEP_CLASS_AFTER_DEATH = GameRules.register(
                "keepClassAfterDeath",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(false)
        );

        ABILITY_COOLDOWN_PERCENT = GameRules.register(
                "abilityCooldownPercent",
                WELMELIA_CATEGORY,
                GameRules.IntegerValue.create(100)
        );
        ABILITY_BLOCK_DESTRUCTION = GameRules.register(
                "abilityBlockDestruction",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );

        BASE_DOUBLE_JUMPS = GameRules.register(
                "baseDoubleJumps",
                WELMELIA_CATEGORY,
                GameRules.IntegerValue.create(1)
        );
        DASH_DISTANCE_PERCENT = GameRules.register(
                "dashDistancePercent",
                WELMELIA_CATEGORY,
                GameRules.IntegerValue.create(100)
        );
        // The default of 60 ticks is three seconds at the standard 20 ticks per second.
        DASH_COOLDOWN_TICKS = GameRules.register(
                "dashCooldownTicks",
                WELMELIA_CATEGORY,
                GameRules.IntegerValue.create(60)
        );

        REQUIRE_ADVANCEMENTS_FOR_ABILITIES = GameRules.register(
                "requireAdvancementsForAbilities",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );

        SHOW_CLASS_IN_CHAT = GameRules.register(
                "showClassInChat",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        SHOW_CLASS_NOTIFICATIONS = GameRules.register(
                "showClassNotifications",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );

        HARD_MODE = GameRules.register(
                "hardMode",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(false)
        );

        ENABLE_EXPLOSION_MASTER = GameRules.register(
                "enableExplosionMaster",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_PORTAL_DEMON = GameRules.register(
                "enablePortalDemon",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_CYBORG = GameRules.register(
                "enableCyborg",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_ICE_AGE = GameRules.register(
                "enableIceAge",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_RABBIT = GameRules.register(
                "enableRabbit",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_LORD_OF_THE_BURNING_SKIES = GameRules.register(
                "enableLordOfTheBurningSkies",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_KRYSTELL = GameRules.register(
                "enableKrystell",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_LICH_ZEN = GameRules.register(
                "enableLichZen",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_LAVADON = GameRules.register(
                "enableLavadon",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_TIME_DRAGON = GameRules.register(
                "enableTimeDragon",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_VOID_LORD = GameRules.register(
                "enableVoidLord",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
        ENABLE_WORLD_EATER = GameRules.register(
                "enableWorldEater",
                WELMELIA_CATEGORY,
                GameRules.BooleanValue.create(true)
        );
    }

    /**
     * This scales a tick count by a percentage with long integer math. The multiplication comes
     * first so small percentages keep precision, then the result is truncated toward zero. For
     * example, 60 ticks at 150 gives 9000 / 100 = 90, and 7 ticks at 50 gives 350 / 100 = 3. A
     * percent of 0 yields 0.
     */
    public static long calculateAdjustedCooldown(long baseCooldownTicks, int cooldownPercent) {
        return (baseCooldownTicks * cooldownPercent) / 100;
    }

    /**
     * When the requirement is off this returns true whatever the unlock flag says. When it is on,
     * the result is exactly the unlock flag.
     */
    public static boolean isAbilityUsable(boolean advancementUnlocked, boolean requireAdvancements) {
        if (!requireAdvancements) {
            return true;
        }
        return advancementUnlocked;
    }

    /**
     * NONE and HUMAN are always allowed, and every other class reads its own boolean rule. The
     * switch expression has no default, so adding a PlayerClass constant without a case here stops
     * compilation. A null playerClass throws NullPointerException from the switch.
     */
    public static boolean isClassEnabled(PlayerClass playerClass, GameRules gameRules) {
        return switch (playerClass) {
            case NONE, HUMAN -> true;
            case EXPLOSION_MASTER -> gameRules.getBoolean(ENABLE_EXPLOSION_MASTER);
            case PORTAL_DEMON -> gameRules.getBoolean(ENABLE_PORTAL_DEMON);
            case CYBORG -> gameRules.getBoolean(ENABLE_CYBORG);
            case ICE_AGE -> gameRules.getBoolean(ENABLE_ICE_AGE);
            case RABBIT -> gameRules.getBoolean(ENABLE_RABBIT);
            case LORD_OF_THE_BURNING_SKIES -> gameRules.getBoolean(ENABLE_LORD_OF_THE_BURNING_SKIES);
            case KRYSTELL -> gameRules.getBoolean(ENABLE_KRYSTELL);
            case LICH_ZEN -> gameRules.getBoolean(ENABLE_LICH_ZEN);
            case LAVADON -> gameRules.getBoolean(ENABLE_LAVADON);
            case TIME_DRAGON -> gameRules.getBoolean(ENABLE_TIME_DRAGON);
            case VOID_LORD -> gameRules.getBoolean(ENABLE_VOID_LORD);
            case WORLD_EATER -> gameRules.getBoolean(ENABLE_WORLD_EATER);
        };
    }
}
