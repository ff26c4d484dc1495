/*
 * Persists each player's active lord ability across server restarts: a wall-clock end time, the
 * dimension it was used in, and the blocks it placed together with the block each one replaced.
 * Entries are keyed by player UUID, so a player has at most one record and storing again replaces
 * it. Every mutator that changes the map calls setDirty so the game's saved-data storage writes it
 * through save, and load rebuilds the same structure from that NBT. get always resolves the
 * overworld's storage, so one instance serves all dimensions and the stored dimension keys tell
 * entries apart.
 */
package com.welmelia.data;

import com.welmelia.network.UseLordAbility4Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;

public class LordAbilitySavedData extends SavedData {
    private static final String DATA_NAME = "welmelia_lord_ability";
    
    /**
     * Keyed by player UUID; the values are mutable holders whose placedBlocks list is changed in
     * place by updateAbilityBlocks.
     */
    private final Map<UUID, PersistedAbilityData> activeAbilities = new HashMap<>();
    
    /**
     * One replaced block: its position, the block that was there before, and the dimension it lies
     * in, which is kept per block as well as per ability.
     */
    public static class PersistedBlockData {
        public final BlockPos pos;
        public final Block originalBlock;
        public final String dimensionKey;
        
        public PersistedBlockData(BlockPos pos, Block originalBlock, String dimensionKey) {
            this.pos = pos;
            this.originalBlock = originalBlock;
            this.dimensionKey = dimensionKey;
        }
    }
    
    /**
     * One player's active ability; endTimeMillis is an absolute wall-clock time from
     * System.currentTimeMillis, not a tick count.
     */
    public static class PersistedAbilityData {
        public final long endTimeMillis;
        public final String dimensionKey;
        public final List<PersistedBlockData> placedBlocks = new ArrayList<>();
        
        public PersistedAbilityData(long endTimeMillis, String dimensionKey) {
            this.endTimeMillis = endTimeMillis;
            this.dimensionKey = dimensionKey;
        }
    }
    
    /**
     * Computes the end as now plus the duration, so a 10000 ms duration at time T gives T + 10000,
     * copies each packet block into a PersistedBlockData, and replaces any record the player
     * already had.
     */
    public void storeAbilityData(UUID playerUUID, long durationMillis, String dimensionKey, List<UseLordAbility4Packet.MagmaBlockData> blocks) {
        long endTimeMillis = System.currentTimeMillis() + durationMillis;
        PersistedAbilityData data = new PersistedAbilityData(endTimeMillis, dimensionKey);
        
        for (UseLordAbility4Packet.MagmaBlockData block : blocks) {
            data.placedBlocks.add(new PersistedBlockData(block.pos, block.originalBlock, block.dimensionKey));
        }
        
        activeAbilities.put(playerUUID, data);
        setDirty();
    }
    
    /**
     * Replaces the whole block list in place and keeps the original end time; does nothing, and
     * marks nothing dirty, when the player has no record.
     */
    public void updateAbilityBlocks(UUID playerUUID, List<UseLordAbility4Packet.MagmaBlockData> blocks) {
        PersistedAbilityData data = activeAbilities.get(playerUUID);
        if (data != null) {
            data.placedBlocks.clear();
            for (UseLordAbility4Packet.MagmaBlockData block : blocks) {
                data.placedBlocks.add(new PersistedBlockData(block.pos, block.originalBlock, block.dimensionKey));
            }
            setDirty();
        }
    }
    
    public void removeAbilityData(UUID playerUUID) {
        if (activeAbilities.remove(playerUUID) != null) {
            setDirty();
        }
    }
    
    /**
     * Returns a new map so callers can iterate or remove keys without touching the stored map, but
     * the PersistedAbilityData values are the same objects, so changing their placedBlocks list
     * changes the stored data without setDirty being called.
     */
    public Map<UUID, PersistedAbilityData> getActiveAbilities() {
        return new HashMap<>(activeAbilities);
    }
    
    public boolean hasActiveAbility(UUID playerUUID) {
        return activeAbilities.containsKey(playerUUID);
    }
    
    public PersistedAbilityData getAbilityData(UUID playerUUID) {
        return activeAbilities.get(playerUUID);
    }
    
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag abilitiesList = new ListTag();
        
        for (Map.Entry<UUID, PersistedAbilityData> entry : activeAbilities.entrySet()) {
            CompoundTag abilityTag = new CompoundTag();
            abilityTag.putUUID("playerUUID", entry.getKey());
            abilityTag.putLong("endTimeMillis", entry.getValue().endTimeMillis);
            abilityTag.putString("dimensionKey", entry.getValue().dimensionKey);
            
            ListTag blocksList = new ListTag();
            for (PersistedBlockData blockData : entry.getValue().placedBlocks) {
                CompoundTag blockTag = new CompoundTag();
                blockTag.putLong("pos", blockData.pos.asLong());
                // Blocks are saved by their registry ID string, which load parses back through the
                // same registry, so save and load must keep matching key names.
                blockTag.putString("originalBlock", BuiltInRegistries.BLOCK.getKey(blockData.originalBlock).toString());
                blockTag.putString("dimensionKey", blockData.dimensionKey);
                blocksList.add(blockTag);
            }
            
            abilityTag.put("blocks", blocksList);
            abilitiesList.add(abilityTag);
        }
        
        tag.put("activeAbilities", abilitiesList);
        return tag;
    }
    
    public static LordAbilitySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        LordAbilitySavedData data = new LordAbilitySavedData();
        
        ListTag abilitiesList = tag.getList("activeAbilities", 10); // 10 = CompoundTag
        for (int i = 0; i < abilitiesList.size(); i++) {
            CompoundTag abilityTag = abilitiesList.getCompound(i);
            
            UUID playerUUID = abilityTag.getUUID("playerUUID");
            long endTimeMillis = abilityTag.getLong("endTimeMillis");
            String dimensionKey = abilityTag.getString("dimensionKey");
            
            PersistedAbilityData abilityData = new PersistedAbilityData(endTimeMillis, dimensionKey);
            
            ListTag blocksList = abilityTag.getList("blocks", 10); // 10 = CompoundTag
            for (int j = 0; j < blocksList.size(); j++) {
                CompoundTag blockTag = blocksList.getCompound(j);
                
                BlockPos pos = BlockPos.of(blockTag.getLong("pos"));
                String blockId = blockTag.getString("originalBlock");
                Block originalBlock = BuiltInRegistries.BLOCK.get(net.minecraft.resources.ResourceLocation.parse(blockId));
                // A null lookup result is replaced with air so every loaded entry holds a non-null
                // block.
                if (originalBlock == null) {
                    originalBlock = net.minecraft.world.level.block.Blocks.AIR;
                }
                String blockDimensionKey = blockTag.getString("dimensionKey");
                
                abilityData.placedBlocks.add(new PersistedBlockData(pos, originalBlock, blockDimensionKey));
            }
            
            data.activeAbilities.put(playerUUID, abilityData);
        }
        
        return data;
    }
    
    public static LordAbilitySavedData get(ServerLevel level) {
        // Uses the overworld's storage whatever level is passed, so abilities from any dimension
        // share this one instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(LordAbilitySavedData::new, LordAbilitySavedData::load),
            DATA_NAME
        );
    }
}
