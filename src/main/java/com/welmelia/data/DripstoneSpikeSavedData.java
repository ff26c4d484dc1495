package com.welmelia.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Tracks temporary pointed dripstone blocks and the wall-clock time, in milliseconds, at which
 * each should vanish. Each dimension keeps its own instance in its own storage.
 */
public class DripstoneSpikeSavedData extends net.minecraft.world.level.saveddata.SavedData {
    private static final String DATA_NAME = "welmelia_dripstone_spikes";
    private final Map<BlockPos, Long> spikes = new HashMap<>();

    /**
     * Positions are stored immutable so a mutable BlockPos the caller reuses cannot shift a map
     * key afterwards. Adding an existing position replaces its removal time.
     */
    public void addSpike(BlockPos pos, long removeTimeMs) {
        spikes.put(pos.immutable(), removeTimeMs);
        setDirty();
    }

    public boolean contains(BlockPos pos) {
        return spikes.containsKey(pos.immutable());
    }

    public void removeSpike(BlockPos pos) {
        if (spikes.remove(pos.immutable()) != null) {
            setDirty();
        }
    }

    /**
     * Expiry uses System.currentTimeMillis, not game ticks, so spikes also age while the server is
     * stopped. Each expired entry is dropped even when the block is no longer dripstone.
     */
    public void tickAndRemoveExpired(ServerLevel level) {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (var it = spikes.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            if (now >= entry.getValue()) {
                BlockPos pos = entry.getKey();
                if (level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.POINTED_DRIPSTONE)) {
                    level.removeBlock(pos, false);
                }
                it.remove();
                changed = true;
            }
        }
        if (changed) setDirty();
    }

    @Override
    public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (var entry : spikes.entrySet()) {
            net.minecraft.nbt.CompoundTag spike = new net.minecraft.nbt.CompoundTag();
            spike.putLong("pos", entry.getKey().asLong());
            spike.putLong("removeTimeMs", entry.getValue());
            list.add(spike);
        }
        tag.put("spikes", list);
        return tag;
    }

    public static DripstoneSpikeSavedData load(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        DripstoneSpikeSavedData data = new DripstoneSpikeSavedData();
        // Type 10 selects compound entries; a missing or differently typed list reads as empty.
        net.minecraft.nbt.ListTag list = tag.getList("spikes", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag spike = list.getCompound(i);
            BlockPos pos = BlockPos.of(spike.getLong("pos"));
            long removeTimeMs = spike.getLong("removeTimeMs");
            data.spikes.put(pos, removeTimeMs);
        }
        return data;
    }

    /**
     * Stored in the given level, so each dimension's spikes are removed in that dimension.
     */
    public static DripstoneSpikeSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
            new net.minecraft.world.level.saveddata.SavedData.Factory<>(DripstoneSpikeSavedData::new, DripstoneSpikeSavedData::load),
            DATA_NAME
        );
    }
}
