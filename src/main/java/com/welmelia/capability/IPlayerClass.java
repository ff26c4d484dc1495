/*
 * Declares the per-player class capability that PlayerClassCapability implements and
 * PlayerClassProvider exposes. It groups the chosen class and its selection flag, timestamp-style
 * cooldowns for four abilities, dash, revive and contract teleport, and four ability unlock flags.
 * It also holds a body form with per-form exclusion, a soul count, and a contract with another
 * player identified by UUID. A rabbit variant and home position, stun state and a buff-doubling
 * end time complete it, with saveNBTData and loadNBTData to persist everything.
 */
package com.welmelia.capability;

import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Interface für die Spielerklassen-Capability
 */
public interface IPlayerClass {
    PlayerClass getPlayerClass();
    void setPlayerClass(PlayerClass playerClass);
    boolean hasSelectedClass();
    void setHasSelectedClass(boolean selected);
    long getAbilityCooldown();
    void setAbilityCooldown(long cooldown);
    long getAbility2Cooldown();
    void setAbility2Cooldown(long cooldown);
    long getAbility3Cooldown();
    void setAbility3Cooldown(long cooldown);
    long getAbility4Cooldown();
    void setAbility4Cooldown(long cooldown);
    long getDashCooldown();
    void setDashCooldown(long cooldown);
    boolean isAbility1Unlocked();
    void setAbility1Unlocked(boolean unlocked);
    boolean isAbility2Unlocked();
    void setAbility2Unlocked(boolean unlocked);
    boolean isAbility3Unlocked();
    void setAbility3Unlocked(boolean unlocked);
    boolean isAbility4Unlocked();
    void setAbility4Unlocked(boolean unlocked);
    int getBodyForm();
    void setBodyForm(int form);
    long getLastDamageTime();
    void setLastDamageTime(long time);
    /**
     * The implementation only honours forms 1 to 5; other values read as not excluded and writes
     * are ignored.
     */
    boolean isFormExcluded(int form);
    void setFormExcluded(int form, boolean excluded);
    /**
     * setSoulCount clamps to 0..100 in PlayerClassCapability.
     */
    int getSoulCount();
    void setSoulCount(int count);
    long getLichZenReviveCooldown();
    void setLichZenReviveCooldown(long cooldown);
    long getContractTeleportCooldown();
    void setContractTeleportCooldown(long cooldown);
    boolean hasContract();
    void setHasContract(boolean hasContract);
    UUID getContractWith();
    /**
     * May be null when no partner is stored; saving then omits the key.
     */
    void setContractWith(UUID playerUUID);
    int getContractBuff();
    void setContractBuff(int buff);
    boolean isUndeadByContract();
    void setUndeadByContract(boolean undead);
    boolean hasContractBroken();
    void setContractBroken(boolean broken);
    int getContractDebuff();
    void setContractDebuff(int debuff);
    int getRabbitVariant();
    void setRabbitVariant(int variant);
    boolean hasRabbitHome();
    /**
     * Setting a position also marks the home as present; the dimension is set on its own through
     * setRabbitHomeDimension.
     */
    void setRabbitHomePos(double x, double y, double z);
    double getRabbitHomeX();
    double getRabbitHomeY();
    double getRabbitHomeZ();
    String getRabbitHomeDimension();
    void setRabbitHomeDimension(String dimension);
    /**
     * Resets the flag, coordinates and dimension together.
     */
    void clearRabbitHome();
    boolean isStunned();
    void setStunned(boolean stunned);
    long getStunEndTime();
    void setStunEndTime(long time);
    long getContractBuffDoubledEndTime();
    void setContractBuffDoubledEndTime(long time);
    void saveNBTData(CompoundTag nbt);
    void loadNBTData(CompoundTag nbt);
}
