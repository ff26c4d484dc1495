/*
 * Declares the double-jump capability: a single-use flag, a remaining-jump counter with a maximum,
 * two time-based cooldown checks, and NBT save and load. DoubleJumpCapability implements it.
 */
package com.welmelia.capability;

import net.minecraft.nbt.CompoundTag;

/**
 * Interface für die Doppelsprung-Fähigkeit
 */
public interface IDoubleJump {
    boolean hasDoubleJump();
    void setHasDoubleJump(boolean hasDoubleJump);
    void resetDoubleJump();
    void useDoubleJump();
    int getRemainingJumps();
    void setRemainingJumps(int jumps);
    int getMaxJumps();
    void setMaxJumps(int maxJumps);
    void resetJumps();
    long getCooldownEnd();
    void setCooldownEnd(long cooldownEnd);
    boolean isOnCooldown(long currentTime);
    long getLandingCooldownEnd();
    void setLandingCooldownEnd(long landingCooldownEnd);
    boolean isOnLandingCooldown(long currentTime);
    void saveNBTData(CompoundTag nbt);
    void loadNBTData(CompoundTag nbt);
}
