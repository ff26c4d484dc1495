/*
 * Holds per-player double-jump state that NeoForge can save and load as NBT: an on/off flag, a
 * remaining-jumps counter with its maximum, and two time deadlines. The flag and the counter are
 * separate fields. resetJumps refills the counter from maxJumps, and the cooldown checks compare a
 * time the caller passes in against the stored deadlines.
 */
package com.welmelia.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class DoubleJumpData implements INBTSerializable<CompoundTag> {
    private boolean hasDoubleJump = true;
    private int remainingJumps = 1;  // Verbleibende Sprünge in der Luft
    private int maxJumps = 1;         // Maximale Sprünge
    private long cooldownEnd = 0;     // Zeitpunkt, ab wann wieder Sprünge verfügbar sind
    private long landingCooldownEnd = 0; // Cooldown nach Landung
    
    public boolean hasDoubleJump() {
        return hasDoubleJump;
    }
    
    public void setHasDoubleJump(boolean hasDoubleJump) {
        this.hasDoubleJump = hasDoubleJump;
    }
    
    public void resetDoubleJump() {
        this.hasDoubleJump = true;
    }
    
    public void useDoubleJump() {
        this.hasDoubleJump = false;
    }
    
    public int getRemainingJumps() {
        return remainingJumps;
    }
    
    public void setRemainingJumps(int jumps) {
        this.remainingJumps = jumps;
    }
    
    public int getMaxJumps() {
        return maxJumps;
    }
    
    public void setMaxJumps(int maxJumps) {
        this.maxJumps = maxJumps;
    }
    
    /**
     * Copies the current maximum, so set maxJumps first; e.g. setMaxJumps(2) followed by
     * resetJumps() leaves 2 jumps.
     */
    public void resetJumps() {
        this.remainingJumps = this.maxJumps;
    }
    
    public long getCooldownEnd() {
        return cooldownEnd;
    }
    
    public void setCooldownEnd(long cooldownEnd) {
        this.cooldownEnd = cooldownEnd;
    }
    
    /**
     * The deadline itself already counts as off cooldown: with cooldownEnd 100, time 99 gives true
     * and 100 gives false. The default of 0 is never on cooldown for non-negative times.
     */
    public boolean isOnCooldown(long currentTime) {
        return currentTime < cooldownEnd;
    }
    
    public long getLandingCooldownEnd() {
        return landingCooldownEnd;
    }
    
    public void setLandingCooldownEnd(long landingCooldownEnd) {
        this.landingCooldownEnd = landingCooldownEnd;
    }
    
    public boolean isOnLandingCooldown(long currentTime) {
        return currentTime < landingCooldownEnd;
    }
    
    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag nbt = new CompoundTag();
        nbt.putBoolean("HasDoubleJump", hasDoubleJump);
        nbt.putInt("RemainingJumps", remainingJumps);
        nbt.putInt("MaxJumps", maxJumps);
        nbt.putLong("CooldownEnd", cooldownEnd);
        nbt.putLong("LandingCooldownEnd", landingCooldownEnd);
        return nbt;
    }
    
    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        // These four keys are read without a contains check, so a tag that lacks them yields false
        // and 0 rather than the field defaults of true and 1.
        this.hasDoubleJump = nbt.getBoolean("HasDoubleJump");
        this.remainingJumps = nbt.getInt("RemainingJumps");
        this.maxJumps = nbt.getInt("MaxJumps");
        this.cooldownEnd = nbt.getLong("CooldownEnd");
        // Data without LandingCooldownEnd falls back to 0
        this.landingCooldownEnd = nbt.contains("LandingCooldownEnd") ? nbt.getLong("LandingCooldownEnd") : 0;
    }
}
