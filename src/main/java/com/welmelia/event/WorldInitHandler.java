/*
 * Runs at two server lifecycle events. Before the world loads, it copies the configured gamerule
 * defaults into the server's gamerules, but only when no level.dat is found, so an existing world
 * keeps the values it saved. Once the server has started, it reads the persisted Lord ability
 * records from the overworld's saved data. For each record whose wall-clock end time has passed,
 * it restores the recorded blocks through revertAbilityBlocks and deletes the record; unexpired
 * records are only logged. Both handlers are instance methods, so an instance of the class must be
 * registered on the event bus.
 */
package com.welmelia.event;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.config.GameRuleDefaults;
import com.welmelia.data.LordAbilitySavedData;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Holds no state of its own; each handler takes everything it needs from the server carried by its
 * event.
 */
public class WorldInitHandler {

    /**
     * Apply gamerule defaults BEFORE world loads (only at world creation, not on load)
     */
    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();

        // Check if this is a NEW world or EXISTING world
        // If level.dat exists, it's an existing world - don't override
        File worldFolder = server.getWorldPath(LevelResource.ROOT).toFile();
        // The file checked is level.dat inside the parent of the path returned for
        // LevelResource.ROOT, and its presence alone marks the world as already created.
        File levelDat = new File(worldFolder.getParentFile(), "level.dat");

        // Returning here leaves every gamerule as loaded from the save, so later config edits
        // never reach worlds that already exist.
        if (levelDat.exists()) {
            WelmeliaMod.LOGGER.debug("Loading existing world, skipping gamerule default application");
            return;
        }

        // Load default values from config
        GameRuleDefaults defaults = GameRuleDefaults.getInstance();

        // NEW WORLD - Apply defaults to GameRules
        GameRules gameRules = server.getGameRules();

        // Each rule is set with the server passed in, so the rule's own change handling runs on
        // this server. Only the seven rules listed here get defaults; a rule added to ModGameRules
        // and GameRuleDefaults must also be added here and to the log lines below.
        gameRules.getRule(ModGameRules.PLAYER_DAMAGE_CAP_PERCENT).set(
            defaults.getPlayerDamageCapPercent(), server);
        gameRules.getRule(ModGameRules.KEEP_CLASS_AFTER_DEATH).set(
            defaults.getKeepClassAfterDeath(), server);
        gameRules.getRule(ModGameRules.ABILITY_COOLDOWN_PERCENT).set(
            defaults.getAbilityCooldownPercent(), server);
        gameRules.getRule(ModGameRules.ABILITY_BLOCK_DESTRUCTION).set(
            defaults.getAbilityBlockDestruction(), server);
        gameRules.getRule(ModGameRules.BASE_DOUBLE_JUMPS).set(
            defaults.getBaseDoubleJumps(), server);
        gameRules.getRule(ModGameRules.DASH_DISTANCE_PERCENT).set(
            defaults.getDashDistancePercent(), server);
        gameRules.getRule(ModGameRules.DASH_COOLDOWN_TICKS).set(
            defaults.getDashCooldownTicks(), server);

        WelmeliaMod.LOGGER.info("Applied custom gamerule defaults to new world:");
        WelmeliaMod.LOGGER.info("  - playerDamageCapPercent: {}", defaults.getPlayerDamageCapPercent());
        WelmeliaMod.LOGGER.info("  - keepClassAfterDeath: {}", defaults.getKeepClassAfterDeath());
        WelmeliaMod.LOGGER.info("  - abilityCooldownPercent: {}", defaults.getAbilityCooldownPercent());
        WelmeliaMod.LOGGER.info("  - abilityBlockDestruction: {}", defaults.getAbilityBlockDestruction());
        WelmeliaMod.LOGGER.info("  - baseDoubleJumps: {}", defaults.getBaseDoubleJumps());
        WelmeliaMod.LOGGER.info("  - dashDistancePercent: {}", defaults.getDashDistancePercent());
        WelmeliaMod.LOGGER.info("  - dashCooldownTicks: {}", defaults.getDashCooldownTicks());
    }

    /**
     * Check for persisted Lord abilities and revert expired ones when server starts
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();

        // Get the saved data
        ServerLevel overworld = server.overworld();
        // The records live in the overworld's saved data whatever dimension the blocks were placed
        // in; each block record carries its own dimension key.
        LordAbilitySavedData savedData = LordAbilitySavedData.get(overworld);

        Map<UUID, LordAbilitySavedData.PersistedAbilityData> activeAbilities = savedData.getActiveAbilities();

        // With no records there is nothing to revert or log, so the method returns before reading
        // the clock.
        if (activeAbilities.isEmpty()) {
            return; // No abilities to revert
        }

        // Expiry compares wall-clock milliseconds, not game ticks, so time the server spent
        // offline counts toward an ability's duration.
        long currentTime = System.currentTimeMillis();
        int totalReverted = 0;

        // Check each ability and revert if expired
        Iterator<Map.Entry<UUID, LordAbilitySavedData.PersistedAbilityData>> iterator = activeAbilities.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, LordAbilitySavedData.PersistedAbilityData> entry = iterator.next();
            UUID playerUUID = entry.getKey();
            // A record whose endTimeMillis equals currentTime counts as expired, because the test
            // below uses >=.
            LordAbilitySavedData.PersistedAbilityData abilityData = entry.getValue();

            // Check if ability has expired
            if (currentTime >= abilityData.endTimeMillis) {
                // Ability expired while server was offline - revert it
                int blocksReverted = revertAbilityBlocks(server, abilityData);
                // The total adds only blocks that were actually restored, not every recorded
                // position of the ability.
                totalReverted += blocksReverted;

                // Remove from saved data
                savedData.removeAbilityData(playerUUID);

                WelmeliaMod.LOGGER.info("Reverted {} blocks for expired Lord ability (player: {})", blocksReverted, playerUUID);
            } else {
                // Ability still active - log the remaining time
                long remainingSeconds = (abilityData.endTimeMillis - currentTime) / 1000;
                // Remaining time is truncated to whole seconds: with endTimeMillis 10,000 and
                // currentTime 8,001, the 1,999 ms difference logs as 1 second. Unexpired records
                // stay in the saved data unchanged.
                WelmeliaMod.LOGGER.info("Active Lord ability for player {} has {} seconds remaining - will revert when time expires", playerUUID, remainingSeconds);
            }
        }

        // The summary is skipped when nothing was restored, whether because every record was still
        // active or because every expired record's blocks had since changed.
        if (totalReverted > 0) {
            WelmeliaMod.LOGGER.info("Lord ability persistence: Reverted {} total blocks from expired abilities", totalReverted);
        }
    }

    /**
     * Revert all blocks for a persisted ability
     */
    private int revertAbilityBlocks(MinecraftServer server, LordAbilitySavedData.PersistedAbilityData abilityData) {
        // Returns how many recorded positions were actually restored, which can be fewer than the
        // number of placed blocks.
        int reverted = 0;

        for (LordAbilitySavedData.PersistedBlockData blockData : abilityData.placedBlocks) {
            // Get the correct dimension
            ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(blockData.dimensionKey));

            // The stored dimension string is parsed into a dimension key. If the server has no
            // level for it, getLevel yields null, and that block is skipped without being counted.
            ServerLevel level = server.getLevel(dimensionKey);

            if (level != null) {
                // Only a position still holding magma, fire or netherrack is restored, so a block
                // that a player has since replaced with something else is left alone.
                BlockState currentState = level.getBlockState(blockData.pos);

                // Only revert if it's still a magma block, fire, or netherrack
                if (currentState.is(Blocks.MAGMA_BLOCK) || currentState.is(Blocks.FIRE) || currentState.is(Blocks.NETHERRACK)) {
                    // The original block goes back in its default state, so properties of the
                    // state that stood there before are not restored; setBlockAndUpdate also
                    // notifies neighbours and clients.
                    level.setBlockAndUpdate(blockData.pos, blockData.originalBlock.defaultBlockState());

                    // Add smoke particles for visual effect
                    level.sendParticles(ParticleTypes.SMOKE,
                                      blockData.pos.getX() + 0.5,
                                      blockData.pos.getY() + 0.5,
                                      blockData.pos.getZ() + 0.5,
                                      2, 0.2, 0.2, 0.2, 0.01);

                    // Two smoke particles centred on the block, with 0.2 spread on each axis and
                    // speed 0.01, mark each restored position before it is counted.
                    reverted++;
                }
            }
        }

        return reverted;
    }
}
