/*
 * Stores one player's class selection and all class-related state: ability and dash cooldowns,
 * unlock flags, a body form with per-form exclusions, a soul count, contract data, a rabbit home
 * and stun timing. Most members are plain getters and setters. setSoulCount and setRabbitVariant
 * clamp their input, and the form-exclusion methods ignore indices outside 1 to 5. saveNBTData
 * writes every field under its own key, and loadNBTData reads them back, using each field's
 * initial value for most keys whose m_128441_ check returns false. copyFrom transfers the whole
 * state from another instance field by field.
 */
package com.welmelia.capability;

import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Implementation der Spielerklassen-Fähigkeit
 */
public class PlayerClassCapability implements IPlayerClass {

    /**
     * Persisted as its getId value and restored through PlayerClass.fromId.
     */
    private PlayerClass playerClass = PlayerClass.NONE;
    private boolean hasSelectedClass = false;
    private long abilityCooldown = 0;
    private long ability2Cooldown = 0;
    private long ability3Cooldown = 0;
    private long ability4Cooldown = 0;
    private long dashCooldown = 0;
    private boolean ability1Unlocked = false;
    private boolean ability2Unlocked = false;
    private boolean ability3Unlocked = false;
    private boolean ability4Unlocked = false;
    /**
     * Forms are counted from 1, and load also falls back to 1, so the fresh and loaded defaults
     * match.
     */
    private int bodyForm = 1;
    private long lastDamageTime = 0;
    /**
     * Six slots so that forms 1 to 5 index directly; slot 0 is never read, written, saved or
     * loaded by the guarded methods and loops.
     */
    private boolean[] formExcluded = new boolean[6];
    private int soulCount = 0;
    private long lichZenReviveCooldown = 0;
    private long contractTeleportCooldown = 0;
    private boolean hasContract = false;
    /**
     * Null until a partner is set; saveNBTData skips the key while it is null, and loadNBTData
     * restores null when the key is not found.
     */
    private UUID contractWith = null;
    private int contractBuff = 0;
    private boolean undeadByContract = false;
    private boolean contractBroken = false;
    private int contractDebuff = 0;
    private int rabbitVariant = 0;
    /**
     * Gates persistence of the three coordinates and the dimension: they are written and read only
     * while this is true.
     */
    private boolean hasRabbitHome = false;
    private double rabbitHomeX = 0;
    private double rabbitHomeY = 0;
    private double rabbitHomeZ = 0;
    private String rabbitHomeDimension = "";
    private boolean stunned = false;
    private long stunEndTime = 0;
    private long contractBuffDoubledEndTime = 0;

    @Override
    public PlayerClass getPlayerClass() {
        return playerClass;
    }

    @Override
    public void setPlayerClass(PlayerClass playerClass) {
        this.playerClass = playerClass;
    }

    @Override
    public boolean hasSelectedClass() {
        return hasSelectedClass;
    }

    @Override
    public void setHasSelectedClass(boolean selected) {
        this.hasSelectedClass = selected;
    }

    @Override
    public long getAbilityCooldown() {
        return abilityCooldown;
    }

    @Override
    public void setAbilityCooldown(long cooldown) {
        this.abilityCooldown = cooldown;
    }

    @Override
    public long getAbility2Cooldown() {
        return ability2Cooldown;
    }

    @Override
    public void setAbility2Cooldown(long cooldown) {
        this.ability2Cooldown = cooldown;
    }

    @Override
    public long getAbility3Cooldown() {
        return ability3Cooldown;
    }

    @Override
    public void setAbility3Cooldown(long cooldown) {
        this.ability3Cooldown = cooldown;
    }

    @Override
    public long getAbility4Cooldown() {
        return ability4Cooldown;
    }

    @Override
    public void setAbility4Cooldown(long cooldown) {
        this.ability4Cooldown = cooldown;
    }

    @Override
    public long getDashCooldown() {
        return dashCooldown;
    }

    @Override
    public void setDashCooldown(long cooldown) {
        this.dashCooldown = cooldown;
    }

    @Override
    public boolean isAbility1Unlocked() {
        return ability1Unlocked;
    }

    @Override
    public void setAbility1Unlocked(boolean unlocked) {
        this.ability1Unlocked = unlocked;
    }

    @Override
    public boolean isAbility2Unlocked() {
        return ability2Unlocked;
    }

    @Override
    public void setAbility2Unlocked(boolean unlocked) {
        this.ability2Unlocked = unlocked;
    }

    @Override
    public boolean isAbility3Unlocked() {
        return ability3Unlocked;
    }

    @Override
    public void setAbility3Unlocked(boolean unlocked) {
        this.ability3Unlocked = unlocked;
    }

    @Override
    public boolean isAbility4Unlocked() {
        return ability4Unlocked;
    }

    @Override
    public void setAbility4Unlocked(boolean unlocked) {
        this.ability4Unlocked = unlocked;
    }

    @Override
    public int getBodyForm() {
        return bodyForm;
    }

    @Override
    public void setBodyForm(int form) {
        this.bodyForm = form;
    }

    @Override
    public long getLastDamageTime() {
        return lastDamageTime;
    }

    @Override
    public void setLastDamageTime(long time) {
        this.lastDamageTime = time;
    }

    @Override
    public boolean isFormExcluded(int form) {
        // The range check keeps every access within indices 1..5 of the six-slot array; form 0 or
        // 6 simply returns false instead of reading slot 0 or throwing.
        if (form >= 1 && form <= 5) {
            return formExcluded[form];
        }
        return false;
    }

    @Override
    public void setFormExcluded(int form, boolean excluded) {
        // Out-of-range forms are silently ignored, so setFormExcluded(0, true) changes nothing.
        if (form >= 1 && form <= 5) {
            formExcluded[form] = excluded;
        }
    }

    @Override
    public int getSoulCount() {
        return soulCount;
    }

    @Override
    public void setSoulCount(int count) {
        // Clamps to 0..100: 150 becomes 100, -3 becomes 0, 42 stays 42.
        this.soulCount = Math.max(0, Math.min(100, count));
    }

    @Override
    public long getLichZenReviveCooldown() {
        return lichZenReviveCooldown;
    }

    @Override
    public void setLichZenReviveCooldown(long cooldown) {
        this.lichZenReviveCooldown = cooldown;
    }

    @Override
    public long getContractTeleportCooldown() {
        return contractTeleportCooldown;
    }

    @Override
    public void setContractTeleportCooldown(long cooldown) {
        this.contractTeleportCooldown = cooldown;
    }

    @Override
    public boolean hasContract() {
        return hasContract;
    }

    @Override
    public void setHasContract(boolean hasContract) {
        this.hasContract = hasContract;
    }

    @Override
    public UUID getContractWith() {
        return contractWith;
    }

    @Override
    public void setContractWith(UUID playerUUID) {
        this.contractWith = playerUUID;
    }

    @Override
    public int getContractBuff() {
        return contractBuff;
    }

    @Override
    public void setContractBuff(int buff) {
        this.contractBuff = buff;
    }

    @Override
    public boolean isUndeadByContract() {
        return undeadByContract;
    }

    @Override
    public void setUndeadByContract(boolean undead) {
        this.undeadByContract = undead;
    }

    @Override
    public boolean hasContractBroken() {
        return contractBroken;
    }

    @Override
    public void setContractBroken(boolean broken) {
        this.contractBroken = broken;
    }

    @Override
    public int getContractDebuff() {
        return contractDebuff;
    }

    @Override
    public void setContractDebuff(int debuff) {
        this.contractDebuff = debuff;
    }

    @Override
    public int getRabbitVariant() {
        return rabbitVariant;
    }

    @Override
    public void setRabbitVariant(int variant) {
        // Clamps to 0..5: 7 becomes 5, -1 becomes 0.
        this.rabbitVariant = Math.max(0, Math.min(5, variant));
    }

    @Override
    public boolean hasRabbitHome() {
        return hasRabbitHome;
    }

    /**
     * The dimension is not touched here, so callers set it separately to keep position and
     * dimension consistent.
     */
    @Override
    public void setRabbitHomePos(double x, double y, double z) {
        this.rabbitHomeX = x;
        this.rabbitHomeY = y;
        this.rabbitHomeZ = z;
        this.hasRabbitHome = true;
    }

    @Override
    public double getRabbitHomeX() {
        return rabbitHomeX;
    }

    @Override
    public double getRabbitHomeY() {
        return rabbitHomeY;
    }

    @Override
    public double getRabbitHomeZ() {
        return rabbitHomeZ;
    }

    @Override
    public String getRabbitHomeDimension() {
        return rabbitHomeDimension;
    }

    @Override
    public void setRabbitHomeDimension(String dimension) {
        this.rabbitHomeDimension = dimension;
    }

    @Override
    public void clearRabbitHome() {
        // Resets all five home fields together, so a later save writes only HasRabbitHome as
        // false.
        this.hasRabbitHome = false;
        this.rabbitHomeX = 0;
        this.rabbitHomeY = 0;
        this.rabbitHomeZ = 0;
        this.rabbitHomeDimension = "";
    }

    @Override
    public boolean isStunned() {
        return stunned;
    }

    @Override
    public void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    @Override
    public long getStunEndTime() {
        return stunEndTime;
    }

    @Override
    public void setStunEndTime(long time) {
        this.stunEndTime = time;
    }

    @Override
    public long getContractBuffDoubledEndTime() {
        return contractBuffDoubledEndTime;
    }

    @Override
    public void setContractBuffDoubledEndTime(long time) {
        this.contractBuffDoubledEndTime = time;
    }

    /**
     * Copies every stored field from source; the six-element exclusion array is copied element by
     * element, so the two instances do not share the array afterwards.
     */
    public void copyFrom(PlayerClassCapability source) {
        this.playerClass = source.playerClass;
        this.hasSelectedClass = source.hasSelectedClass;
        this.abilityCooldown = source.abilityCooldown;
        this.ability2Cooldown = source.ability2Cooldown;
        this.ability3Cooldown = source.ability3Cooldown;
        this.ability4Cooldown = source.ability4Cooldown;
        this.dashCooldown = source.dashCooldown;
        this.ability1Unlocked = source.ability1Unlocked;
        this.ability2Unlocked = source.ability2Unlocked;
        this.ability3Unlocked = source.ability3Unlocked;
        this.ability4Unlocked = source.ability4Unlocked;
        this.bodyForm = source.bodyForm;
        this.lastDamageTime = source.lastDamageTime;
        // Copies all six slots, including the unused slot 0; both arrays have length 6 because
        // they come from the same field initializer.
        System.arraycopy(source.formExcluded, 0, this.formExcluded, 0, this.formExcluded.length);
        this.soulCount = source.soulCount;
        this.lichZenReviveCooldown = source.lichZenReviveCooldown;
        this.contractTeleportCooldown = source.contractTeleportCooldown;
        this.hasContract = source.hasContract;
        // Copies the reference; UUID instances are immutable, so sharing it does not couple the
        // two objects.
        this.contractWith = source.contractWith;
        this.contractBuff = source.contractBuff;
        this.undeadByContract = source.undeadByContract;
        this.contractBroken = source.contractBroken;
        this.contractDebuff = source.contractDebuff;
        this.rabbitVariant = source.rabbitVariant;
        this.hasRabbitHome = source.hasRabbitHome;
        this.rabbitHomeX = source.rabbitHomeX;
        this.rabbitHomeY = source.rabbitHomeY;
        this.rabbitHomeZ = source.rabbitHomeZ;
        this.rabbitHomeDimension = source.rabbitHomeDimension;
        this.stunned = source.stunned;
        this.stunEndTime = source.stunEndTime;
        this.contractBuffDoubledEndTime = source.contractBuffDoubledEndTime;
    }

    @Override
    public void saveNBTData(CompoundTag nbt) {
        // The class is stored as its numeric id, so renaming an enum constant keeps old data
        // loadable as long as its id stays the same.
        nbt.m_128405_("PlayerClass", playerClass.getId());
        nbt.m_128379_("HasSelectedClass", hasSelectedClass);
        nbt.m_128356_("AbilityCooldown", abilityCooldown);
        nbt.m_128356_("Ability2Cooldown", ability2Cooldown);
        nbt.m_128356_("Ability3Cooldown", ability3Cooldown);
        nbt.m_128356_("Ability4Cooldown", ability4Cooldown);
        nbt.m_128356_("DashCooldown", dashCooldown);
        nbt.m_128379_("Ability1Unlocked", ability1Unlocked);
        nbt.m_128379_("Ability2Unlocked", ability2Unlocked);
        nbt.m_128379_("Ability3Unlocked", ability3Unlocked);
        nbt.m_128379_("Ability4Unlocked", ability4Unlocked);
        nbt.m_128405_("BodyForm", bodyForm);
        nbt.m_128356_("LastDamageTime", lastDamageTime);
        // Only forms 1 to 5 get keys, named FormExcluded1 through FormExcluded5; slot 0 is not
        // persisted.
        for (int i = 1; i <= 5; i++) {
            nbt.m_128379_("FormExcluded" + i, formExcluded[i]);
        }
        nbt.m_128405_("SoulCount", soulCount);
        nbt.m_128356_("LichZenReviveCooldown", lichZenReviveCooldown);
        nbt.m_128356_("ContractTeleportCooldown", contractTeleportCooldown);
        nbt.m_128379_("HasContract", hasContract);
        // No key is written for a null partner; loadNBTData turns the missing key back into null.
        if (contractWith != null) {
            nbt.m_128362_("ContractWith", contractWith);
        }
        nbt.m_128405_("ContractBuff", contractBuff);
        nbt.m_128379_("UndeadByContract", undeadByContract);
        nbt.m_128379_("ContractBroken", contractBroken);
        nbt.m_128405_("ContractDebuff", contractDebuff);
        nbt.m_128405_("RabbitVariant", rabbitVariant);
        nbt.m_128379_("HasRabbitHome", hasRabbitHome);
        // Coordinates and dimension are written only while a home exists, so a cleared home leaves
        // no position keys in the tag.
        if (hasRabbitHome) {
            nbt.m_128347_("RabbitHomeX", rabbitHomeX);
            nbt.m_128347_("RabbitHomeY", rabbitHomeY);
            nbt.m_128347_("RabbitHomeZ", rabbitHomeZ);
            nbt.m_128359_("RabbitHomeDimension", rabbitHomeDimension);
        }
        nbt.m_128379_("Stunned", stunned);
        nbt.m_128356_("StunEndTime", stunEndTime);
        nbt.m_128356_("ContractBuffDoubledEndTime", contractBuffDoubledEndTime);
    }

    @Override
    public void loadNBTData(CompoundTag nbt) {
        // No m_128441_ check here: whatever m_128451_ yields for this key is passed straight to
        // PlayerClass.fromId.
        playerClass = PlayerClass.fromId(nbt.m_128451_("PlayerClass"));
        hasSelectedClass = nbt.m_128471_("HasSelectedClass");
        abilityCooldown = nbt.m_128454_("AbilityCooldown");
        ability2Cooldown = nbt.m_128454_("Ability2Cooldown");
        ability3Cooldown = nbt.m_128454_("Ability3Cooldown");
        ability4Cooldown = nbt.m_128454_("Ability4Cooldown");
        dashCooldown = nbt.m_128454_("DashCooldown");
        ability1Unlocked = nbt.m_128471_("Ability1Unlocked");
        ability2Unlocked = nbt.m_128471_("Ability2Unlocked");
        ability3Unlocked = nbt.m_128471_("Ability3Unlocked");
        ability4Unlocked = nbt.m_128471_("Ability4Unlocked");
        // From here on, fields use the ternary or && form: when m_128441_ returns false for the
        // key, the field takes the same value as its initializer, such as 1 for BodyForm or 0 for
        // the cooldowns.
        bodyForm = nbt.m_128441_("BodyForm") ? nbt.m_128451_("BodyForm") : 1;
        lastDamageTime = nbt.m_128441_("LastDamageTime") ? nbt.m_128454_("LastDamageTime") : 0;
        for (int i = 1; i <= 5; i++) {
            // With &&, a false m_128441_ result yields false without reading the boolean key.
            formExcluded[i] = nbt.m_128441_("FormExcluded" + i) && nbt.m_128471_("FormExcluded" + i);
        }
        // Assigned as read; the 0..100 clamp in setSoulCount applies only to calls through the
        // setter, and the same holds for rabbitVariant below.
        soulCount = nbt.m_128441_("SoulCount") ? nbt.m_128451_("SoulCount") : 0;
        lichZenReviveCooldown = nbt.m_128441_("LichZenReviveCooldown") ? nbt.m_128454_("LichZenReviveCooldown") : 0;
        contractTeleportCooldown = nbt.m_128441_("ContractTeleportCooldown") ? nbt.m_128454_("ContractTeleportCooldown") : 0;
        hasContract = nbt.m_128441_("HasContract") && nbt.m_128471_("HasContract");
        if (nbt.m_128441_("ContractWith")) {
            contractWith = nbt.m_128342_("ContractWith");
        } else {
            // Setting null explicitly matters when loading into an instance that already held a
            // partner, so the old UUID does not survive.
            contractWith = null;
        }
        contractBuff = nbt.m_128441_("ContractBuff") ? nbt.m_128451_("ContractBuff") : 0;
        undeadByContract = nbt.m_128441_("UndeadByContract") && nbt.m_128471_("UndeadByContract");
        contractBroken = nbt.m_128441_("ContractBroken") && nbt.m_128471_("ContractBroken");
        contractDebuff = nbt.m_128441_("ContractDebuff") ? nbt.m_128451_("ContractDebuff") : 0;
        rabbitVariant = nbt.m_128441_("RabbitVariant") ? nbt.m_128451_("RabbitVariant") : 0;
        hasRabbitHome = nbt.m_128441_("HasRabbitHome") && nbt.m_128471_("HasRabbitHome");
        // When the flag is false, the coordinate and dimension fields keep whatever the instance
        // already held; on a new instance these are the field initializers.
        if (hasRabbitHome) {
            rabbitHomeX = nbt.m_128459_("RabbitHomeX");
            rabbitHomeY = nbt.m_128459_("RabbitHomeY");
            rabbitHomeZ = nbt.m_128459_("RabbitHomeZ");
            rabbitHomeDimension = nbt.m_128461_("RabbitHomeDimension");
        }
        stunned = nbt.m_128441_("Stunned") && nbt.m_128471_("Stunned");
        stunEndTime = nbt.m_128441_("StunEndTime") ? nbt.m_128454_("StunEndTime") : 0;
        contractBuffDoubledEndTime = nbt.m_128441_("ContractBuffDoubledEndTime") ? nbt.m_128454_("ContractBuffDoubledEndTime") : 0;
    }
}
