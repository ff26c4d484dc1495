/*
 * Holds one player's double-jump state. It keeps a single-use flag that useDoubleJump clears and
 * resetDoubleJump sets, and a jump counter that resetJumps refills from maxJumps. Two end
 * timestamps are checked by isOnCooldown and isOnLandingCooldown against a time the caller
 * supplies. saveNBTData and loadNBTData write and read all five fields under fixed string keys, so
 * the key names in both methods must stay identical.
 */
package com.welmelia.capability;

import net.minecraft.nbt.CompoundTag;

/**
 * Implementation der DoppelsprungFähigkeit
 */
public class DoubleJumpCapability implements IDoubleJump {

    private boolean hasDoubleJump = true;
    private int remainingJumps = 1;       // Verbleibende Sprünge
    private int maxJumps = 1;             // Maximale Sprünge
    /**
     * Both cooldown checks compare strictly: with cooldownEnd 100, isOnCooldown(99) is true and
     * isOnCooldown(100) is false, so the default 0 means no cooldown at any time of 0 or more.
     */
    private long cooldownEnd = 0;         // Zeitstempel für Cooldown-Ende
    private long landingCooldownEnd = 0;  // Zeitstempel für Landungs-Cooldown-Ende

    @Override
    public boolean hasDoubleJump() {
        return hasDoubleJump;
    }

    @Override
    public void setHasDoubleJump(boolean hasDoubleJump) {
        this.hasDoubleJump = hasDoubleJump;
    }

    @Override
    public void resetDoubleJump() {
        // Touches only the flag; remainingJumps is refilled separately by resetJumps.
        this.hasDoubleJump = true;
    }

    @Override
    public void useDoubleJump() {
        this.hasDoubleJump = false;
    }

    @Override
    public int getRemainingJumps() {
        return remainingJumps;
    }

    @Override
    public void setRemainingJumps(int jumps) {
        this.remainingJumps = jumps;
    }

    @Override
    public int getMaxJumps() {
        return maxJumps;
    }

    @Override
    public void setMaxJumps(int maxJumps) {
        this.maxJumps = maxJumps;
    }

    @Override
    public void resetJumps() {
        // Copies maxJumps as it is at the time of the call, so changing maxJumps does not affect
        // remainingJumps until the next reset.
        this.remainingJumps = maxJumps;
    }

    @Override
    public long getCooldownEnd() {
        return cooldownEnd;
    }

    @Override
    public void setCooldownEnd(long cooldownEnd) {
        this.cooldownEnd = cooldownEnd;
    }

    @Override
    public boolean isOnCooldown(long currentTime) {
        return currentTime < cooldownEnd;
    }

    @Override
    public long getLandingCooldownEnd() {
        return landingCooldownEnd;
    }

    @Override
    public void setLandingCooldownEnd(long landingCooldownEnd) {
        this.landingCooldownEnd = landingCooldownEnd;
    }

    @Override
    public boolean isOnLandingCooldown(long currentTime) {
        return currentTime < landingCooldownEnd;
    }

    /**
     * Each field goes under its own key; loadNBTData must read the same keys.
     */
    @Override
    public void saveNBTData(CompoundTag nbt) {
        nbt.m_128379_("HasDoubleJump", hasDoubleJump);
        nbt.m_128405_("RemainingJumps", remainingJumps);
        nbt.m_128405_("MaxJumps", maxJumps);
        nbt.m_128356_("CooldownEnd", cooldownEnd);
        nbt.m_128356_("LandingCooldownEnd", landingCooldownEnd);
    }

    @Override
    public void loadNBTData(CompoundTag nbt) {
        hasDoubleJump = nbt.m_128471_("HasDoubleJump");
        remainingJumps = nbt.m_128451_("RemainingJumps");
        maxJumps = nbt.m_128451_("MaxJumps");
        cooldownEnd = nbt.m_128454_("CooldownEnd");
        // This is the only field with a fallback: when m_128441_ returns false for its key,
        // landingCooldownEnd becomes 0, while the four lines above read their keys without any
        // check.
        landingCooldownEnd = nbt.m_128441_("LandingCooldownEnd") ? nbt.m_128454_("LandingCooldownEnd") : 0;
    }
}
