/*
 * Supplies the game-rule category that every Welmelia rule uses, which is the vanilla MISC
 * category, and logs that choice when asked.
 */
package com.welmelia;

import net.minecraft.world.level.GameRules;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRulesCategoryExtension {

    private static final Logger LOGGER = LoggerFactory.getLogger(GameRulesCategoryExtension.class);

    public static final GameRules.Category WELMELIA = GameRules.Category.MISC;

    public static void init() {
        LOGGER.info("Welmelia gamerules will use MISC category");
    }

    public static GameRules.Category getCategory() {
        return WELMELIA;
    }
}
