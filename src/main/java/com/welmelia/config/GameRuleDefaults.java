/*
 * Holds server-wide default values for the mod's gamerules and keeps them in a pretty-printed JSON
 * file. The first call to getInstance builds the single shared object and loads it. load either
 * writes the built-in defaults out when no file exists, or overwrites each field whose key is
 * present in the file, so keys missing from the file keep the field initializers. save writes all
 * seven fields plus a descriptive _comment key that load never reads, and callers read the values
 * only through the getters.
 */
package com.welmelia.config;

import com.welmelia.WelmeliaMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GameRuleDefaults {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory; its parent is the
     * config directory that save creates.
     */
    private static final String CONFIG_FILE = "config/welmelia_gamerules.json";

    private int playerDamageCapPercent = 100;
    private boolean keepClassAfterDeath = false;
    private int abilityCooldownPercent = 100;
    private boolean abilityBlockDestruction = true;
    private int baseDoubleJumps = 1;
    private int dashDistancePercent = 100;
    /**
     * Cooldown in game ticks; 60 is three seconds at the standard 20 ticks per second.
     */
    private int dashCooldownTicks = 60;

    private static GameRuleDefaults instance;

    /**
     * Creates and loads the instance on the first call only; later calls return the same object
     * without rereading the file, so edits to the file take effect only after another explicit
     * load call.
     */
    public static GameRuleDefaults getInstance() {
        if (instance == null) {
            instance = new GameRuleDefaults();
            instance.load();
        }
        return instance;
    }

    public void load() {
        File configFile = new File(CONFIG_FILE);
        // When no file exists, the current field values, which are still the initializers at this
        // point, are written out so there is a file to edit.
        if (!configFile.exists()) {
            save();
            WelmeliaMod.LOGGER.info("Created default gamerule config file at {}", CONFIG_FILE);
            return;
        }

        try (FileReader reader = new FileReader(configFile)) {
            // The top level must be a JSON object; each key below is read only if present, so a
            // file holding just {"baseDoubleJumps": 2} changes that one value and leaves the other
            // six at their initializers.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();

            if (json.has("playerDamageCapPercent")) {
                playerDamageCapPercent = json.get("playerDamageCapPercent").getAsInt();
            }
            if (json.has("keepClassAfterDeath")) {
                keepClassAfterDeath = json.get("keepClassAfterDeath").getAsBoolean();
            }
            if (json.has("abilityCooldownPercent")) {
                abilityCooldownPercent = json.get("abilityCooldownPercent").getAsInt();
            }
            if (json.has("abilityBlockDestruction")) {
                abilityBlockDestruction = json.get("abilityBlockDestruction").getAsBoolean();
            }
            if (json.has("baseDoubleJumps")) {
                baseDoubleJumps = json.get("baseDoubleJumps").getAsInt();
            }
            if (json.has("dashDistancePercent")) {
                dashDistancePercent = json.get("dashDistancePercent").getAsInt();
            }
            if (json.has("dashCooldownTicks")) {
                dashCooldownTicks = json.get("dashCooldownTicks").getAsInt();
            }

            WelmeliaMod.LOGGER.info("Loaded gamerule defaults from config file");
        } catch (IOException e) {
            // On an I/O error the fields keep whatever values they already hold.
            WelmeliaMod.LOGGER.error("Failed to load gamerule config, using defaults", e);
        }
    }

    public void save() {
        File configFile = new File(CONFIG_FILE);
        // Creates the config directory first so the FileWriter below has somewhere to write on a
        // fresh setup; the mkdirs result is not checked.
        configFile.getParentFile().mkdirs();

        JsonObject json = new JsonObject();
        json.addProperty("_comment", "Default gamerule values for new worlds. Modify these to change the defaults when creating a world.");
        json.addProperty("playerDamageCapPercent", playerDamageCapPercent);
        json.addProperty("keepClassAfterDeath", keepClassAfterDeath);
        json.addProperty("abilityCooldownPercent", abilityCooldownPercent);
        json.addProperty("abilityBlockDestruction", abilityBlockDestruction);
        json.addProperty("baseDoubleJumps", baseDoubleJumps);
        json.addProperty("dashDistancePercent", dashDistancePercent);
        json.addProperty("dashCooldownTicks", dashCooldownTicks);

        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            WelmeliaMod.LOGGER.error("Failed to save gamerule config", e);
        }
    }

    // Getters for default values

    public int getPlayerDamageCapPercent() {
        return playerDamageCapPercent;
    }

    public boolean getKeepClassAfterDeath() {
        return keepClassAfterDeath;
    }

    public int getAbilityCooldownPercent() {
        return abilityCooldownPercent;
    }

    public boolean getAbilityBlockDestruction() {
        return abilityBlockDestruction;
    }

    public int getBaseDoubleJumps() {
        return baseDoubleJumps;
    }

    public int getDashDistancePercent() {
        return dashDistancePercent;
    }

    public int getDashCooldownTicks() {
        return dashCooldownTicks;
    }
}
