/*
 * Keeps the client's copy of many per-ability values in static fields: cooldowns, double-jump
 * counters, unlock flags, toggles, mining and eating modes, a contact bitfield and warp state.
 * Because everything is static, there is one shared copy for the whole client, and it lasts across
 * worlds and players until a setter overwrites it. Most setters store values as given. A few
 * accept only listed values and silently keep the old value otherwise. The display and is-style
 * helpers derive text or booleans from the stored fields.
 */
package com.welmelia.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientCooldownData {
    private static long ability1Cooldown = 0;
    private static long ability2Cooldown = 0;
    private static long ability2MaxCooldown = 200L; // Default Max Cooldown (10s)
    private static long ability3Cooldown = 0;
    private static long ability4Cooldown = 0;
    private static long dashCooldown = 0;

    // Doppelsprung-Daten
    private static int doubleJumpRemaining = 1;
    /**
     * These start with the same values as DoubleJumpData's field defaults, 1 remaining and 1
     * maximum with no deadlines, and change only through setDoubleJumpData.
     */
    private static int doubleJumpMax = 1;
    private static long doubleJumpCooldownEnd = 0;
    private static long doubleJumpLandingCooldownEnd = 0;

    // Ability-Unlock-Status
    private static boolean ability1Unlocked = false;
    /**
     * Every ability starts locked on the client until its setter is called.
     */
    private static boolean ability2Unlocked = false;
    private static boolean ability3Unlocked = false;
    private static boolean ability4Unlocked = false;
    
    // Dragon Lord System
    private static int soulCount = 0;

    // Supreme Carrot & Wild Rabbit
    private static int rabbitVariant = 0;
    /**
     * Toggles like this one default to enabled, while carrotRushActive starts false with no end
     * time.
     */
    private static boolean waterLavaWalkEnabled = true;
    private static boolean carrotRushActive = false;
    private static long carrotRushEndTime = 0;
    
    // Ice Age: Water Walk toggle
    private static boolean iceAgeWaterWalkEnabled = true;

    // Lord Lich: Lava Walk toggle
    private static boolean lordLavaWalkEnabled = true;

    // Particle Aura
    private static boolean particleAuraEnabled = true;

    // Silent Stun
    private static long silentStunEndTime = 0;
    
    // Krystell Township - Smart Mining System
    private static int krystellMiningMode = 5; // Default: 5x5
    
    // Lava Lady: Folienaugen Explosion Power Reduction
    private static int explosionPowerReduction = 0; // 0, 4, 8, 12, 15 (0 = keine Reduktion)

    // WorldEater Mining System
    private static int worldEaterMiningMode = 9; // Default: 9x9
    private static int worldEaterEatingMode = 0; // 0 = Both ON, 1 = Rightclick Only, 2 = Mining Only, 3 = Both OFF
    
    // Wild Rabbit: Jeder Spieler speichert seine eigene Variante
    private static final Map<UUID, Integer> playerRabbitVariants = new HashMap<>();

    // Wild Rabbit Mining System
    private static boolean rabbitMiningEnabled = true;

    // WorldEater Auto-Smelt System
    private static boolean worldEaterAutoSmeltEnabled = true;
    
    // Lich Zen: Self Master Contact System (1-6)
    private static int lichZenSelfContacts = 0; // Bitfield: bit 0-5 = contacts 1-6

    // Lavadon: Remaining Book Count
    private static int lavadonRemainingBooks = 4;

    /**
     * Stored as given with no range check; the count starts at 4.
     */
    public static void setLavadonRemainingBooks(int remaining) { lavadonRemainingBooks = remaining; }
    public static int getLavadonRemainingBooks() { return lavadonRemainingBooks; }

    // Aether Warp Pro state
    private static boolean warpActive = false;
    /**
     * Warp state starts inactive with no end time and no charges; setWarpData writes all three
     * together.
     */
    private static long warpEndTime = 0;
    private static int warpCharges = 0;

    public static void setAbility1Cooldown(long cooldown) {
        ability1Cooldown = cooldown;
    }

    public static void setAbility2Cooldown(long cooldown) {
        ability2Cooldown = cooldown;
    }

    /**
     * Values of zero or below are ignored, so 0 or -5 leave the previous maximum (200 at start) in
     * place and the maximum stays positive.
     */
    public static void setAbility2MaxCooldown(long maxCooldown) {
        if (maxCooldown > 0) {
            ability2MaxCooldown = maxCooldown;
        }
    }

    public static long getAbility2MaxCooldown() {
        return ability2MaxCooldown;
    }
    
    public static void setAbility3Cooldown(long cooldown) {
        ability3Cooldown = cooldown;
    }

    public static void setAbility4Cooldown(long cooldown) {
        ability4Cooldown = cooldown;
    }
    
    public static void setDashCooldown(long cooldown) {
        dashCooldown = cooldown;
    }

    /**
     * All four values are written in one call, so the remaining count, the maximum and both
     * deadlines always come from the same update.
     */
    public static void setDoubleJumpData(int remaining, int max, long cooldownEnd, long landingCooldownEnd) {
        doubleJumpRemaining = remaining;
        doubleJumpMax = max;
        doubleJumpCooldownEnd = cooldownEnd;
        doubleJumpLandingCooldownEnd = landingCooldownEnd;
    }
    
    public static long getAbility1Cooldown() {
        return ability1Cooldown;
    }
    
    public static long getAbility2Cooldown() {
        return ability2Cooldown;
    }
    
    public static long getAbility3Cooldown() {
        return ability3Cooldown;
    }

    public static long getAbility4Cooldown() {
        return ability4Cooldown;
    }
    
    public static long getDashCooldown() {
        return dashCooldown;
    }

    public static int getDoubleJumpRemaining() {
        return doubleJumpRemaining;
    }

    public static int getDoubleJumpMax() {
        return doubleJumpMax;
    }

    public static long getDoubleJumpCooldownEnd() {
        return doubleJumpCooldownEnd;
    }

    public static long getDoubleJumpLandingCooldownEnd() {
        return doubleJumpLandingCooldownEnd;
    }

    /**
     * Each unlock flag has its own one-line setter and getter, with no further checks.
     */
    public static void setAbility1Unlocked(boolean unlocked) { ability1Unlocked = unlocked; }
    public static void setAbility2Unlocked(boolean unlocked) { ability2Unlocked = unlocked; }
    public static void setAbility3Unlocked(boolean unlocked) { ability3Unlocked = unlocked; }
    public static void setAbility4Unlocked(boolean unlocked) { ability4Unlocked = unlocked; }

    public static boolean isAbility1Unlocked() { return ability1Unlocked; }
    public static boolean isAbility2Unlocked() { return ability2Unlocked; }
    public static boolean isAbility3Unlocked() { return ability3Unlocked; }
    public static boolean isAbility4Unlocked() { return ability4Unlocked; }
    
    /**
     * Stored as given; no bound is applied.
     */
    public static void setSoulCount(int count) {
        soulCount = count;
    }
    
    public static int getSoulCount() {
        return soulCount;
    }
    
    // Supreme Carrot & Wild Rabbit Getters&Setters
    public static void setRabbitVariant(int variant) {
        rabbitVariant = variant;
    }
    
    public static int getRabbitVariant() {
        return rabbitVariant;
    }
    
    /**
     * One flag covers both water and lava; the Ice Age and Lord Lich toggles below are separate
     * fields that this flag does not affect.
     */
    public static void setWaterLavaWalkEnabled(boolean enabled) {
        waterLavaWalkEnabled = enabled;
    }
    
    public static boolean isWaterLavaWalkEnabled() {
        return waterLavaWalkEnabled;
    }

    /**
     * Overwrites any earlier entry for the same UUID; each entry stays until
     * removePlayerRabbitVariant is called for that player.
     */
    public static void setPlayerRabbitVariant(UUID playerUUID, int variant) {
        playerRabbitVariants.put(playerUUID, variant);
    }
    
    /**
     * A player with no entry reads as 0, which matches the starting rabbitVariant.
     */
    public static int getPlayerRabbitVariant(UUID playerUUID) {
        return playerRabbitVariants.getOrDefault(playerUUID, 0);
    }
    
    public static void removePlayerRabbitVariant(UUID playerUUID) {
        playerRabbitVariants.remove(playerUUID);
    }
    
    /**
     * The active flag and carrotRushEndTime are independent fields. isCarrotRushActive returns the
     * flag alone without comparing any time, unlike isWarpActiveNow.
     */
    public static void setCarrotRushActive(boolean active) {
        carrotRushActive = active;
    }
    
    public static boolean isCarrotRushActive() {
        return carrotRushActive;
    }
    
    public static void setCarrotRushEndTime(long time) {
        carrotRushEndTime = time;
    }
    
    public static long getCarrotRushEndTime() {
        return carrotRushEndTime;
    }
    
    // Ice Age: Water Walk Methoden
    public static void setIceAgeWaterWalkEnabled(boolean enabled) {
        iceAgeWaterWalkEnabled = enabled;
    }

    public static boolean isIceAgeWaterWalkEnabled() {
        return iceAgeWaterWalkEnabled;
    }

    // Lord Lich: Lava Walk Methoden
    public static void setLordLavaWalkEnabled(boolean enabled) {
        lordLavaWalkEnabled = enabled;
    }

    public static boolean isLordLavaWalkEnabled() {
        return lordLavaWalkEnabled;
    }

    // Particle Aura Methoden
    public static void setParticleAuraEnabled(boolean enabled) {
        particleAuraEnabled = enabled;
    }

    public static boolean isParticleAuraEnabled() {
        return particleAuraEnabled;
    }

    // Void Sight
    private static boolean voidSightEnabled = true;

    /**
     * Void sight starts enabled, like the other toggles.
     */
    public static void setVoidSightEnabled(boolean enabled) { voidSightEnabled = enabled; }
    public static boolean isVoidSightEnabled() { return voidSightEnabled; }
    
    // Silent Stun Methoden
    public static void setSilentStunEndTime(long time) {
        silentStunEndTime = time;
    }

    public static long getSilentStunEndTime() {
        return silentStunEndTime;
    }

    /**
     * An end time of 0 means no stun at all. Otherwise the stun lasts until the current time
     * reaches the end: with an end of 500, time 499 gives true and 500 gives false.
     */
    public static boolean isSilentlyStunned(long currentTime) {
        return silentStunEndTime > 0 && currentTime < silentStunEndTime;
    }
    
    // Krystell Township - Mining System Methoden
    public static void setKrystellMiningMode(int mode) {
        // Nur erlaubte Werte: 1, 3, 5 (Standard)
        if (mode == 1 || mode == 3 || mode == 5) {
            // Any other mode, such as 7, is ignored and the previous mode (5 at start) stays.
            krystellMiningMode = mode;
        }
    }
    
    public static int getKrystellMiningMode() { 
        return krystellMiningMode; 
    }
    
    /**
     * Builds the grid label from the mode, so 3 gives "3x3".
     */
    public static String getKrystellMiningModeDisplay() { 
        return krystellMiningMode + "x" + krystellMiningMode; 
    }
    
    // Lava Lady: Explosion Power Reduction Methoden
    public static void setExplosionPowerReduction(int reduction) {
        // Nur erlaubte Werte: 0 (keine Reduktion), 4, 8, 12, 15
        if (reduction == 0 || reduction == 4 || reduction == 8 || reduction == 12 || reduction == 15) {
            // Values outside the list, such as 10, leave the reduction unchanged.
            explosionPowerReduction = reduction;
        }
    }
    
    public static int getExplosionPowerReduction() { 
        return explosionPowerReduction; 
    }
    
    /**
     * A minus sign is always added, so zero reduction shows as "-0".
     */
    public static String getExplosionPowerReductionDisplay() { 
        return "-" + explosionPowerReduction; 
    }
    
    // WorldEater: Mining System Methoden
    public static void setWorldEaterMiningMode(int mode) {
        // Adds 9 to the Krystell set of sizes; any other value is ignored.
        if (mode == 1 || mode == 3 || mode == 5 || mode == 9) {
            worldEaterMiningMode = mode;
        }
    }
    
    public static int getWorldEaterMiningMode() { return worldEaterMiningMode; }
    
    /**
     * Uses the same label pattern as Krystell, so 9 gives "9x9".
     */
    public static String getWorldEaterMiningModeDisplay() {
        return worldEaterMiningMode + "x" + worldEaterMiningMode;
    }
    
    public static void setWorldEaterEatingMode(int mode) {
        // Modes outside 0 to 3 are dropped, so through this setter the field stays in 0 to 3 and
        // the display switch's default branch is not reached.
        if (mode >= 0 && mode <= 3) worldEaterEatingMode = mode;
    }
    
    public static int getWorldEaterEatingMode() { return worldEaterEatingMode; }
    
    /**
     * Maps the stored mode to its label, using "Both ON" for mode 0 and for the fallback.
     */
    public static String getWorldEaterEatingModeDisplay() {
        switch (worldEaterEatingMode) {
            case 0: return "Both ON";
            case 1: return "Right-click";
            case 2: return "Mining";
            case 3: return "Both OFF";
            default: return "Both ON";
        }
    }
    
    /**
     * Mode 0 enables both kinds of eating, 1 enables only right-click and 2 only mining; mode 3
     * makes both of these methods return false.
     */
    public static boolean isRightClickEatingEnabled() { return worldEaterEatingMode == 0 || worldEaterEatingMode == 1; }
    public static boolean isMiningEatingEnabled() { return worldEaterEatingMode == 0 || worldEaterEatingMode == 2; }
    
    public static void setRabbitMiningEnabled(boolean enabled) { rabbitMiningEnabled = enabled; }
    
    public static boolean isRabbitMiningEnabled() { return rabbitMiningEnabled; }

    // Auto-Smelt Methoden
    public static void setWorldEaterAutoSmeltEnabled(boolean enabled) { worldEaterAutoSmeltEnabled = enabled; }
    public static boolean isWorldEaterAutoSmeltEnabled() { return worldEaterAutoSmeltEnabled; }
    
    // Lich Zen: Self Contact System
    public static void setLichZenSelfContacts(int contacts) {
        // Replaces the whole bitfield as given, without masking it to the six contact bits.
        lichZenSelfContacts = contacts;
    }
    
    public static int getLichZenSelfContacts() {
        return lichZenSelfContacts;
    }
    
    /**
     * Contact n maps to bit n-1, so contact 3 tests the mask 1 << 2 = 4. Ids outside 1 to 6 return
     * false.
     */
    public static boolean isLichZenSelfContactActive(int contactId) {
        if (contactId < 1 || contactId > 6) return false;
        return (lichZenSelfContacts & (1 << (contactId - 1))) != 0;
    }
    
    /**
     * Setting contact 3 ORs in 4 and clearing it ANDs with ~4, leaving the other bits alone.
     * Out-of-range ids change nothing.
     */
    public static void setLichZenSelfContactActive(int contactId, boolean active) {
        if (contactId < 1 || contactId > 6) return;
        if (active) {
            lichZenSelfContacts |= (1 << (contactId - 1));
        } else {
            lichZenSelfContacts &= ~(1 << (contactId - 1));
        }
    }

    // Aether Warp Pro Methoden
    public static void setWarpData(boolean active, long endTime, int charges) {
        warpActive = active;
        warpEndTime = endTime;
        warpCharges = charges;
    }

    public static boolean isWarpActive() { return warpActive; }
    public static long getWarpEndTime() { return warpEndTime; }
    public static int getWarpCharges() { return warpCharges; }
    /**
     * True only while the flag is set, the end time lies ahead and at least one charge remains;
     * e.g. active with an end of 1000 and 0 charges gives false.
     */
    public static boolean isWarpActiveNow(long currentTime) {
        return warpActive && currentTime < warpEndTime && warpCharges > 0;
    }
}
