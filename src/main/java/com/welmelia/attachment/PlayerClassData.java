/*
 * Holds one player's class state as a mutable set of fields: the chosen class, ability cooldowns
 * and unlock flags, and per-class ability state such as contracts, toggles, mining modes, timed
 * effects and summons saved at logout. Most accessors store and return values unchanged, and none
 * compares a stored time with a clock, so deciding when something expires is left to callers. Some
 * setters clamp their input or ignore values outside a fixed set, cycle methods step a mode
 * through a fixed order, and reset or clear methods return a group of related fields to their
 * initial values together. copyFrom copies state from another instance field by field and clones
 * the skin byte arrays. serializeNBT writes fields under named CompoundTag keys, and
 * deserializeNBT reads them back, uses defaults for missing keys and replaces invalid mode values
 * with their defaults.
 */
package com.welmelia.attachment;

import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * ====================================================================================
 * PLAYER CLASS DATA - Zentrale Datenspeicher-Klasse für Spielerklassen und Fähigkeiten
 * ====================================================================================
 *
 * - Alle Felder haben Getter/Setter
 * - copyFrom() kopiert die Daten aus einer anderen Instanz
 * - serializeNBT/deserializeNBT speichern und laden die Daten als NBT
 * ====================================================================================
 */
public class PlayerClassData implements INBTSerializable<CompoundTag> {
    
    /* ======================================================================================
     * 1. BASIS-DATEN
     * Kernfelder: Welche Klasse, Cooldowns, welche Fähigkeiten freigeschaltet
     * ====================================================================================== */

    private PlayerClass playerClass = PlayerClass.NONE;
    /**
     * Tracked apart from playerClass: setPlayerClass never changes it, so callers that choose or
     * reset a class must update both fields.
     */
    private boolean hasSelectedClass = false;
    
    // Cooldowns
    private long abilityCooldown = 0;   // Cooldown für Fähigkeit 1
    /**
     * Cooldowns are plain longs that are stored and returned unchanged; nothing here compares them
     * with a game time, so whether a value is an end tick or a remaining duration is up to the
     * callers.
     */
    private long ability2Cooldown = 0;  // Cooldown für Fähigkeit 2
    private long ability3Cooldown = 0;  // Cooldown für Fähigkeit 3
    private long ability4Cooldown = 0;  // Cooldown für Fähigkeit 4
    private long dashCooldown = 0;      // Cooldown für globalen Dash
    
    /**
     * The unlock flags start false and change only through their setters, copyFrom and
     * deserializeNBT; nothing in this class ties them to playerClass or to the cooldowns.
     */
    private boolean ability1Unlocked = false;
    private boolean ability2Unlocked = false;
    private boolean ability3Unlocked = false;
    private boolean ability4Unlocked = false;
    
    // Körperform (Standard 1)
    private int bodyForm = 1;
    // Zeit des letzten Schadens
    private long lastDamageTime = 0;
    // Ausgeschlossene Formen (Index 1-5)
    private boolean[] formExcluded = new boolean[6];
    // Benutzerdefinierte Skins pro Form (Index 1-5)
    private byte[][] portalDemonFormSkinData = new byte[6][];
    
    /* ======================================================================================
     * 2. KLASSEN-SPEZIFISCHE TOGGLES (Wichtig für die eigene Klassenlogik)
     * ====================================================================================== */

    // Lich
    private int soulCount = 0;
    // Lich-Revive Cooldown
    private long lichZenReviveCooldown = 0;
    // Lich-Selbstverträge (Bitmask für die 6 Lich-Selbstverträge)
    private int lichZenSelfContacts = 0;
    
    // Contractor
    private long contractTeleportCooldown = 0;
    /**
     * hasContract and contractWith are set independently. serializeNBT writes ContractWith only
     * when it is non-null, and deserializeNBT sets null when the key is absent, so a null partner
     * stays null after a save and load.
     */
    private boolean hasContract = false;
    private UUID contractWith = null;
    private int contractBuff = 0;
    private boolean undeadByContract = false;

    // Ende des verdoppelten Vertrags-Buffs
    private long contractBuffDoubledEndTime = 0;

    // Zweiter Vertrag
    private boolean hasSecondContract = false;
    private int secondContractBuff = 0;
    private long secondContractBuffDoubledEndTime = 0;

    // Silver Rabbit
    private int contractDebuff = 0;
    private int rabbitVariant = 0; // Variante 0-8
    // Zuhause-Position
    private boolean hasRabbitHome = false;
    /**
     * The coordinates count only while hasRabbitHome is true: serializeNBT writes them only in
     * that case, and clearRabbitHome sets them back to 0.
     */
    private double rabbitHomeX = 0;
    private double rabbitHomeY = 0;
    private double rabbitHomeZ = 0;
    /**
     * An empty string marks "no dimension recorded"; clearRabbitHome restores it, and
     * setRabbitHomePos does not change it.
     */
    private String rabbitHomeDimension = "";
    // Betäubung
    private boolean stunned = false;
    /**
     * stunned and stunEndTime are independent fields. This class never clears stunned when the end
     * time passes, so the code reading them must compare the end time with the current tick
     * itself.
     */
    private long stunEndTime = 0; // Tick-Zeit bis wann Silver Rabbit betäubt ist

    // Wasser/Lava-Laufen Toggle
    private boolean waterLavaWalkEnabled = true; // Default: aktiviert

    // Karotten-Rush Variablen
    private boolean carrotRushActive = false;
    /**
     * Like the stun pair, the active flag and end time are stored separately, and nothing here
     * turns the flag off when the end time is reached.
     */
    private long carrotRushEndTime = 0;

    // Eiszeit-Modus Variablen
    private boolean iceAgeWaterWalkEnabled = true; // Default: aktiviert

    // Lord-Modus Variablen
    private boolean lordLavaWalkEnabled = true; // Default: Lava-Gehen aktiviert

    // Wasser-Titan Variablen
    private boolean particleAuraEnabled = true; // Default: Aura-Partikel aktiviert

    // Gebrochener Voidling Variablen
    private boolean voidSightEnabled = true; // Default: Void-Sight aktiviert

    // Portal Demon WorldEater Variablen
    private boolean rabbitMiningEnabled = true; // Default: aktiviert
    /**
     * Both WorldEater toggles start true, and deserializeNBT keeps them true when their keys are
     * missing.
     */
    private boolean worldEaterAutoSmeltEnabled = true; // Default: Auto-Smelt aktiviert

    // Krystell Fragment Mining-Modus: 1=1x1, 3=3x3, 5=5x5
    private int krystellMiningMode = 5;

    // Explosion Power Reduction Modus: 0, 4, 8, 12 oder 15
    private int explosionPowerReduction = 0;

    // Gespeicherte Skelett-Beschwörungen bei Logout
    private int savedSkeletonCount = 0; // Anzahl gespeichert
    /**
     * clearSavedSummons resets the skeleton and phantom counts, their durations and
     * lastLogoutDimension together in one call.
     */
    private long savedSkeletonDuration = 0; // Verbleibende Dauer
    // Gespeicherte Phantom-Beschwörungen bei Logout
    private int savedPhantomCount = 0; // Anzahl gespeichert
    private long savedPhantomDuration = 0; // Verbleibende Dauer
    // Dimension beim Logout
    private String lastLogoutDimension = "";

    // Lavadon Modus System: 0=Melee Fire, 1=Fire Ranged, 2=Summons, 3=Enchantments
    private int lavadonMode = 0; // Default: Melee Fire Mode

    // Gespeicherte Lavadon-Beschwörungen bei Logout
    private int savedBreezeCount = 0;
    /**
     * The breeze, blaze and ghast pairs are cleared by clearSavedLavadonSummons, which does not
     * touch lastLogoutDimension.
     */
    private long savedBreezeDuration = 0;
    private int savedBlazeCount = 0;
    private long savedBlazeDuration = 0;
    private int savedGhastCount = 0;
    private long savedGhastDuration = 0;

    // Time Mage Zeitverzögerung-Variablen (Time Delay Ability)
    private boolean timeDelayActive = false;
    private long timeDelayEndTime = 0; // Tick bis wann Zeitverzögerung aktiv ist
    /**
     * This float only grows through addTimeDelayDamage; it returns to 0 through resetTimeDelay,
     * its setter or a load.
     */
    private float timeDelayDamageAccumulated = 0f; // Angesammelter Schaden

    // Oasen Mage - Wüstenwarp
    private boolean warpActive = false;
    private long warpEndTime = 0; // Tick bis wann Warp aktiv ist
    /**
     * setWarpCharges clamps to 0–30 and useWarpCharge stops at 0, but resetWarp, copyFrom and
     * deserializeNBT assign the field directly.
     */
    private int warpCharges = 0; // Warp-Ladungen (0-30)

    // Void Lord - Portal ziehen
    private boolean voidPullActive = false;
    private long voidPullEndTime = 0; // Tick bis wann Portal ziehen aktiv ist
    private double voidPullTargetX = 0; // Zielposition X
    private double voidPullTargetY = 0; // Zielposition Y
    private double voidPullTargetZ = 0; // Zielposition Z
    /**
     * resetVoidPull zeros this tick together with the active flag, end time and target position.
     */
    private long voidPullLastDamageTick = 0; // Letztes Mal dass Schaden angewendet wurde

    // Void Lord - Chaos-Fluchtprinzip
    private boolean voidEscapeActive = false;
    private long voidEscapeEndTime = 0; // Tick bis wann Schild aktiv ist
    

    // Void Lord - Tarnung
    private boolean voidLordDisguiseActive = false;
    /**
     * A null UUID, an empty name and PlayerClass.NONE together stand for "no disguise", which is
     * the state clearVoidLordDisguise restores.
     */
    private UUID voidLordDisguiseTargetUUID = null; // UUID des Tarnziels
    private String voidLordDisguiseTargetName = "";
    private PlayerClass voidLordDisguiseTargetClass = PlayerClass.NONE;
    /**
     * The disguise body form starts at 0, while bodyForm starts at 1; setVoidLordDisguise does not
     * assign it.
     */
    private int voidLordDisguiseBodyForm = 0; // Körperform der Tarnung

    // Lavadon Buch-Verkaufs-System
    private int lavadonBooksPurchasedToday = 0; // Anzahl gekaufter Bücher heute (max 4)
    /**
     * Compared for equality with the value callers pass to the Lavadon book methods; it starts at
     * 0.
     */
    private long lavadonLastPurchaseDay = 0; // Welcher Tag zuletzt gekauft wurde

    // World Eater Mining-Modus: 1=1x1, 3=3x3, 5=5x5, 9=9x9
    private int worldEaterMiningMode = 9;  // Standard ist 9x9

    // World Eater Eating-Modus: 0=Beide EIN, 1=Nur Rechtsklick, 2=Nur Mining, 3=Beide AUS
    private int worldEaterEatingMode = 0;  // Standard: Beide EIN

    // World Eater Verbrauchs-Fähigkeit
    private boolean worldEaterConsumeActive = false;
    private long worldEaterConsumeEndTime = 0; // Tick bis wann Verbrauch aktiv ist
    /**
     * activateWorldEaterConsume and resetWorldEaterConsume both set this tick back to 0.
     */
    private long worldEaterConsumeLastDamageTick = 0; // Letztes Mal dass Schaden ausgelöst wurde
    // World Eater Kriegsmodus
    private boolean worldEaterWarModeActive = false;
    /**
     * The war-mode pair is set by activateWorldEaterWarMode and cleared by resetWorldEaterWarMode,
     * and it is written to and read from NBT with the other fields.
     */
    private long worldEaterWarModeEndTime = 0; // Tick bis wann Kriegsmodus abläuft

    /**
     * All state comes from the field initializers. Several of them match the fallbacks
     * deserializeNBT uses for missing keys, such as bodyForm 1, krystellMiningMode 5 and
     * worldEaterMiningMode 9.
     */
    public PlayerClassData() {}

    public PlayerClass getPlayerClass() { return playerClass; }
    /**
     * Stores the class without resetting unlocks, cooldowns or class-specific state; callers that
     * switch classes handle those fields themselves.
     */
    public void setPlayerClass(PlayerClass playerClass) { 
        this.playerClass = playerClass; 
    }
    
    public boolean hasSelectedClass() { return hasSelectedClass; }
    public void setHasSelectedClass(boolean hasSelectedClass) { 
        this.hasSelectedClass = hasSelectedClass; 
    }
    
    public long getAbilityCooldown() { return abilityCooldown; }
    /**
     * The ability cooldown setters accept any long, including negative values, and keep them as
     * given.
     */
    public void setAbilityCooldown(long cooldown) { 
        this.abilityCooldown = cooldown; 
    }
    
    // Fähigkeit-2-Cooldown
    public long getAbility2Cooldown() { return ability2Cooldown; }
    public void setAbility2Cooldown(long cooldown) { 
        this.ability2Cooldown = cooldown; 
    }
    
    // Fähigkeit-3-Cooldown
    public long getAbility3Cooldown() { return ability3Cooldown; }
    public void setAbility3Cooldown(long cooldown) { 
        this.ability3Cooldown = cooldown; 
    }
    
    // Globaler Dash-System
    public long getDashCooldown() { return dashCooldown; }
    public void setDashCooldown(long cooldown) {
        this.dashCooldown = cooldown;
    }

    // Fähigkeit-4-Cooldown
    public long getAbility4Cooldown() { return ability4Cooldown; }
    public void setAbility4Cooldown(long cooldown) {
        this.ability4Cooldown = cooldown;
    }

    public boolean isAbility1Unlocked() { return ability1Unlocked; }
    public void setAbility1Unlocked(boolean unlocked) { 
        this.ability1Unlocked = unlocked; 
    }
    
    public boolean isAbility2Unlocked() { return ability2Unlocked; }
    public void setAbility2Unlocked(boolean unlocked) { 
        this.ability2Unlocked = unlocked; 
    }
    
    public boolean isAbility3Unlocked() { return ability3Unlocked; }
    public void setAbility3Unlocked(boolean unlocked) { 
        this.ability3Unlocked = unlocked; 
    }
    
    // Fähigkeit-4-Freischaltstatus
    public boolean isAbility4Unlocked() { return ability4Unlocked; }
    public void setAbility4Unlocked(boolean unlocked) {
        this.ability4Unlocked = unlocked;
    }

    // Körperform (Standard 1)
    public int getBodyForm() { return bodyForm; }
    /**
     * Accepts any int, unlike the form-indexed methods below, which act only on forms 1 to 5.
     */
    public void setBodyForm(int bodyForm) { this.bodyForm = bodyForm; }

    // Zeit des letzten Schadens
    public long getLastDamageTime() { return lastDamageTime; }
    /**
     * Stored as given and never compared with a clock inside this class.
     */
    public void setLastDamageTime(long time) { this.lastDamageTime = time; }
    
    // ===== PORTAL DEMON - Ausgeschlossene Formen =====
    public boolean isFormExcluded(int form) {
        // Both arrays have six slots and slot 0 is never used. An index outside 1–5, such as 0 or
        // 6, returns false instead of throwing.
        if (form < 1 || form > 5) return false;
        return formExcluded[form];
    }
    
    public void setFormExcluded(int form, boolean excluded) {
        // An out-of-range form is ignored without any error, so a call with form 6 leaves every
        // flag unchanged.
        if (form < 1 || form > 5) return;
        formExcluded[form] = excluded;
    }
    
    // ===== PORTAL DEMON - Benutzerdefinierte Formen-Skins =====
    public byte[] getPortalDemonFormSkinData(int form) {
        // Returns the stored array itself, not a copy, so writing into the result changes the skin
        // this object holds. An out-of-range form returns null, the same result as a form that has
        // no skin.
        if (form < 1 || form > 5) return null;
        return portalDemonFormSkinData[form];
    }
    
    public boolean hasPortalDemonFormSkin(int form) {
        if (form < 1 || form > 5) return false;
        // An empty array counts as "no skin". This matches serializeNBT, which skips empty arrays,
        // so an empty skin comes back as null after a reload.
        return portalDemonFormSkinData[form] != null && portalDemonFormSkinData[form].length > 0;
    }
    
    public void setPortalDemonFormSkinData(int form, byte[] skinData) {
        if (form < 1 || form > 5) return;
        // Keeps the caller's array reference, so later changes the caller makes to that array are
        // seen here. Passing null has the same effect as clearPortalDemonFormSkin.
        this.portalDemonFormSkinData[form] = skinData;
    }
    
    public void clearPortalDemonFormSkin(int form) {
        if (form < 1 || form > 5) return;
        // After this, hasPortalDemonFormSkin returns false for the form and serializeNBT writes no
        // FormSkinData key for it.
        this.portalDemonFormSkinData[form] = null;
    }
    // Lich-Seelen-System
    public int getSoulCount() { return soulCount; }
    public void setSoulCount(int soulCount) {
        // Selbstvertrag 1 hebt das Seelen-Maximum von 100 auf 200
        int max = isLichZenSelfContactActive(1) ? 200 : 100;
        // Example: with contract 1 off, 150 becomes 100 and -5 becomes 0; with contract 1 on, 250
        // becomes 200. Turning contract 1 off later does not lower a stored count above 100 until
        // the next call here, so toggle the contract before setting the count.
        this.soulCount = Math.max(0, Math.min(max, soulCount));
    }

    // Lich-Selbstvertrag-System (6 Verträge)
    public long getLichZenReviveCooldown() { return lichZenReviveCooldown; }
    public void setLichZenReviveCooldown(long cooldown) { this.lichZenReviveCooldown = cooldown; }
    public int getLichZenSelfContacts() { return lichZenSelfContacts; }
    /**
     * Stores the whole mask without checking it; bits above the sixth are kept but never read by
     * isLichZenSelfContactActive.
     */
    public void setLichZenSelfContacts(int contacts) { this.lichZenSelfContacts = contacts; }
    public boolean isLichZenSelfContactActive(int id) {
        if (id < 1 || id > 6) return false;
        // Contract id maps to bit id-1: id 1 tests value 1 and id 3 tests value 4. A mask of 5
        // (binary 101) means contracts 1 and 3 are active and contract 2 is not.
        return (this.lichZenSelfContacts & (1 << (id - 1))) != 0;
    }
    public void toggleLichZenSelfContact(int id) {
        if (id < 1 || id > 6) return;
        // XOR flips only the chosen bit: mask 5 with toggle(1) becomes 4, and a second toggle(1)
        // brings it back to 5. An id outside 1–6 is ignored.
        this.lichZenSelfContacts ^= (1 << (id - 1));
    }

    // Contractor-System
    public long getContractTeleportCooldown() { return contractTeleportCooldown; }
    public void setContractTeleportCooldown(long cooldown) { 
        this.contractTeleportCooldown = cooldown; 
    }
    
    public boolean hasContract() { return hasContract; }
    public void setHasContract(boolean hasContract) { 
        this.hasContract = hasContract; 
    }
    
    public UUID getContractWith() { return contractWith; }
    /**
     * Accepts null; serializeNBT then leaves out the ContractWith key.
     */
    public void setContractWith(UUID contractWith) { 
        this.contractWith = contractWith; 
    }
    
    public int getContractBuff() { return contractBuff; }
    public void setContractBuff(int contractBuff) { 
        this.contractBuff = contractBuff; 
    }
    
    public boolean isUndeadByContract() { return undeadByContract; }
    public void setUndeadByContract(boolean undeadByContract) { 
        this.undeadByContract = undeadByContract; 
    }
    
    // Vertragsbruch des Contractors
    private boolean contractBroken = false;
    
    /**
     * contractBroken is declared here among the methods, but copyFrom, serializeNBT and
     * deserializeNBT handle it like the fields at the top of the class.
     */
    public boolean hasContractBroken() { return contractBroken; }
    public void setContractBroken(boolean contractBroken) { 
        this.contractBroken = contractBroken; 
    }
    
    // Debuff des Silver Rabbit
    public int getContractDebuff() { return contractDebuff; }
    public void setContractDebuff(int contractDebuff) { 
        this.contractDebuff = contractDebuff; 
    }
    
    // Variante des Silver Rabbit (0-8)
    public int getRabbitVariant() { return rabbitVariant; }
    public void setRabbitVariant(int rabbitVariant) { 
        // Clamps to 0-8. For example, 9 → 8 and -2 → 0.
        this.rabbitVariant = Math.max(0, Math.min(8, rabbitVariant)); 
    }
    
    // Zuhause-Position
    public void setRabbitHomePos(double x, double y, double z) {
        this.rabbitHomeX = x;
        this.rabbitHomeY = y;
        this.rabbitHomeZ = z;
        // Sets the flag but leaves rabbitHomeDimension as it was, so callers also call
        // setRabbitHomeDimension; otherwise the old or empty dimension stays with the new
        // coordinates.
        this.hasRabbitHome = true;
    }
    
    public boolean hasRabbitHome() { return hasRabbitHome; }
    public double getRabbitHomeX() { return rabbitHomeX; }
    public double getRabbitHomeY() { return rabbitHomeY; }
    public double getRabbitHomeZ() { return rabbitHomeZ; }
    public String getRabbitHomeDimension() { return rabbitHomeDimension; }
    /**
     * Does not set hasRabbitHome. Because serializeNBT writes the dimension only when that flag is
     * true, a dimension set without a position is not saved.
     */
    public void setRabbitHomeDimension(String dim) { this.rabbitHomeDimension = dim; }
    
    public void clearRabbitHome() {
        // Puts all five home fields back to their initial values, so a later save writes only
        // HasRabbitHome = false.
        this.hasRabbitHome = false;
        this.rabbitHomeX = 0;
        this.rabbitHomeY = 0;
        this.rabbitHomeZ = 0;
        this.rabbitHomeDimension = "";
    }
    
    // Betäubungs-System für Silver Rabbit
    public boolean isStunned() { return stunned; }
    /**
     * Stores the flag only; it is independent of stunEndTime.
     */
    public void setStunned(boolean stunned) { this.stunned = stunned; }
    
    public long getStunEndTime() { return stunEndTime; }
    public void setStunEndTime(long endTime) { this.stunEndTime = endTime; }
    
    // Ende des verdoppelten Vertrags-Buffs
    public long getContractBuffDoubledEndTime() { return contractBuffDoubledEndTime; }
    /**
     * Stored as given; the first and second contracts each have their own end time.
     */
    public void setContractBuffDoubledEndTime(long time) { this.contractBuffDoubledEndTime = time; }
    
    // Zweiter Vertrag
    public boolean hasSecondContract() { return hasSecondContract; }
    /**
     * The second-contract fields are separate from the first contract's fields, and hasContract
     * does not affect them.
     */
    public void setHasSecondContract(boolean has) { this.hasSecondContract = has; }
    
    public int getSecondContractBuff() { return secondContractBuff; }
    public void setSecondContractBuff(int buff) { this.secondContractBuff = buff; }
    
    public long getSecondContractBuffDoubledEndTime() { return secondContractBuffDoubledEndTime; }
    public void setSecondContractBuffDoubledEndTime(long time) { this.secondContractBuffDoubledEndTime = time; }
    
    // Toggle für Wasser/Lava-Gehen
    public boolean isWaterLavaWalkEnabled() { return waterLavaWalkEnabled; }
    /**
     * The walk and aura toggles below all start true, and deserializeNBT keeps them true when
     * their keys are missing.
     */
    public void setWaterLavaWalkEnabled(boolean enabled) { this.waterLavaWalkEnabled = enabled; }

    // Karotten-Rush
    public boolean isCarrotRushActive() { return carrotRushActive; }
    public void setCarrotRushActive(boolean active) { this.carrotRushActive = active; }

    public long getCarrotRushEndTime() { return carrotRushEndTime; }
    public void setCarrotRushEndTime(long endTime) { this.carrotRushEndTime = endTime; }

    // Eiszeit-Modus Wasser-Gehen
    public boolean isIceAgeWaterWalkEnabled() { return iceAgeWaterWalkEnabled; }
    public void setIceAgeWaterWalkEnabled(boolean enabled) { this.iceAgeWaterWalkEnabled = enabled; }

    // Lord-Modus Lava-Gehen
    public boolean isLordLavaWalkEnabled() { return lordLavaWalkEnabled; }
    public void setLordLavaWalkEnabled(boolean enabled) { this.lordLavaWalkEnabled = enabled; }

    // Wasser-Titan Aura-Partikel
    public boolean isParticleAuraEnabled() { return particleAuraEnabled; }
    public void setParticleAuraEnabled(boolean enabled) { this.particleAuraEnabled = enabled; }

    // Gebrochener Voidling Void-Sight
    public boolean isVoidSightEnabled() { return voidSightEnabled; }
    public void setVoidSightEnabled(boolean enabled) { this.voidSightEnabled = enabled; }

    // Portal Demon WorldEater Rabbit Mining
    public boolean isRabbitMiningEnabled() { return rabbitMiningEnabled; }
    public void setRabbitMiningEnabled(boolean enabled) { this.rabbitMiningEnabled = enabled; }

    /**
     * Returns the new state, so a caller can show the result without a second read; for example,
     * true becomes false and false is returned.
     */
    public boolean toggleRabbitMining() {
        this.rabbitMiningEnabled = !this.rabbitMiningEnabled;
        return this.rabbitMiningEnabled;
    }

    // WorldEater Auto-Smelt Toggle
    public boolean isWorldEaterAutoSmeltEnabled() { return worldEaterAutoSmeltEnabled; }
    public void setWorldEaterAutoSmeltEnabled(boolean enabled) { this.worldEaterAutoSmeltEnabled = enabled; }

    /**
     * Like toggleRabbitMining, this flips the flag and returns the value after the flip.
     */
    public boolean toggleWorldEaterAutoSmelt() {
        this.worldEaterAutoSmeltEnabled = !this.worldEaterAutoSmeltEnabled;
        return this.worldEaterAutoSmeltEnabled;
    }

    // Krystell Fragment Mining-Modus
    // Zyklen: 5 → 3 → 1 → 5
    public int getKrystellMiningMode() { return krystellMiningMode; }
    public void setKrystellMiningMode(int mode) {
        // Any other value, such as 4, is ignored without error and the current mode stays.
        if (mode == 1 || mode == 3 || mode == 5)
            this.krystellMiningMode = mode;
    }
    public int cycleKrystellMiningMode() {
        // Any value outside 1, 3 and 5 falls to the default branch and becomes 5, so the cycle
        // recovers from an unexpected stored mode.
        switch (krystellMiningMode) {
            case 3 -> krystellMiningMode = 1;
            case 5 -> krystellMiningMode = 3;
            default -> krystellMiningMode = 5;
        }
        return krystellMiningMode;
    }

    // Explosionskraft-Reduzierungsmodus
    public int getExplosionPowerReduction() { return explosionPowerReduction; }
    public void setExplosionPowerReduction(int reduction) {
        // Only the five listed steps are accepted; for example, 10 is ignored and the current
        // reduction stays.
        if (reduction == 0 || reduction == 4 || reduction == 8 || reduction == 12 || reduction == 15)
            this.explosionPowerReduction = reduction;
    }
    public int cycleExplosionPowerReduction() {
        // 15 goes back to 0, and so does any value outside the five steps, through the default
        // branch.
        switch (explosionPowerReduction) {
            case  0 -> explosionPowerReduction = 4;
            case  4 -> explosionPowerReduction = 8;
            case  8 -> explosionPowerReduction = 12;
            case 12 -> explosionPowerReduction = 15;
            default -> explosionPowerReduction = 0;
        }
        return explosionPowerReduction;
    }

    // Gespeicherte Skelett- und Phantom-Beschwörungen
    public int getSavedSkeletonCount() { return savedSkeletonCount; }
    /**
     * The saved-summon setters take any count or duration without checks.
     */
    public void setSavedSkeletonCount(int count) { this.savedSkeletonCount = count; }

    public long getSavedSkeletonDuration() { return savedSkeletonDuration; }
    public void setSavedSkeletonDuration(long duration) { this.savedSkeletonDuration = duration; }

    public int getSavedPhantomCount() { return savedPhantomCount; }
    public void setSavedPhantomCount(int count) { this.savedPhantomCount = count; }

    public long getSavedPhantomDuration() { return savedPhantomDuration; }
    public void setSavedPhantomDuration(long duration) { this.savedPhantomDuration = duration; }

    public String getLastLogoutDimension() { return lastLogoutDimension; }
    public void setLastLogoutDimension(String dim) { this.lastLogoutDimension = dim; }

    /**
     * Leaves the Lavadon breeze, blaze and ghast fields alone; those are cleared by
     * clearSavedLavadonSummons.
     */
    public void clearSavedSummons() {
        this.savedSkeletonCount = 0;
        this.savedSkeletonDuration = 0;
        this.savedPhantomCount = 0;
        this.savedPhantomDuration = 0;
        this.lastLogoutDimension = "";
    }

    // Lavadon gespeicherter Beschwörungsspeicher
    public int getSavedBreezeCount() { return savedBreezeCount; }
    public void setSavedBreezeCount(int count) { this.savedBreezeCount = count; }

    public long getSavedBreezeDuration() { return savedBreezeDuration; }
    public void setSavedBreezeDuration(long duration) { this.savedBreezeDuration = duration; }

    public int getSavedBlazeCount() { return savedBlazeCount; }
    public void setSavedBlazeCount(int count) { this.savedBlazeCount = count; }

    public long getSavedBlazeDuration() { return savedBlazeDuration; }
    public void setSavedBlazeDuration(long duration) { this.savedBlazeDuration = duration; }

    public int getSavedGhastCount() { return savedGhastCount; }
    public void setSavedGhastCount(int count) { this.savedGhastCount = count; }

    public long getSavedGhastDuration() { return savedGhastDuration; }
    public void setSavedGhastDuration(long duration) { this.savedGhastDuration = duration; }

    /**
     * Does not reset lastLogoutDimension, which belongs to clearSavedSummons.
     */
    public void clearSavedLavadonSummons() {
        this.savedBreezeCount = 0;
        this.savedBreezeDuration = 0;
        this.savedBlazeCount = 0;
        this.savedBlazeDuration = 0;
        this.savedGhastCount = 0;
        this.savedGhastDuration = 0;
    }

    // Lavadon Modus System
    public int getLavadonMode() { return lavadonMode; }
    public void setLavadonMode(int mode) {
        // An out-of-range mode is ignored, which keeps the value between 0 and 3 as the cycle
        // methods expect.
        if (mode >= 0 && mode <= 3)
            this.lavadonMode = mode;
    }

    // Lavadon: Modus weitergeben (0 → 1 → 2 → 3 → 0)
    public int cycleLavadonMode() {
        // Wraps after the last mode: 3 becomes (3+1)%4 = 0.
        lavadonMode = (lavadonMode + 1) % 4;
        return lavadonMode;
    }

    // Lavadon: Modus um 1 rückwärts (0 ← 1 ← 2 ← 3 ← 0)
    public int cycleLavadonModeBackward() {
        // Example: 0 becomes 3 and 2 becomes 1. This relies on the mode not being negative, which
        // the setter and deserializeNBT ensure.
        lavadonMode = (lavadonMode + 3) % 4;  // +3 == -1 in mod 4
        return lavadonMode;
    }

    // Lavadon: Modus Name für Anzeige erhalten
    public String getLavadonModeName() {
        // Display names follow the numbering of the cycle methods; the default branch is reached
        // only for a value outside 0–3.
        return switch (lavadonMode) {
            case 0 -> "Melee Fire";
            case 1 -> "Fire Ranged";
            case 2 -> "Summons";
            case 3 -> "Enchantments";
            default -> "Unknown";
        };
    }
    
    // Time Mage Zeitverzögerung-Getter/Setter
    public boolean isTimeDelayActive() { return timeDelayActive; }
    public void setTimeDelayActive(boolean timeDelayActive) { 
        this.timeDelayActive = timeDelayActive; 
    }
    
    public long getTimeDelayEndTime() { return timeDelayEndTime; }
    public void setTimeDelayEndTime(long timeDelayEndTime) { 
        this.timeDelayEndTime = timeDelayEndTime; 
    }
    
    public float getTimeDelayDamageAccumulated() { return timeDelayDamageAccumulated; }
    public void setTimeDelayDamageAccumulated(float damage) { 
        this.timeDelayDamageAccumulated = damage; 
    }
    
    public void addTimeDelayDamage(float damage) {
        // No bound is applied; for example, 2.5 plus 4.0 stores 6.5, and negative input lowers the
        // total.
        this.timeDelayDamageAccumulated += damage;
    }
    
    public void resetTimeDelay() {
        // Resets all three Time Delay fields together, so no damage from one activation carries
        // into the next.
        this.timeDelayActive = false;
        this.timeDelayEndTime = 0;
        this.timeDelayDamageAccumulated = 0f;
    }
    
    // Oasen Mage - Wüstenwarp Getter/Setter
    public boolean isWarpActive() { return warpActive; }
    public void setWarpActive(boolean warpActive) { 
        this.warpActive = warpActive; 
    }
    
    public long getWarpEndTime() { return warpEndTime; }
    public void setWarpEndTime(long warpEndTime) { 
        this.warpEndTime = warpEndTime; 
    }
    
    public int getWarpCharges() { return warpCharges; }
    public void setWarpCharges(int warpCharges) { 
        // Example: 35 is stored as 30 and -3 as 0.
        this.warpCharges = Math.max(0, Math.min(30, warpCharges)); // Max 30
    }
    
    public void useWarpCharge() {
        // Spending a charge at 0 does nothing, and warpActive is not changed here.
        if (this.warpCharges > 0) {
            this.warpCharges--;
        }
    }
    
    public void resetWarp() {
        // Clears the charges as well as the active flag and end time, so after a reset no charges
        // are left.
        this.warpActive = false;
        this.warpEndTime = 0;
        this.warpCharges = 0;
    }
    
    // Void Lord - Portal ziehen Getter/Setter
    public boolean isVoidPullActive() { return voidPullActive; }
    public void setVoidPullActive(boolean voidPullActive) { 
        this.voidPullActive = voidPullActive; 
    }
    
    public long getVoidPullEndTime() { return voidPullEndTime; }
    public void setVoidPullEndTime(long voidPullEndTime) { 
        this.voidPullEndTime = voidPullEndTime; 
    }
    
    public double getVoidPullTargetX() { return voidPullTargetX; }
    public double getVoidPullTargetY() { return voidPullTargetY; }
    public double getVoidPullTargetZ() { return voidPullTargetZ; }
    
    /**
     * Only sets the position; voidPullActive and the end time must be set separately.
     */
    public void setVoidPullTarget(double x, double y, double z) {
        this.voidPullTargetX = x;
        this.voidPullTargetY = y;
        this.voidPullTargetZ = z;
    }
    
    public long getVoidPullLastDamageTick() { return voidPullLastDamageTick; }
    public void setVoidPullLastDamageTick(long tick) { 
        this.voidPullLastDamageTick = tick; 
    }
    
    public void resetVoidPull() {
        // Returns every Void Pull field, including the target and the last damage tick, to 0 or
        // false.
        this.voidPullActive = false;
        this.voidPullEndTime = 0;
        this.voidPullTargetX = 0;
        this.voidPullTargetY = 0;
        this.voidPullTargetZ = 0;
        this.voidPullLastDamageTick = 0;
    }
    
    // Void Lord - Void Escape Shield Getter/Setter
    public boolean isVoidEscapeActive() { return voidEscapeActive; }
    public void setVoidEscapeActive(boolean voidEscapeActive) { 
        this.voidEscapeActive = voidEscapeActive; 
    }
    
    public long getVoidEscapeEndTime() { return voidEscapeEndTime; }
    public void setVoidEscapeEndTime(long voidEscapeEndTime) { 
        this.voidEscapeEndTime = voidEscapeEndTime; 
    }
    
    public void resetVoidEscape() {
        // Clears only the shield fields; the Void Pull and disguise state are not affected.
        this.voidEscapeActive = false;
        this.voidEscapeEndTime = 0;
    }

    
    // Void Lord - Void Lord Disguise Getter/Setter
    public boolean isVoidLordDisguiseActive() { return voidLordDisguiseActive; }

    /**
     * Changing only the flag leaves the target fields as they were; setVoidLordDisguise and
     * clearVoidLordDisguise change them all together.
     */
    public void setVoidLordDisguiseActive(boolean voidLordDisguiseActive) {
        this.voidLordDisguiseActive = voidLordDisguiseActive;
    }
    
    public UUID getVoidLordDisguiseTargetUUID() { return voidLordDisguiseTargetUUID; }
    public void setVoidLordDisguiseTargetUUID(UUID uuid) {
        this.voidLordDisguiseTargetUUID = uuid;
    }
    
    public String getVoidLordDisguiseTargetName() { return voidLordDisguiseTargetName; }
    public void setVoidLordDisguiseTargetName(String name) {
        this.voidLordDisguiseTargetName = name;
    }
    
    public PlayerClass getVoidLordDisguiseTargetClass() { return voidLordDisguiseTargetClass; }
    public void setVoidLordDisguiseTargetClass(PlayerClass playerClass) {
        this.voidLordDisguiseTargetClass = playerClass;
    }
    
    /**
     * Turns the disguise on and sets the three target fields, but not voidLordDisguiseBodyForm;
     * call setVoidLordDisguiseBodyForm after this when the form matters.
     */
    public void setVoidLordDisguise(UUID targetUUID, String targetName, PlayerClass targetClass) {
        this.voidLordDisguiseActive = true;
        this.voidLordDisguiseTargetUUID = targetUUID;
        this.voidLordDisguiseTargetName = targetName;
        this.voidLordDisguiseTargetClass = targetClass;
    }
    
    /**
     * Clears every disguise field, including the body form, back to its initial value.
     */
    public void clearVoidLordDisguise() {
        this.voidLordDisguiseActive = false;
        this.voidLordDisguiseTargetUUID = null;
        this.voidLordDisguiseTargetName = "";
        this.voidLordDisguiseTargetClass = PlayerClass.NONE;
        this.voidLordDisguiseBodyForm = 0;
    }

    public int getVoidLordDisguiseBodyForm() { return voidLordDisguiseBodyForm; }
    public void setVoidLordDisguiseBodyForm(int form) {
        this.voidLordDisguiseBodyForm = form;
    }

    // Lavadon Buch-Verkaufs-System Getter/Setter
    public int getLavadonBooksPurchasedToday() { return lavadonBooksPurchasedToday; }
    /**
     * Accepts any count without checks; getRemainingLavadonBooks still never reports fewer than 0.
     */
    public void setLavadonBooksPurchasedToday(int count) {
        this.lavadonBooksPurchasedToday = count;
    }

    public long getLavadonLastPurchaseDay() { return lavadonLastPurchaseDay; }
    public void setLavadonLastPurchaseDay(long day) {
        this.lavadonLastPurchaseDay = day;
    }

    // Prüfen ob heute weitere Bücher gekauft werden können (max 4 pro Tag)
    public boolean canPurchaseLavadonBook(long gameTime) {
        // Any value that differs from the stored one counts as a new day, whether it is higher or
        // lower. On a fresh instance, a passed value of 0 equals the initial stored 0 and is
        // treated as the same day, but the count of 0 still allows a purchase.
        if (gameTime != lavadonLastPurchaseDay) {
            return true; // Immer erlauben wenn neuer Tag
        }
        // On the same day, purchases are allowed while fewer than 4 are recorded: 3 recorded
        // allows one more, 4 recorded allows none.
        return lavadonBooksPurchasedToday < 4;
    }

    // Verbleibende Bücher diesen Spieltag
    public int getRemainingLavadonBooks(long gameTime) {
        if (gameTime != lavadonLastPurchaseDay) {
            return 4; // Neuer Tag – alle 4 verfügbar
        }
        // Example: 3 bought today leaves 1. Math.max keeps the result at 0 if the count was set
        // above 4 through the setter.
        return Math.max(0, 4 - lavadonBooksPurchasedToday);
    }

    // Buchkauf aufzeichnen
    public void recordLavadonBookPurchase(long gameTime) {
        // Records the purchase without checking the daily cap, so callers check
        // canPurchaseLavadonBook first. For example, with day 7 and 4 bought, a call with 8 stores
        // day 8 and count 1.
        if (gameTime != lavadonLastPurchaseDay) {
            // Neuer Tag - Zähler neu beginnen
            this.lavadonLastPurchaseDay = gameTime;
            this.lavadonBooksPurchasedToday = 1;
        } else {
            // Same day: increments without limit; the cap of 4 is enforced only by the checks
            // above.
            this.lavadonBooksPurchasedToday++;
        }
    }

    // WorldEater Mining-Modus Getter/Setter/Cycler
    // Zyklen: 9 → 5 → 3 → 1 → 9
    public int getWorldEaterMiningMode() { return worldEaterMiningMode; }
    public void setWorldEaterMiningMode(int mode) {
        // Other values, such as 7, are ignored and the current mode stays.
        if (mode == 1 || mode == 3 || mode == 5 || mode == 9)
            this.worldEaterMiningMode = mode;
    }
    public int cycleWorldEaterMiningMode() {
        // Any value outside 1, 3, 5 and 9 falls to the default branch and becomes 9.
        switch (worldEaterMiningMode) {
            case 3 -> worldEaterMiningMode = 1;
            case 5 -> worldEaterMiningMode = 3;
            case 9 -> worldEaterMiningMode = 5;
            default -> worldEaterMiningMode = 9;
        }
        return worldEaterMiningMode;
    }
    public String getWorldEaterMiningModeName() {
        // Builds the label from the mode itself, so mode 5 gives "5x5".
        return worldEaterMiningMode + "x" + worldEaterMiningMode;
    }

    // WorldEater Eating-Modus
    public int getWorldEaterEatingMode() { return worldEaterEatingMode; }
    public void setWorldEaterEatingMode(int mode) {
        // An out-of-range value is ignored, keeping the mode between 0 and 3 for the cycle and
        // name methods.
        if (mode >= 0 && mode <= 3) worldEaterEatingMode = mode;
    }
    public int cycleWorldEaterEatingMode() {
        // 3 wraps back to 0 because of (3+1)%4.
        worldEaterEatingMode = (worldEaterEatingMode + 1) % 4;
        return worldEaterEatingMode;
    }
    public String getWorldEaterEatingModeName() {
        // The default branch returns the same label as mode 0.
        return switch (worldEaterEatingMode) {
            case 0 -> "Both ON";
            case 1 -> "Right-click";
            case 2 -> "Mining";
            case 3 -> "Both OFF";
            default -> "Both ON";
        };
    }
    /**
     * True for modes 0 and 1; for example, mode 2 returns false here while isMiningEatingEnabled
     * returns true.
     */
    public boolean isRightClickEatingEnabled() { return worldEaterEatingMode == 0 || worldEaterEatingMode == 1; }
    /**
     * True for modes 0 and 2; mode 3 disables both kinds of eating.
     */
    public boolean isMiningEatingEnabled() { return worldEaterEatingMode == 0 || worldEaterEatingMode == 2; }

    // WorldEater Verbrauchs-Fähigkeit
    public boolean isWorldEaterConsumeActive() { return worldEaterConsumeActive; }
    public void setWorldEaterConsumeActive(boolean active) { this.worldEaterConsumeActive = active; }
    public long getWorldEaterConsumeEndTime() { return worldEaterConsumeEndTime; }
    public void setWorldEaterConsumeEndTime(long endTime) { this.worldEaterConsumeEndTime = endTime; }
    public long getWorldEaterConsumeLastDamageTick() { return worldEaterConsumeLastDamageTick; }
    public void setWorldEaterConsumeLastDamageTick(long tick) { this.worldEaterConsumeLastDamageTick = tick; }
    /**
     * Setting the last damage tick back to 0 keeps a tick from an earlier activation from carrying
     * into this one.
     */
    public void activateWorldEaterConsume(long endTime) {
        this.worldEaterConsumeActive = true;
        this.worldEaterConsumeEndTime = endTime;
        this.worldEaterConsumeLastDamageTick = 0;
    }
    /**
     * Resets the three consume fields to their initial values.
     */
    public void resetWorldEaterConsume() {
        this.worldEaterConsumeActive = false;
        this.worldEaterConsumeEndTime = 0;
        this.worldEaterConsumeLastDamageTick = 0;
    }

    // WorldEater Kriegsmodus
    public boolean isWorldEaterWarModeActive() { return worldEaterWarModeActive; }
    public void setWorldEaterWarModeActive(boolean active) { this.worldEaterWarModeActive = active; }
    public long getWorldEaterWarModeEndTime() { return worldEaterWarModeEndTime; }
    public void setWorldEaterWarModeEndTime(long endTime) { this.worldEaterWarModeEndTime = endTime; }
    /**
     * Sets the flag and the end time in one call; nothing here turns the flag off when that time
     * is reached.
     */
    public void activateWorldEaterWarMode(long endTime) {
        this.worldEaterWarModeActive = true;
        this.worldEaterWarModeEndTime = endTime;
    }
    /**
     * Resets the war-mode flag and end time to their initial values.
     */
    public void resetWorldEaterWarMode() {
        this.worldEaterWarModeActive = false;
        this.worldEaterWarModeEndTime = 0;
    }

    /**
     * Assigns each listed field from other. The skin arrays are cloned per form so the two
     * instances never share byte arrays, while UUID, String and PlayerClass references are shared
     * directly.
     */
    public void copyFrom(PlayerClassData other) {
        this.playerClass = other.playerClass;
        this.hasSelectedClass = other.hasSelectedClass;
        this.abilityCooldown = other.abilityCooldown;
        this.ability2Cooldown = other.ability2Cooldown;
        this.ability3Cooldown = other.ability3Cooldown;
        this.ability4Cooldown = other.ability4Cooldown;
        this.dashCooldown = other.dashCooldown;
        this.ability1Unlocked = other.ability1Unlocked;
        this.ability2Unlocked = other.ability2Unlocked;
        this.ability3Unlocked = other.ability3Unlocked;
        this.ability4Unlocked = other.ability4Unlocked;
        this.bodyForm = other.bodyForm;
        this.lastDamageTime = other.lastDamageTime;
        // Copies all six slots, including unused slot 0, into this object's existing array, so the
        // array instance itself is not replaced.
        System.arraycopy(other.formExcluded, 0, this.formExcluded, 0, this.formExcluded.length);
        for (int i = 0; i < this.portalDemonFormSkinData.length; i++) {
            // A null slot stays null, and each non-null array is cloned so later writes through
            // one instance do not change the other.
            this.portalDemonFormSkinData[i] = other.portalDemonFormSkinData[i] != null ? other.portalDemonFormSkinData[i].clone() : null;
        }
        this.soulCount = other.soulCount;
        this.lichZenReviveCooldown = other.lichZenReviveCooldown;
        this.lichZenSelfContacts = other.lichZenSelfContacts;
        this.contractTeleportCooldown = other.contractTeleportCooldown;
        this.hasContract = other.hasContract;
        // UUID and String are immutable, so sharing these references does not let either instance
        // change the other's values.
        this.contractWith = other.contractWith;
        this.contractBuff = other.contractBuff;
        this.undeadByContract = other.undeadByContract;
        // contractBroken is copied here together with the other contract fields, even though it is
        // declared further down.
        this.contractBroken = other.contractBroken;
        this.contractDebuff = other.contractDebuff;
        this.rabbitVariant = other.rabbitVariant;
        this.hasRabbitHome = other.hasRabbitHome;
        this.rabbitHomeX = other.rabbitHomeX;
        this.rabbitHomeY = other.rabbitHomeY;
        this.rabbitHomeZ = other.rabbitHomeZ;
        this.rabbitHomeDimension = other.rabbitHomeDimension;
        this.stunned = other.stunned;
        this.stunEndTime = other.stunEndTime;
        this.contractBuffDoubledEndTime = other.contractBuffDoubledEndTime;
        this.hasSecondContract = other.hasSecondContract;
        this.secondContractBuff = other.secondContractBuff;
        this.secondContractBuffDoubledEndTime = other.secondContractBuffDoubledEndTime;
        this.waterLavaWalkEnabled = other.waterLavaWalkEnabled;
        this.carrotRushActive = other.carrotRushActive;
        this.carrotRushEndTime = other.carrotRushEndTime;
        this.iceAgeWaterWalkEnabled = other.iceAgeWaterWalkEnabled;
        this.lordLavaWalkEnabled = other.lordLavaWalkEnabled;
        this.particleAuraEnabled = other.particleAuraEnabled;
        this.voidSightEnabled = other.voidSightEnabled;
        this.rabbitMiningEnabled = other.rabbitMiningEnabled;
        this.worldEaterAutoSmeltEnabled = other.worldEaterAutoSmeltEnabled;
        this.krystellMiningMode = other.krystellMiningMode;
        this.explosionPowerReduction = other.explosionPowerReduction;
        this.savedSkeletonCount = other.savedSkeletonCount;
        this.savedSkeletonDuration = other.savedSkeletonDuration;
        this.savedPhantomCount = other.savedPhantomCount;
        this.savedPhantomDuration = other.savedPhantomDuration;
        this.lastLogoutDimension = other.lastLogoutDimension;
        this.lavadonMode = other.lavadonMode;
        this.savedBreezeCount = other.savedBreezeCount;
        this.savedBreezeDuration = other.savedBreezeDuration;
        this.savedBlazeCount = other.savedBlazeCount;
        this.savedBlazeDuration = other.savedBlazeDuration;
        this.savedGhastCount = other.savedGhastCount;
        this.savedGhastDuration = other.savedGhastDuration;
        this.timeDelayActive = other.timeDelayActive;
        this.timeDelayEndTime = other.timeDelayEndTime;
        this.timeDelayDamageAccumulated = other.timeDelayDamageAccumulated;
        this.warpActive = other.warpActive;
        this.warpEndTime = other.warpEndTime;
        this.warpCharges = other.warpCharges;
        this.voidPullActive = other.voidPullActive;
        this.voidPullEndTime = other.voidPullEndTime;
        this.voidPullTargetX = other.voidPullTargetX;
        this.voidPullTargetY = other.voidPullTargetY;
        this.voidPullTargetZ = other.voidPullTargetZ;
        this.voidPullLastDamageTick = other.voidPullLastDamageTick;
        this.voidEscapeActive = other.voidEscapeActive;
        this.voidEscapeEndTime = other.voidEscapeEndTime;
        this.voidLordDisguiseActive = other.voidLordDisguiseActive;
        this.voidLordDisguiseTargetUUID = other.voidLordDisguiseTargetUUID;
        this.voidLordDisguiseTargetName = other.voidLordDisguiseTargetName;
        this.voidLordDisguiseTargetClass = other.voidLordDisguiseTargetClass;
        this.voidLordDisguiseBodyForm = other.voidLordDisguiseBodyForm;
        this.lavadonBooksPurchasedToday = other.lavadonBooksPurchasedToday;
        this.lavadonLastPurchaseDay = other.lavadonLastPurchaseDay;
        this.worldEaterMiningMode = other.worldEaterMiningMode;
        this.worldEaterEatingMode = other.worldEaterEatingMode;
        this.worldEaterConsumeActive = other.worldEaterConsumeActive;
        this.worldEaterConsumeEndTime = other.worldEaterConsumeEndTime;
        this.worldEaterConsumeLastDamageTick = other.worldEaterConsumeLastDamageTick;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        // Builds a new tag on each call; the registries parameter is not used.
        CompoundTag tag = new CompoundTag();
        // The class is stored as its numeric id through getId, and deserializeNBT turns it back
        // with PlayerClass.fromId.
        tag.putInt("PlayerClass", playerClass.getId());
        tag.putBoolean("HasSelectedClass", hasSelectedClass);
        tag.putLong("AbilityCooldown", abilityCooldown);
        tag.putLong("Ability2Cooldown", ability2Cooldown);
        tag.putLong("Ability3Cooldown", ability3Cooldown);
        // This line also writes the DashCooldown and Ability1Unlocked keys after Ability4Cooldown.
        tag.putLong("Ability4Cooldown", ability4Cooldown);        tag.putLong("DashCooldown", dashCooldown);        tag.putBoolean("Ability1Unlocked", ability1Unlocked);
        tag.putBoolean("Ability2Unlocked", ability2Unlocked);
        tag.putBoolean("Ability3Unlocked", ability3Unlocked);
        tag.putBoolean("Ability4Unlocked", ability4Unlocked);
        tag.putInt("BodyForm", bodyForm);
        tag.putLong("LastDamageTime", lastDamageTime);
        // Form Exclusions (Index 1-5)
        for (int i = 1; i <= 5; i++) {
            // Only slots 1–5 are written, under keys FormExcluded1 to FormExcluded5; slot 0 is
            // never saved.
            tag.putBoolean("FormExcluded" + i, formExcluded[i]);
        }
        // Benutzerdefinierte Portal Demon Formen-Skins speichern
        for (int i = 1; i <= 5; i++) {
            // Null and empty skins are skipped, so they are restored as null.
            if (portalDemonFormSkinData[i] != null && portalDemonFormSkinData[i].length > 0) {
                tag.putByteArray("FormSkinData" + i, portalDemonFormSkinData[i]);
            }
        }
        tag.putInt("SoulCount", soulCount);
        tag.putLong("LichZenReviveCooldown", lichZenReviveCooldown);
        tag.putInt("LichZenSelfContacts", lichZenSelfContacts);
        tag.putLong("ContractTeleportCooldown", contractTeleportCooldown);
        tag.putBoolean("HasContract", hasContract);
        // The partner UUID is written only when it is set; deserializeNBT reads a missing key as
        // null.
        if (this.contractWith != null) {
            tag.putUUID("ContractWith", contractWith);
        }
        tag.putInt("ContractBuff", contractBuff);
        tag.putBoolean("UndeadByContract", undeadByContract);
        tag.putBoolean("ContractBroken", contractBroken);
        tag.putInt("ContractDebuff", contractDebuff);
        tag.putInt("RabbitVariant", rabbitVariant);
        tag.putBoolean("HasRabbitHome", hasRabbitHome);
        // Coordinates and dimension are written only while a home exists, which keeps tags without
        // a home smaller.
        if (hasRabbitHome) {
            tag.putDouble("RabbitHomeX", rabbitHomeX);
            tag.putDouble("RabbitHomeY", rabbitHomeY);
            tag.putDouble("RabbitHomeZ", rabbitHomeZ);
            tag.putString("RabbitHomeDimension", rabbitHomeDimension);
        }
        tag.putBoolean("Stunned", stunned);
        tag.putLong("StunEndTime", stunEndTime);
        tag.putLong("ContractBuffDoubledEndTime", contractBuffDoubledEndTime);
        tag.putBoolean("HasSecondContract", hasSecondContract);
        tag.putInt("SecondContractBuff", secondContractBuff);
        tag.putLong("SecondContractBuffDoubledEndTime", secondContractBuffDoubledEndTime);
        tag.putBoolean("WaterLavaWalkEnabled", waterLavaWalkEnabled);
        tag.putBoolean("CarrotRushActive", carrotRushActive);
        tag.putLong("CarrotRushEndTime", carrotRushEndTime);
        tag.putBoolean("IceAgeWaterWalkEnabled", iceAgeWaterWalkEnabled);
        tag.putBoolean("LordLavaWalkEnabled", lordLavaWalkEnabled);
        tag.putBoolean("ParticleAuraEnabled", particleAuraEnabled);
        tag.putBoolean("VoidSightEnabled", voidSightEnabled);
        tag.putBoolean("RabbitMiningEnabled", rabbitMiningEnabled);
        tag.putBoolean("WorldEaterAutoSmeltEnabled", worldEaterAutoSmeltEnabled);
        tag.putInt("KrystellMiningMode", krystellMiningMode);
        tag.putInt("ExplosionPowerReduction", explosionPowerReduction);
        tag.putInt("SavedSkeletonCount", savedSkeletonCount);
        tag.putLong("SavedSkeletonDuration", savedSkeletonDuration);
        tag.putInt("SavedPhantomCount", savedPhantomCount);
        tag.putLong("SavedPhantomDuration", savedPhantomDuration);
        tag.putString("LastLogoutDimension", lastLogoutDimension);
        tag.putInt("LavadonMode", lavadonMode);
        tag.putInt("SavedBreezeCount", savedBreezeCount);
        tag.putLong("SavedBreezeDuration", savedBreezeDuration);
        tag.putInt("SavedBlazeCount", savedBlazeCount);
        tag.putLong("SavedBlazeDuration", savedBlazeDuration);
        tag.putInt("SavedGhastCount", savedGhastCount);
        tag.putLong("SavedGhastDuration", savedGhastDuration);
        tag.putBoolean("TimeDelayActive", timeDelayActive);
        tag.putLong("TimeDelayEndTime", timeDelayEndTime);
        tag.putFloat("TimeDelayDamageAccumulated", timeDelayDamageAccumulated);
        tag.putBoolean("WarpActive", warpActive);
        tag.putLong("WarpEndTime", warpEndTime);
        tag.putInt("WarpCharges", warpCharges);
        tag.putBoolean("VoidPullActive", voidPullActive);
        tag.putLong("VoidPullEndTime", voidPullEndTime);
        tag.putDouble("VoidPullTargetX", voidPullTargetX);
        tag.putDouble("VoidPullTargetY", voidPullTargetY);
        tag.putDouble("VoidPullTargetZ", voidPullTargetZ);
        tag.putLong("VoidPullLastDamageTick", voidPullLastDamageTick);
        tag.putBoolean("VoidEscapeActive", voidEscapeActive);
        tag.putLong("VoidEscapeEndTime", voidEscapeEndTime);
        tag.putBoolean("VoidLordDisguiseActive", voidLordDisguiseActive);
        if (voidLordDisguiseTargetUUID != null) {
            tag.putUUID("VoidLordDisguiseTargetUUID", voidLordDisguiseTargetUUID);
        }
        tag.putString("VoidLordDisguiseTargetName", voidLordDisguiseTargetName);
        // The disguise class is stored by id, like PlayerClass above, and restored with fromId.
        tag.putInt("VoidLordDisguiseTargetClass", voidLordDisguiseTargetClass.getId());
        tag.putInt("VoidLordDisguiseBodyForm", voidLordDisguiseBodyForm);
        tag.putInt("LavadonBooksPurchasedToday", lavadonBooksPurchasedToday);
        tag.putLong("LavadonLastPurchaseDay", lavadonLastPurchaseDay);
        tag.putInt("WorldEaterMiningMode", worldEaterMiningMode);
        tag.putInt("WorldEaterEatingMode", worldEaterEatingMode);
        tag.putBoolean("WorldEaterConsumeActive", worldEaterConsumeActive);
        tag.putLong("WorldEaterConsumeEndTime", worldEaterConsumeEndTime);
        tag.putLong("WorldEaterConsumeLastDamageTick", worldEaterConsumeLastDamageTick);
        tag.putBoolean("WorldEaterWarModeActive", worldEaterWarModeActive);
        tag.putLong("WorldEaterWarModeEndTime", worldEaterWarModeEndTime);
        // The caller owns the returned tag; this object keeps no reference to it.
        return tag;
    }
    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        // The first fields are read without a contains check. For a missing key, CompoundTag
        // returns 0 or false, so a missing class id goes through fromId(0).
        this.playerClass = PlayerClass.fromId(tag.getInt("PlayerClass"));
        this.hasSelectedClass = tag.getBoolean("HasSelectedClass");
        this.abilityCooldown = tag.getLong("AbilityCooldown");
        this.ability2Cooldown = tag.getLong("Ability2Cooldown");
        this.ability3Cooldown = tag.getLong("Ability3Cooldown");
        // This line also reads DashCooldown and Ability1Unlocked, in the same order serializeNBT
        // writes them.
        this.ability4Cooldown = tag.getLong("Ability4Cooldown");        this.dashCooldown = tag.getLong("DashCooldown");        this.ability1Unlocked = tag.getBoolean("Ability1Unlocked");
        this.ability2Unlocked = tag.getBoolean("Ability2Unlocked");
        this.ability3Unlocked = tag.getBoolean("Ability3Unlocked");
        this.ability4Unlocked = tag.getBoolean("Ability4Unlocked");
        // The contains check gives 1 for a missing key instead of the 0 that getInt would return.
        this.bodyForm = tag.contains("BodyForm") ? tag.getInt("BodyForm") : 1;
        this.lastDamageTime = tag.contains("LastDamageTime") ? tag.getLong("LastDamageTime") : 0L;
        // Form Exclusions (Index 1-5)
        for (int i = 1; i <= 5; i++) {
            // Each missing flag becomes false, which overwrites any exclusion this instance held
            // before.
            formExcluded[i] = tag.contains("FormExcluded" + i) ? tag.getBoolean("FormExcluded" + i) : false;
        }
        // Laden von benutzerdefinierten Portal Demon Formen-Skins
        for (int i = 1; i <= 5; i++) {
            // A missing key sets the slot to null, so loading also removes skins that are not in
            // the tag.
            portalDemonFormSkinData[i] = tag.contains("FormSkinData" + i) ? tag.getByteArray("FormSkinData" + i) : null;
        }
        this.soulCount = tag.contains("SoulCount") ? tag.getInt("SoulCount") : 0;
        this.lichZenReviveCooldown = tag.contains("LichZenReviveCooldown") ? tag.getLong("LichZenReviveCooldown") : 0L;
        this.lichZenSelfContacts = tag.contains("LichZenSelfContacts") ? tag.getInt("LichZenSelfContacts") : 0;
        this.contractTeleportCooldown = tag.contains("ContractTeleportCooldown") ? tag.getLong("ContractTeleportCooldown") : 0L;
        // The "contains && get" pattern gives false when the key is missing.
        this.hasContract = tag.contains("HasContract") && tag.getBoolean("HasContract");
        // When the key is absent, the field is set to null so an earlier partner in this instance
        // does not remain.
        if (tag.contains("ContractWith")) {
            this.contractWith = tag.getUUID("ContractWith");
        } else {
            this.contractWith = null;
        }
        this.contractBuff = tag.contains("ContractBuff") ? tag.getInt("ContractBuff") : 0;
        this.undeadByContract = tag.contains("UndeadByContract") && tag.getBoolean("UndeadByContract");
        this.contractBroken = tag.contains("ContractBroken") && tag.getBoolean("ContractBroken");
        this.contractDebuff = tag.contains("ContractDebuff") ? tag.getInt("ContractDebuff") : 0;
        this.rabbitVariant = tag.contains("RabbitVariant") ? tag.getInt("RabbitVariant") : 0;
        this.hasRabbitHome = tag.contains("HasRabbitHome") && tag.getBoolean("HasRabbitHome");
        // When HasRabbitHome is false, the coordinate and dimension fields are not assigned and
        // keep the values this instance already had.
        if (this.hasRabbitHome) {
            this.rabbitHomeX = tag.getDouble("RabbitHomeX");
            this.rabbitHomeY = tag.getDouble("RabbitHomeY");
            this.rabbitHomeZ = tag.getDouble("RabbitHomeZ");
            this.rabbitHomeDimension = tag.getString("RabbitHomeDimension");
        }
        this.stunned = tag.contains("Stunned") && tag.getBoolean("Stunned");
        this.stunEndTime = tag.contains("StunEndTime") ? tag.getLong("StunEndTime") : 0L;
        this.contractBuffDoubledEndTime = tag.contains("ContractBuffDoubledEndTime") ? tag.getLong("ContractBuffDoubledEndTime") : 0L;
        this.hasSecondContract = tag.contains("HasSecondContract") && tag.getBoolean("HasSecondContract");
        this.secondContractBuff = tag.contains("SecondContractBuff") ? tag.getInt("SecondContractBuff") : 0;
        this.secondContractBuffDoubledEndTime = tag.contains("SecondContractBuffDoubledEndTime") ? tag.getLong("SecondContractBuffDoubledEndTime") : 0L;
        // The "!contains || get" pattern gives true for a missing key, matching the field
        // initializer; the same pattern is used for each toggle that starts true.
        this.waterLavaWalkEnabled = !tag.contains("WaterLavaWalkEnabled") || tag.getBoolean("WaterLavaWalkEnabled");
        this.carrotRushActive = tag.contains("CarrotRushActive") && tag.getBoolean("CarrotRushActive");
        this.carrotRushEndTime = tag.contains("CarrotRushEndTime") ? tag.getLong("CarrotRushEndTime") : 0L;
        this.iceAgeWaterWalkEnabled = !tag.contains("IceAgeWaterWalkEnabled") || tag.getBoolean("IceAgeWaterWalkEnabled");
        this.lordLavaWalkEnabled = !tag.contains("LordLavaWalkEnabled") || tag.getBoolean("LordLavaWalkEnabled");
        this.particleAuraEnabled = !tag.contains("ParticleAuraEnabled") || tag.getBoolean("ParticleAuraEnabled");
        this.voidSightEnabled = !tag.contains("VoidSightEnabled") || tag.getBoolean("VoidSightEnabled");
        this.rabbitMiningEnabled = !tag.contains("RabbitMiningEnabled") || tag.getBoolean("RabbitMiningEnabled");
        this.worldEaterAutoSmeltEnabled = !tag.contains("WorldEaterAutoSmeltEnabled") || tag.getBoolean("WorldEaterAutoSmeltEnabled");
        this.krystellMiningMode = tag.contains("KrystellMiningMode") ? tag.getInt("KrystellMiningMode") : 5;
        // A stored value outside 1, 3 and 5, such as 4, is replaced by 5.
        if (this.krystellMiningMode != 1 && this.krystellMiningMode != 3 && this.krystellMiningMode != 5) this.krystellMiningMode = 5;
        this.explosionPowerReduction = tag.contains("ExplosionPowerReduction") ? tag.getInt("ExplosionPowerReduction") : 0;
        // A stored value outside the five steps, such as 10, is replaced by 0.
        if (this.explosionPowerReduction != 0 && this.explosionPowerReduction != 4
                && this.explosionPowerReduction != 8 && this.explosionPowerReduction != 12 && this.explosionPowerReduction != 15)
            this.explosionPowerReduction = 0;
        this.savedSkeletonCount = tag.contains("SavedSkeletonCount") ? tag.getInt("SavedSkeletonCount") : 0;
        this.savedSkeletonDuration = tag.contains("SavedSkeletonDuration") ? tag.getLong("SavedSkeletonDuration") : 0L;
        this.savedPhantomCount = tag.contains("SavedPhantomCount") ? tag.getInt("SavedPhantomCount") : 0;
        this.savedPhantomDuration = tag.contains("SavedPhantomDuration") ? tag.getLong("SavedPhantomDuration") : 0L;
        this.lastLogoutDimension = tag.contains("LastLogoutDimension") ? tag.getString("LastLogoutDimension") : "";
        this.lavadonMode = tag.contains("LavadonMode") ? tag.getInt("LavadonMode") : 0;
        // Keeps the mode between 0 and 3, which the cycle methods and getLavadonModeName expect.
        if (this.lavadonMode < 0 || this.lavadonMode > 3) this.lavadonMode = 0;
        this.savedBreezeCount = tag.contains("SavedBreezeCount") ? tag.getInt("SavedBreezeCount") : 0;
        this.savedBreezeDuration = tag.contains("SavedBreezeDuration") ? tag.getLong("SavedBreezeDuration") : 0L;
        this.savedBlazeCount = tag.contains("SavedBlazeCount") ? tag.getInt("SavedBlazeCount") : 0;
        this.savedBlazeDuration = tag.contains("SavedBlazeDuration") ? tag.getLong("SavedBlazeDuration") : 0L;
        this.savedGhastCount = tag.contains("SavedGhastCount") ? tag.getInt("SavedGhastCount") : 0;
        this.savedGhastDuration = tag.contains("SavedGhastDuration") ? tag.getLong("SavedGhastDuration") : 0L;
        this.timeDelayActive = tag.contains("TimeDelayActive") && tag.getBoolean("TimeDelayActive");
        this.timeDelayEndTime = tag.contains("TimeDelayEndTime") ? tag.getLong("TimeDelayEndTime") : 0L;
        this.timeDelayDamageAccumulated = tag.contains("TimeDelayDamageAccumulated") ? tag.getFloat("TimeDelayDamageAccumulated") : 0f;
        this.warpActive = tag.contains("WarpActive") && tag.getBoolean("WarpActive");
        this.warpEndTime = tag.contains("WarpEndTime") ? tag.getLong("WarpEndTime") : 0L;
        this.warpCharges = tag.contains("WarpCharges") ? tag.getInt("WarpCharges") : 0;
        this.voidPullActive = tag.contains("VoidPullActive") && tag.getBoolean("VoidPullActive");
        this.voidPullEndTime = tag.contains("VoidPullEndTime") ? tag.getLong("VoidPullEndTime") : 0L;
        this.voidPullTargetX = tag.contains("VoidPullTargetX") ? tag.getDouble("VoidPullTargetX") : 0;
        this.voidPullTargetY = tag.contains("VoidPullTargetY") ? tag.getDouble("VoidPullTargetY") : 0;
        this.voidPullTargetZ = tag.contains("VoidPullTargetZ") ? tag.getDouble("VoidPullTargetZ") : 0;
        this.voidPullLastDamageTick = tag.contains("VoidPullLastDamageTick") ? tag.getLong("VoidPullLastDamageTick") : 0L;
        this.voidEscapeActive = tag.contains("VoidEscapeActive") && tag.getBoolean("VoidEscapeActive");
        this.voidEscapeEndTime = tag.contains("VoidEscapeEndTime") ? tag.getLong("VoidEscapeEndTime") : 0L;
        this.voidLordDisguiseActive = tag.contains("VoidLordDisguiseActive") && tag.getBoolean("VoidLordDisguiseActive");
        // A missing UUID gives null, matching serializeNBT, which skips the key when no target is
        // set.
        this.voidLordDisguiseTargetUUID = tag.contains("VoidLordDisguiseTargetUUID") ? tag.getUUID("VoidLordDisguiseTargetUUID") : null;
        this.voidLordDisguiseTargetName = tag.contains("VoidLordDisguiseTargetName") ? tag.getString("VoidLordDisguiseTargetName") : "";
        // Missing class data gives PlayerClass.NONE, the same as the field initializer and
        // clearVoidLordDisguise.
        this.voidLordDisguiseTargetClass = tag.contains("VoidLordDisguiseTargetClass") ? PlayerClass.fromId(tag.getInt("VoidLordDisguiseTargetClass")) : PlayerClass.NONE;
        this.voidLordDisguiseBodyForm = tag.contains("VoidLordDisguiseBodyForm") ? tag.getInt("VoidLordDisguiseBodyForm") : 0;
        this.lavadonBooksPurchasedToday = tag.contains("LavadonBooksPurchasedToday") ? tag.getInt("LavadonBooksPurchasedToday") : 0;
        this.lavadonLastPurchaseDay = tag.contains("LavadonLastPurchaseDay") ? tag.getLong("LavadonLastPurchaseDay") : 0L;
        this.worldEaterMiningMode = tag.contains("WorldEaterMiningMode") ? tag.getInt("WorldEaterMiningMode") : 9;
        // A stored value outside 1, 3, 5 and 9, such as 7, is replaced by 9.
        if (this.worldEaterMiningMode != 1 && this.worldEaterMiningMode != 3 && this.worldEaterMiningMode != 5 && this.worldEaterMiningMode != 9) this.worldEaterMiningMode = 9;
        this.worldEaterEatingMode = tag.contains("WorldEaterEatingMode") ? tag.getInt("WorldEaterEatingMode") : 0;
        // An out-of-range eating mode falls back to 0, which enables both kinds of eating.
        if (this.worldEaterEatingMode < 0 || this.worldEaterEatingMode > 3) this.worldEaterEatingMode = 0;
        this.worldEaterConsumeActive = tag.contains("WorldEaterConsumeActive") && tag.getBoolean("WorldEaterConsumeActive");
        this.worldEaterConsumeEndTime = tag.contains("WorldEaterConsumeEndTime") ? tag.getLong("WorldEaterConsumeEndTime") : 0L;
        this.worldEaterConsumeLastDamageTick = tag.contains("WorldEaterConsumeLastDamageTick") ? tag.getLong("WorldEaterConsumeLastDamageTick") : 0L;
        // Missing war-mode keys give false and 0, the initial values of the two fields.
        this.worldEaterWarModeActive = tag.contains("WorldEaterWarModeActive") && tag.getBoolean("WorldEaterWarModeActive");
        this.worldEaterWarModeEndTime = tag.contains("WorldEaterWarModeEndTime") ? tag.getLong("WorldEaterWarModeEndTime") : 0L;
    }
}
