/*
 * Attaches one lazily created PlayerClassCapability to its holder and persists it as NBT.
 * getCapability, serializeNBT and deserializeNBT all go through createPlayerClass, so they act on
 * the same instance no matter which is called first. The static PLAYER_CLASS handle identifies the
 * capability; register declares the IPlayerClass type with the capability event. Serialization and
 * deserialization log the class id and the selection flag.
 */
package com.welmelia.capability;

import com.welmelia.WelmeliaMod;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider für die Spielerklassen-Capability, erstellt sie bei Bedarf und speichert sie als NBT
 */
public class PlayerClassProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    /**
     * Forge resolves the handle through the anonymous token's type argument, so only IPlayerClass
     * requests match in getCapability.
     */
    public static Capability<IPlayerClass> PLAYER_CLASS = CapabilityManager.get(new CapabilityToken<>() {});
    private IPlayerClass playerClass = null;
    /**
     * The supplier runs createPlayerClass only when the optional is first resolved, and it returns
     * the same instance the NBT methods use.
     */
    private final LazyOptional<IPlayerClass> optional = LazyOptional.of(this::createPlayerClass);

    /**
     * Creates the instance on first use and then always returns it, so a deserializeNBT that comes
     * before any getCapability call fills the instance that later callers receive.
     */
    private IPlayerClass createPlayerClass() {
        if (this.playerClass == null) {
            this.playerClass = new PlayerClassCapability();
        }
        return this.playerClass;
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Compared by reference; every other capability gets an empty optional.
        if (cap == PLAYER_CLASS) {
            return optional.cast();
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        createPlayerClass().saveNBTData(nbt);
        // The log values are read back from the tag just written, so they show what was actually
        // stored.
        WelmeliaMod.LOGGER.info("NBT SERIALIZE: Class ID: {}, HasSelected: {}", nbt.m_128451_("PlayerClass"), nbt.m_128471_("HasSelectedClass"));
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Logs the incoming values before they are loaded into the instance.
        WelmeliaMod.LOGGER.info("NBT DESERIALIZE: Class ID: {}, HasSelected: {}", nbt.m_128451_("PlayerClass"), nbt.m_128471_("HasSelectedClass"));
        createPlayerClass().loadNBTData(nbt);
    }

    /**
     * Must be subscribed to the capability registration event for PLAYER_CLASS to resolve to a
     * usable capability.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        event.register(IPlayerClass.class);
    }
}
