/*
 * Keeps each player's class data in the PLAYER_CLASS attachment intact across death, respawn,
 * dimension change, logout and login, and mirrors it to clients. It also adds class tags to names
 * and chat. onPlayerDeath stores a snapshot in deathCache, and onPlayerClone consumes it, applying
 * it fully or partly depending on a game rule; non-death clones copy the old attachment field by
 * field. Respawn and dimension change send a full set of sync packets at once and queue repeats in
 * pendingSync, which onServerTick counts down, while recentlyRespawned makes the join handler
 * stand aside for two seconds after a respawn. On logout, cooldowns become remaining tick counts
 * and Lich Zen and Lavadon summons are recorded and discarded; on login the counts become end
 * ticks again and the summons are spawned anew. The server tick also advances other ability timers
 * and reverts Lord ability blocks of offline players once their wall-clock end time has passed.
 */
package com.welmelia.event;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.ai.goal.CopyOwnerTargetGoal;
import com.welmelia.ai.goal.DefendOwnerGoal;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.LordAbilitySavedData;
import com.welmelia.data.PlayerClass;
import com.welmelia.enchantment.ModEnchantmentKeys;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncAbilityUnlocksPacket;
import com.welmelia.network.SyncBodyFormPacket;
import com.welmelia.network.SyncCooldownPacket;
import com.welmelia.network.SyncExplosionPowerPacket;
import com.welmelia.network.SyncFormExclusionsPacket;
import com.welmelia.network.SyncKrystellMiningModePacket;
import com.welmelia.network.SyncLavadonModePacket;
import com.welmelia.network.SyncLichZenSelfContactsPacket;
import com.welmelia.network.SyncLordLavaWalkPacket;
import com.welmelia.network.SyncPlayerClassPacket;
import com.welmelia.network.SyncPlayerRabbitVariantPacket;
import com.welmelia.network.SyncPortalDemonFormSkinsPacket;
import com.welmelia.network.SyncRabbitMiningPacket;
import com.welmelia.network.SyncRabbitVariantPacket;
import com.welmelia.network.SyncSoulCountPacket;
import com.welmelia.network.SyncVoidLordDisguisePacket;
import com.welmelia.network.SyncWaterLavaWalkPacket;
import com.welmelia.network.UseCyborgAbility2Packet;
import com.welmelia.network.UseCyborgAbility4Packet;
import com.welmelia.network.UseIceAgeAbility3Packet;
import com.welmelia.network.UseKrystellAbility1Packet;
import com.welmelia.network.UseLavadonAbility1Packet;
import com.welmelia.network.UseLavadonAbility2Packet;
import com.welmelia.network.UseLavadonAbility3Packet;
import com.welmelia.network.UseLichZenAbility1Packet;
import com.welmelia.network.UseLichZenAbility2Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.DropperBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The handlers are instance methods, but every map is static, so all this state is shared across
 * instances and lasts only for the life of the server process. Nothing in this class writes these
 * maps to disk.
 */
public class PlayerEventHandler {
    
    // Track players that need delayed sync after respawn
    private static final Map<UUID, List<Integer>> pendingSync = new HashMap<>();
    
    // Track recently respawned players to prevent PlayerJoinEvent from overwriting
    private static final Map<UUID, Long> recentlyRespawned = new HashMap<>();
    
    // Cache player class data before death to ensure it persists
    private static final Map<UUID, CachedPlayerClassData> deathCache = new HashMap<>();
    
    // Largest saved remaining cooldown (in ticks) that is restored on login
    private static final long MAX_REASONABLE_REMAINING_COOLDOWN = 6000L;
    
    /**
     * Immutable snapshot of 21 attachment values taken at death, which the clone handler reads
     * instead of the old entity. It holds no dash cooldown, walk toggles, form exclusions, skins
     * or saved summon counts, so none of those are carried through the death path.
     */
    private static class CachedPlayerClassData {
        public final PlayerClass playerClass;
        public final boolean hasSelectedClass;
        /**
         * Cooldowns are captured in the form the attachment holds while the player is online,
         * which onPlayerLogout treats as absolute game-time end ticks.
         */
        public final long abilityCooldown;
        public final long ability2Cooldown;
        public final long ability3Cooldown;
        public final long ability4Cooldown;
        public final boolean ability1Unlocked;
        public final boolean ability2Unlocked;
        public final boolean ability3Unlocked;
        public final boolean ability4Unlocked;
        /**
         * Restored as is when the keep-class rule is on; otherwise the clone handler writes form 1
         * in its place.
         */
        public final int bodyForm;
        public final long lastDamageTime;
        public final int soulCount;
        public final boolean hasContract;
        /**
         * May be null when there is no contract. It is restored under both game-rule branches.
         */
        public final UUID contractWith;
        public final int contractBuff;
        public final boolean undeadByContract;
        public final boolean contractBroken;
        public final int contractDebuff;
        /**
         * rabbitVariant and lavadonMode come back only under the keep-class rule; otherwise both
         * are set to 0.
         */
        public final int rabbitVariant;
        public final int lavadonMode;
        
        /**
         * Reads every value once from the live attachment. Only primitives, an enum and a UUID are
         * stored, so later changes to the attachment do not alter the snapshot.
         */
        public CachedPlayerClassData(PlayerClassData cap) {
            this.playerClass = cap.getPlayerClass();
            this.hasSelectedClass = cap.hasSelectedClass();
            this.abilityCooldown = cap.getAbilityCooldown();
            this.ability2Cooldown = cap.getAbility2Cooldown();
            this.ability3Cooldown = cap.getAbility3Cooldown();
            this.ability4Cooldown = cap.getAbility4Cooldown();
            this.ability1Unlocked = cap.isAbility1Unlocked();
            this.ability2Unlocked = cap.isAbility2Unlocked();
            this.ability3Unlocked = cap.isAbility3Unlocked();
            this.ability4Unlocked = cap.isAbility4Unlocked();
            this.bodyForm = cap.getBodyForm();
            this.lastDamageTime = cap.getLastDamageTime();
            this.soulCount = cap.getSoulCount();
            this.hasContract = cap.hasContract();
            this.contractWith = cap.getContractWith();
            this.contractBuff = cap.getContractBuff();
            this.undeadByContract = cap.isUndeadByContract();
            this.contractBroken = cap.hasContractBroken();
            this.contractDebuff = cap.getContractDebuff();
            this.rabbitVariant = cap.getRabbitVariant();
            this.lavadonMode = cap.getLavadonMode();
        }
    }
    
    /**
     * HIGHEST priority runs this snapshot before death listeners of lower priority, which could
     * otherwise change the attachment first. Only server players are cached. A second death before
     * the clone overwrites the earlier entry for the same UUID.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            
            // Cache player class data immediately before death
            deathCache.put(player.getUUID(), new CachedPlayerClassData(cap));
            WelmeliaMod.LOGGER.info("DEATH EVENT: Cached class data for {} - Class: {}, HasSelected: {}", 
                player.getName().getString(), cap.getPlayerClass().getDisplayName(), cap.hasSelectedClass());
        }
    }
    
    /**
     * LOWEST priority makes these writes run after other clone listeners, so the values set here
     * are the ones left in the new attachment. For deaths it reads the deathCache snapshot, not
     * the original entity.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerClone(PlayerEvent.Clone event) {
        WelmeliaMod.LOGGER.info("CLONE EVENT FIRED: isWasDeath={}", event.isWasDeath());
        
        // Attachment of the freshly created player; every setter below writes into it.
        PlayerClassData newCapData = event.getEntity().getData(ModAttachmentTypes.PLAYER_CLASS);
        
        // isWasDeath separates a respawn after death from the other clone case, which this code
        // treats as a dimension change.
        if (event.isWasDeath()) {
            // Death respawn - use cached data to ensure it persists!
            UUID playerUUID = event.getEntity().getUUID();
            // The lookup is by UUID because the respawned entity has the same UUID as the one that
            // died, and that UUID links the death event to this one.
            CachedPlayerClassData cachedData = deathCache.get(playerUUID);
            
            // Without a snapshot nothing is restored and the new attachment keeps whatever it
            // already held; only a warning is logged.
            if (cachedData != null) {
                WelmeliaMod.LOGGER.info("CLONE EVENT: Using cached death data - Class: {}, HasSelected: {}", 
                    cachedData.playerClass.getDisplayName(), cachedData.hasSelectedClass);
                
                // Check gamerule for what to preserve
                boolean keepClass = event.getEntity().level()
                    .getGameRules().getBoolean(ModGameRules.KEEP_CLASS_AFTER_DEATH);
                
                WelmeliaMod.LOGGER.info("CLONE EVENT: Keep class gamerule = {}", keepClass);
                
                // With the rule on, all 21 cached values are written back, including cooldowns in
                // their stored end-tick form.
                if (keepClass) {
                    // Keep everything from cached data
                    newCapData.setPlayerClass(cachedData.playerClass);
                    newCapData.setHasSelectedClass(cachedData.hasSelectedClass);
                    newCapData.setAbilityCooldown(cachedData.abilityCooldown);
                    newCapData.setAbility2Cooldown(cachedData.ability2Cooldown);
                    newCapData.setAbility3Cooldown(cachedData.ability3Cooldown);
                    newCapData.setAbility4Cooldown(cachedData.ability4Cooldown);
                    newCapData.setAbility1Unlocked(cachedData.ability1Unlocked);
                    newCapData.setAbility2Unlocked(cachedData.ability2Unlocked);
                    newCapData.setAbility3Unlocked(cachedData.ability3Unlocked);
                    newCapData.setAbility4Unlocked(cachedData.ability4Unlocked);
                    newCapData.setBodyForm(cachedData.bodyForm);
                    newCapData.setLastDamageTime(cachedData.lastDamageTime);
                    newCapData.setSoulCount(cachedData.soulCount);
                    newCapData.setHasContract(cachedData.hasContract);
                    newCapData.setContractWith(cachedData.contractWith);
                    newCapData.setContractBuff(cachedData.contractBuff);
                    newCapData.setUndeadByContract(cachedData.undeadByContract);
                    newCapData.setContractBroken(cachedData.contractBroken);
                    newCapData.setContractDebuff(cachedData.contractDebuff);
                    // Preserve rabbit variant and Lavadon mode
                    newCapData.setRabbitVariant(cachedData.rabbitVariant);
                    newCapData.setLavadonMode(cachedData.lavadonMode);
                    WelmeliaMod.LOGGER.info("CLONE EVENT: Restored all data - Class: {}, HasSelected: {}", 
                        cachedData.playerClass.getDisplayName(), cachedData.hasSelectedClass);
                } else {
                    // Reset class selection but KEEP unlocked abilities
                    newCapData.setPlayerClass(cachedData.playerClass);
                    // The class value is kept, but the flag is cleared, so every sync packet after
                    // this reports the player as not having selected a class. Cooldowns are not
                    // written in this branch, so the new attachment's own cooldown values stand.
                    newCapData.setHasSelectedClass(false);  // Reset selection flag
                    // Keep ability unlocks
                    newCapData.setAbility1Unlocked(cachedData.ability1Unlocked);
                    newCapData.setAbility2Unlocked(cachedData.ability2Unlocked);
                    newCapData.setAbility3Unlocked(cachedData.ability3Unlocked);
                    newCapData.setAbility4Unlocked(cachedData.ability4Unlocked);
                    // Keep soul count
                    newCapData.setSoulCount(cachedData.soulCount);
                    // Reset other temporary data
                    newCapData.setBodyForm(1);
                    // Body form returns to 1 and the last-damage time to 0, overwriting the cached
                    // values.
                    newCapData.setLastDamageTime(0);
                    // Keep contracts
                    newCapData.setHasContract(cachedData.hasContract);
                    // Contract state survives under either rule, so the partner UUID, buff, debuff
                    // and broken flag outlive the class reset.
                    newCapData.setContractWith(cachedData.contractWith);
                    newCapData.setContractBuff(cachedData.contractBuff);
                    newCapData.setUndeadByContract(cachedData.undeadByContract);
                    newCapData.setContractBroken(cachedData.contractBroken);
                    newCapData.setContractDebuff(cachedData.contractDebuff);
                    // Reset rabbit variant and Lavadon mode
                    newCapData.setRabbitVariant(0);
                    // Rabbit variant and Lavadon mode are both reset to 0 in this branch.
                    newCapData.setLavadonMode(0);
                    WelmeliaMod.LOGGER.info("CLONE EVENT: Reset hasSelectedClass to false - player must reselect");
                }
                
                // The log reads from newCapData, not the cache, so it shows what either branch
                // actually stored. The snapshot is removed right after, so a second clone for the
                // same death finds nothing and only warns.
                WelmeliaMod.LOGGER.info("CLONE EVENT: Final new player data - Class: {}, HasSelected: {}, Abilities: {}/{}/{}/{}",
                    newCapData.getPlayerClass().getDisplayName(),
                    newCapData.hasSelectedClass(),
                    newCapData.isAbility1Unlocked(),
                    newCapData.isAbility2Unlocked(),
                    newCapData.isAbility3Unlocked(),
                    newCapData.isAbility4Unlocked());
                
                // Clean up cache
                deathCache.remove(playerUUID);
            } else {
                WelmeliaMod.LOGGER.warn("CLONE EVENT: No cached death data found for {}", 
                    event.getEntity().getName().getString());
            }
            
        } else {
            // Dimension change - always copy everything from original
            WelmeliaMod.LOGGER.info("CLONE EVENT: Dimension change detected, copying from old player");
            // In the non-death case the original entity's attachment is still readable, so it is
            // copied directly and the cache is not involved.
            PlayerClassData oldCapData = event.getOriginal().getData(ModAttachmentTypes.PLAYER_CLASS);
            // copyAllData writes the same 21 fields the snapshot holds; anything outside that set
            // is not transferred on this path.
            copyAllData(oldCapData, newCapData);
            WelmeliaMod.LOGGER.info("CLONE EVENT: Copied dimension change data - Class: {}, HasSelected: {}", 
                newCapData.getPlayerClass().getDisplayName(), newCapData.hasSelectedClass());
        }
    }
    
    /**
     * Field-by-field copy that mirrors CachedPlayerClassData. A new attachment field only survives
     * every clone path if it is added here, to the snapshot class, and to both death branches of
     * onPlayerClone.
     */
    private void copyAllData(PlayerClassData from, PlayerClassData to) {
        to.setPlayerClass(from.getPlayerClass());
        to.setHasSelectedClass(from.hasSelectedClass());
        to.setAbilityCooldown(from.getAbilityCooldown());
        to.setAbility2Cooldown(from.getAbility2Cooldown());
        to.setAbility3Cooldown(from.getAbility3Cooldown());
        to.setAbility4Cooldown(from.getAbility4Cooldown());
        to.setAbility1Unlocked(from.isAbility1Unlocked());
        to.setAbility2Unlocked(from.isAbility2Unlocked());
        to.setAbility3Unlocked(from.isAbility3Unlocked());
        to.setAbility4Unlocked(from.isAbility4Unlocked());
        to.setBodyForm(from.getBodyForm());
        to.setLastDamageTime(from.getLastDamageTime());
        to.setSoulCount(from.getSoulCount());
        to.setHasContract(from.hasContract());
        to.setContractWith(from.getContractWith());
        to.setContractBuff(from.getContractBuff());
        to.setUndeadByContract(from.isUndeadByContract());
        to.setContractBroken(from.hasContractBroken());
        to.setContractDebuff(from.getContractDebuff());
        // Copy rabbit variant and Lavadon mode
        to.setRabbitVariant(from.getRabbitVariant());
        to.setLavadonMode(from.getLavadonMode());
    }
    
    /**
     * EntityJoinLevelEvent fires whenever an entity is added to a level, so this handler runs for
     * first joins, respawns and dimension moves alike. The ServerPlayer check limits it to players
     * on the server side.
     */
    @SubscribeEvent
    public void onPlayerJoinWorld(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Check if player recently respawned - if so, skip this sync to avoid overwriting
            Long respawnTime = recentlyRespawned.get(player.getUUID());
            // Wall-clock milliseconds, not game ticks, which matches the stamp that
            // onPlayerRespawn stores.
            long currentTime = System.currentTimeMillis();
            
            // A respawn stamped less than 2000 ms ago makes this handler return without sending
            // anything. For example, a respawn at time t and a join at t+500 gives 500 < 2000, so
            // the join is skipped; a join at t+2500 runs in full.
            if (respawnTime != null && (currentTime - respawnTime) < 2000) {
                // Player recently respawned, skip join handler - respawn handler will handle sync
                WelmeliaMod.LOGGER.info("PLAYER JOIN: Skipping sync for {} - recently respawned, respawn handler will sync", player.getName().getString());
                return;
            }
            
            // The class packet is sent both first and last in this handler, so the last class
            // state the client receives comes after all the class-specific packets.
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            WelmeliaMod.LOGGER.info("PLAYER JOIN: Player {} - Class: {}, HasSelected: {}", 
                player.getName().getString(), cap.getPlayerClass().getDisplayName(), cap.hasSelectedClass());
            
            // Sync class
            ModNetworking.sendToPlayer(new SyncPlayerClassPacket(
                player.getUUID(),
                cap.getPlayerClass().getId(),
                cap.hasSelectedClass()
            ), player);
            
            // Sync cooldowns
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                cap.getAbilityCooldown(),
                cap.getAbility2Cooldown(),
                cap.getAbility3Cooldown(),
                cap.getAbility4Cooldown(),
                cap.getDashCooldown()
            ), player);
            
            // Sync ability unlocks - check gamerule to determine if unlocks should be enforced
            boolean requireAdvancements = player.level().getGameRules()
                .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // Each flag sent is the result of ModGameRules.isAbilityUsable for the stored unlock
            // and the REQUIRE_ADVANCEMENTS_FOR_ABILITIES rule, so the client receives these
            // derived values rather than the raw unlock bits. The stored unlocks are not changed.
            ModNetworking.sendToPlayer(new SyncAbilityUnlocksPacket(
                ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)
            ), player);
            
            // Sync soul count
            ModNetworking.sendToPlayer(new SyncSoulCountPacket(cap.getSoulCount()), player);
            
            // Sync Lich Zen water/lava walk state
            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                // The walk toggle and self-contacts go out only for Lich Zen; no packet for them
                // is sent to other classes.
                ModNetworking.sendToPlayer(new SyncWaterLavaWalkPacket(cap.isWaterLavaWalkEnabled()), player);
                // Also sync valid self-contacts
                ModNetworking.sendToPlayer(new SyncLichZenSelfContactsPacket(cap.getLichZenSelfContacts()), player);
            }
            
            // Sync Lord of Burning Skies lava walk state
            if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToPlayer(new SyncLordLavaWalkPacket(cap.isLordLavaWalkEnabled()), player);
            }
            
            // Sync Portal Demon body form and form exclusions
            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                // The body form goes first to the player and then, a few lines below, the same
                // packet goes to everyone tracking them, so the owner and nearby players receive
                // the same form.
                ModNetworking.sendToPlayer(new SyncBodyFormPacket(player.getUUID(), cap.getBodyForm()), player);
                // Exclusions are sent as five booleans for forms 1 through 5, in form-number
                // order.
                ModNetworking.sendToPlayer(new SyncFormExclusionsPacket(
                    cap.isFormExcluded(1),
                    cap.isFormExcluded(2),
                    cap.isFormExcluded(3),
                    cap.isFormExcluded(4),
                    cap.isFormExcluded(5)
                ), player);
                
                // Sync body form to all tracking players (for other players to see the body form)
                ModNetworking.sendToAllTracking(new SyncBodyFormPacket(player.getUUID(), cap.getBodyForm()), player);
                
                // Send custom skins for all forms that have data
                for (int form = 1; form <= 5; form++) {
                    // Forms 1 to 5 are checked in turn; a null or empty byte array produces no
                    // packet, so only forms with custom skin data are sent.
                    byte[] skinData = cap.getPortalDemonFormSkinData(form);
                    // The owner's copy carries a null UUID, while the copy for tracking players
                    // carries the owner's UUID; the two packets differ only in that field.
                    if (skinData != null && skinData.length > 0) {
                        // Send to the player so they see their own skin
                        ModNetworking.sendToPlayer(new SyncPortalDemonFormSkinsPacket(null, form, skinData), player);
                        // Also send to tracking players so they see this player's custom skin
                        ModNetworking.sendToAllTracking(
                            new SyncPortalDemonFormSkinsPacket(player.getUUID(), form, skinData), 
                            player
                        );
                    }
                }
            }
            
            // Sync Lavadon mode
            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                // The Lavadon mode packet carries the player's UUID with the mode, unlike the
                // rabbit and Krystell packets below, which carry only the value.
                ModNetworking.sendToPlayer(new SyncLavadonModePacket(player.getUUID(), cap.getLavadonMode()), player);
            }
            
            // Sync Rabbit variant and mining state
            if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                // SyncRabbitVariantPacket has no UUID and goes to the player alone; other players
                // get the variant through SyncPlayerRabbitVariantPacket in onPlayerStartTracking.
                ModNetworking.sendToPlayer(new SyncRabbitVariantPacket(cap.getRabbitVariant()), player);
                ModNetworking.sendToPlayer(new SyncRabbitMiningPacket(cap.isRabbitMiningEnabled()), player);
            }
            
            // Sync Krystell mining mode
            if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                ModNetworking.sendToPlayer(new SyncKrystellMiningModePacket(cap.getKrystellMiningMode()), player);
            }

            // Sync Explosion Master power settings
            if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                // The stored power reduction value is sent as read, with no range check here.
                ModNetworking.sendToPlayer(
                    new SyncExplosionPowerPacket(cap.getExplosionPowerReduction()), player);
            }

            // Sync class to the player once more
            ModNetworking.sendToPlayer(new SyncPlayerClassPacket(
                player.getUUID(),
                cap.getPlayerClass().getId(),
                cap.hasSelectedClass()
            ), player);
        }
    }
    
    /**
     * Runs when one player starts tracking another. Only the watcher receives packets, and they
     * describe the target, so a player who comes into range later still learns the target's class
     * and visible state.
     */
    @SubscribeEvent
    public void onPlayerStartTracking(PlayerEvent.StartTracking event) {
        // When a player starts tracking another player, sync that player's class and body form to them!
        if (event.getTarget() instanceof ServerPlayer targetPlayer && event.getEntity() instanceof ServerPlayer watchingPlayer) {
            // The target's attachment, not the watcher's, supplies every value sent below.
            PlayerClassData cap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            ModNetworking.sendToPlayer(new SyncPlayerClassPacket(
                targetPlayer.getUUID(),
                cap.getPlayerClass().getId(),
                cap.hasSelectedClass()
            ), watchingPlayer);
            
            // Also sync Portal Demon body form so skin doesn't revert
            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                ModNetworking.sendToPlayer(new SyncBodyFormPacket(targetPlayer.getUUID(), cap.getBodyForm()), watchingPlayer);
            }

            // Sync Rabbit variant to newly tracking player
            if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                // Uses the UUID-carrying SyncPlayerRabbitVariantPacket so the watcher can tie the
                // variant to the right player; the UUID-less SyncRabbitVariantPacket is used only
                // for a player's own client.
                ModNetworking.sendToPlayer(new SyncPlayerRabbitVariantPacket(
                    targetPlayer.getUUID(), 
                    cap.getRabbitVariant()
                ), watchingPlayer);
            }

            // Sync an active Void Lord disguise, so a player arriving later sees the disguise too
            if (cap.getPlayerClass() == PlayerClass.VOID_LORD && cap.isVoidLordDisguiseActive()) {
                // Sent only while the disguise is active. The true flag, target UUID, name, class
                // id and body form describe the disguise to the watcher; an inactive disguise
                // sends nothing here.
                ModNetworking.sendToPlayer(new SyncVoidLordDisguisePacket(targetPlayer.getUUID(), true,
                    cap.getVoidLordDisguiseTargetUUID(), cap.getVoidLordDisguiseTargetName(),
                    cap.getVoidLordDisguiseTargetClass().getId(), cap.getVoidLordDisguiseBodyForm()), watchingPlayer);
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // recentlyRespawned is stamped before any packet goes out. The put into pendingSync below
        // replaces any countdown list still queued for this UUID.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Mark player as recently respawned to prevent PlayerJoinEvent from overwriting
            recentlyRespawned.put(player.getUUID(), System.currentTimeMillis());
            
            // Schedule delayed sync for this player
            List<Integer> syncTimes = new ArrayList<>();
            // Tick counts until each repeat. onServerTick decrements every entry once per server
            // tick and sends a full sync when an entry reaches zero, so repeats fire 5, 20, 40 and
            // 60 ticks after the respawn, all counted from the same moment.
            syncTimes.add(5);   // 250ms
            syncTimes.add(20);  // 1 second
            syncTimes.add(40);  // 2 seconds
            syncTimes.add(60);  // 3 seconds
            pendingSync.put(player.getUUID(), syncTimes);
            
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Class id and flag are read once and reused for both the log line and the class
            // packet.
            boolean hasSelected = cap.hasSelectedClass();
            int classId = cap.getPlayerClass().getId();
            
            WelmeliaMod.LOGGER.info("RESPAWN SYNC: Player {} - Class ID: {}, Class: {}, HasSelected: {}, Abilities: {}/{}/{}/{}",
                player.getName().getString(),
                classId,
                cap.getPlayerClass().getDisplayName(),
                hasSelected,
                cap.isAbility1Unlocked(),
                cap.isAbility2Unlocked(),
                cap.isAbility3Unlocked(),
                cap.isAbility4Unlocked());
            
            // Sync immediately
            ModNetworking.sendToPlayer(new SyncPlayerClassPacket(
                player.getUUID(),
                classId,
                hasSelected
            ), player);
            
            // The four ability cooldowns and the dash cooldown are sent in their stored form.
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                cap.getAbilityCooldown(),
                cap.getAbility2Cooldown(),
                cap.getAbility3Cooldown(),
                cap.getAbility4Cooldown(),
                cap.getDashCooldown()
            ), player);
            
            // Sync ability unlocks - check gamerule to determine if unlocks should be enforced
            boolean requireAdvancements = player.level().getGameRules()
                .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // Same rule-derived usability flags as the join handler, using the game rules of the
            // level the player respawned into.
            ModNetworking.sendToPlayer(new SyncAbilityUnlocksPacket(
                ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)
            ), player);
            
            // Sync soul count
            ModNetworking.sendToPlayer(new SyncSoulCountPacket(cap.getSoulCount()), player);
            
            // Sync Lich Zen water/lava walk state
            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                // As on join, Lich Zen gets both the walk toggle and the self-contacts list here.
                ModNetworking.sendToPlayer(new SyncWaterLavaWalkPacket(cap.isWaterLavaWalkEnabled()), player);
                // Also sync valid self-contacts
                ModNetworking.sendToPlayer(new SyncLichZenSelfContactsPacket(cap.getLichZenSelfContacts()), player);
            }
            
            // Sync Lord of Burning Skies lava walk state
            if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToPlayer(new SyncLordLavaWalkPacket(cap.isLordLavaWalkEnabled()), player);
            }
            
            // Sync Portal Demon body form and form exclusions
            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                // Unlike the join handler, this path sends the body form only to the player and
                // sends no skin data and no broadcast to tracking players.
                ModNetworking.sendToPlayer(new SyncBodyFormPacket(player.getUUID(), cap.getBodyForm()), player);
                ModNetworking.sendToPlayer(new SyncFormExclusionsPacket(
                    cap.isFormExcluded(1),
                    cap.isFormExcluded(2),
                    cap.isFormExcluded(3),
                    cap.isFormExcluded(4),
                    cap.isFormExcluded(5)
                ), player);
            }
            
            // Sync Lavadon mode
            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                ModNetworking.sendToPlayer(new SyncLavadonModePacket(player.getUUID(), cap.getLavadonMode()), player);
            }
            
            // Sync Rabbit variant and mining state
            if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                ModNetworking.sendToPlayer(new SyncRabbitVariantPacket(cap.getRabbitVariant()), player);
                ModNetworking.sendToPlayer(new SyncRabbitMiningPacket(cap.isRabbitMiningEnabled()), player);
            }
            
            // Sync Krystell mining mode
            if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                ModNetworking.sendToPlayer(new SyncKrystellMiningModePacket(cap.getKrystellMiningMode()), player);
            }

            // Sync Explosion Master power settings
            if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                ModNetworking.sendToPlayer(
                    new SyncExplosionPowerPacket(cap.getExplosionPowerReduction()), player);
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Runs after the move. It first rebuilds ability unlocks from vanilla advancement
        // progress, then sends the same packet set as a delayed sync, then queues two repeats.
        if (event.getEntity() instanceof ServerPlayer player) {
            WelmeliaMod.LOGGER.info("DIMENSION CHANGE: Player {} changed from {} to {}",
                player.getName().getString(),
                event.getFrom().location(),
                event.getTo().location());
            
            // Restore ability unlocks from advancements (in case attachment is out of sync)
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Only records whether any unlock was raised; it decides the log line and nothing
            // else, since the packets below are sent either way.
            boolean updated = false;
            
            // Check dragon advancement
            AdvancementProgress dragonAdv = player.getAdvancements().getOrStartProgress(
                player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("minecraft", "end/kill_dragon"))
            );
            
            // Killing the dragon unlocks all four abilities at once, so the individual
            // advancements are not checked in that case. Unlocks are only ever set to true here; a
            // flag whose advancement is not done is left as it was.
            if (dragonAdv != null && dragonAdv.isDone()) {
                if (!cap.isAbility1Unlocked()) { cap.setAbility1Unlocked(true); updated = true; }
                if (!cap.isAbility2Unlocked()) { cap.setAbility2Unlocked(true); updated = true; }
                if (!cap.isAbility3Unlocked()) { cap.setAbility3Unlocked(true); updated = true; }
                if (!cap.isAbility4Unlocked()) { cap.setAbility4Unlocked(true); updated = true; }
            } else {
                // Check individual advancements
                AdvancementProgress ironAdv = player.getAdvancements().getOrStartProgress(
                    player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("minecraft", "story/smelt_iron"))
                );
                // Each check pairs one advancement with one ability: smelt_iron with 1,
                // form_obsidian with 2, mine_diamond with 3 and enter_the_nether with 4. Each
                // raises only a flag that is still false.
                if (ironAdv != null && ironAdv.isDone() && !cap.isAbility1Unlocked()) {
                    cap.setAbility1Unlocked(true);
                    updated = true;
                }
                
                AdvancementProgress obsidianAdv = player.getAdvancements().getOrStartProgress(
                    player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("minecraft", "story/form_obsidian"))
                );
                if (obsidianAdv != null && obsidianAdv.isDone() && !cap.isAbility2Unlocked()) {
                    cap.setAbility2Unlocked(true);
                    updated = true;
                }
                
                AdvancementProgress diamondAdv = player.getAdvancements().getOrStartProgress(
                    player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("minecraft", "story/mine_diamond"))
                );
                if (diamondAdv != null && diamondAdv.isDone() && !cap.isAbility3Unlocked()) {
                    cap.setAbility3Unlocked(true);
                    updated = true;
                }
                
                AdvancementProgress netherAdv = player.getAdvancements().getOrStartProgress(
                    player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("minecraft", "story/enter_the_nether"))
                );
                if (netherAdv != null && netherAdv.isDone() && !cap.isAbility4Unlocked()) {
                    cap.setAbility4Unlocked(true);
                    updated = true;
                }
            }
            
            if (updated) {
                WelmeliaMod.LOGGER.info("DIMENSION CHANGE: Restored ability unlocks from advancements");
            }
            
            // Read after the restore above, so the log and the packets reflect any unlock just
            // granted.
            boolean hasSelected = cap.hasSelectedClass();
            int classId = cap.getPlayerClass().getId();
            
            WelmeliaMod.LOGGER.info("DIMENSION CHANGE SYNC: Player {} - Class ID: {}, HasSelected: {}, Abilities: {}/{}/{}/{}",
                player.getName().getString(),
                classId,
                hasSelected,
                cap.isAbility1Unlocked(),
                cap.isAbility2Unlocked(),
                cap.isAbility3Unlocked(),
                cap.isAbility4Unlocked());
            
            // Sync class
            ModNetworking.sendToPlayer(new SyncPlayerClassPacket(
                player.getUUID(),
                classId,
                hasSelected
            ), player);
            
            // Sync cooldowns
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                cap.getAbilityCooldown(),
                cap.getAbility2Cooldown(),
                cap.getAbility3Cooldown(),
                cap.getAbility4Cooldown(),
                cap.getDashCooldown()
            ), player);
            
            // Sync ability unlocks
            boolean requireAdvancements = player.level().getGameRules()
                .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            // Sent after the restore, so unlocks granted from advancements reach the client during
            // the same dimension change.
            ModNetworking.sendToPlayer(new SyncAbilityUnlocksPacket(
                ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements),
                ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)
            ), player);
            
            // Sync soul count
            ModNetworking.sendToPlayer(new SyncSoulCountPacket(cap.getSoulCount()), player);
            
            // Sync Lich Zen water/lava walk state
            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                // This path sends the Lich Zen walk toggle but not the self-contacts list that
                // join and respawn send.
                ModNetworking.sendToPlayer(new SyncWaterLavaWalkPacket(cap.isWaterLavaWalkEnabled()), player);
            }
            
            // Sync Lord of Burning Skies lava walk state
            if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToPlayer(new SyncLordLavaWalkPacket(cap.isLordLavaWalkEnabled()), player);
            }
            
            // Sync Portal Demon body form and form exclusions
            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                ModNetworking.sendToPlayer(new SyncBodyFormPacket(player.getUUID(), cap.getBodyForm()), player);
                ModNetworking.sendToPlayer(new SyncFormExclusionsPacket(
                    cap.isFormExcluded(1),
                    cap.isFormExcluded(2),
                    cap.isFormExcluded(3),
                    cap.isFormExcluded(4),
                    cap.isFormExcluded(5)
                ), player);
            }
            
            // Sync Lavadon mode
            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                ModNetworking.sendToPlayer(new SyncLavadonModePacket(player.getUUID(), cap.getLavadonMode()), player);
            }
            
            // Sync Rabbit variant and mining state
            if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                ModNetworking.sendToPlayer(new SyncRabbitVariantPacket(cap.getRabbitVariant()), player);
                ModNetworking.sendToPlayer(new SyncRabbitMiningPacket(cap.isRabbitMiningEnabled()), player);
            }
            
            // Sync Krystell mining mode
            if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                ModNetworking.sendToPlayer(new SyncKrystellMiningModePacket(cap.getKrystellMiningMode()), player);
            }

            // Sync Explosion Master power settings
            if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                ModNetworking.sendToPlayer(
                    new SyncExplosionPowerPacket(cap.getExplosionPowerReduction()), player);
            }
            
            // Schedule delayed sync
            List<Integer> syncTimes = new ArrayList<>();
            // Two repeats, at 10 and 40 ticks. The put replaces any list still pending for this
            // UUID, including unfinished respawn repeats.
            syncTimes.add(10);  // 0.5 second
            syncTimes.add(40);  // 2 seconds
            pendingSync.put(player.getUUID(), syncTimes);
        }
    }
    
    /**
     * Runs once per server tick after that tick's work. In this class, it is where pendingSync
     * entries and recentlyRespawned entries are removed.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Clean up old entries from recentlyRespawned map (entries older than 5 seconds)
        long currentTime = System.currentTimeMillis();
        // Entries older than 5000 ms are dropped. The join check only honours 2000 ms, so an entry
        // between 2 and 5 seconds old is kept but no longer causes a skip.
        recentlyRespawned.entrySet().removeIf(entry -> (currentTime - entry.getValue()) > 5000);
        
        // Tick pending light blocks (Ice Age Ability 3)
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Each level is passed with its own game time, so these timers are compared against
            // that level's clock.
            UseIceAgeAbility3Packet.tickLightBlocks(level, level.getGameTime());
        }
        
        // Tick dripstone spike effects (Krystell Ability 1)
        for (ServerLevel level : event.getServer().getAllLevels()) {
            UseKrystellAbility1Packet.tickDripstoneSpikes(level, level.getGameTime());
        }
        
        // Tick pending Cyborg waves (Ability 4)
        UseCyborgAbility4Packet.tickPendingWaves(event.getServer());

        // Tick pending Cyborg wind charges (Ability 2)
        UseCyborgAbility2Packet.tickPendingCharges(event.getServer());
        
        // Process pending syncs
        pendingSync.entrySet().removeIf(entry -> {
            // removeIf visits every pending entry and drops it once its countdown list is empty,
            // so each map entry lives until all its scheduled syncs have fired.
            UUID playerUUID = entry.getKey();
            List<Integer> syncTimes = entry.getValue();
            
            // Process syncs by looking up current player from server each time
            for (int i = syncTimes.size() - 1; i >= 0; i--) {
                // The list is walked from the end, so remove(index) never shifts an entry that has
                // not been visited yet.
                int currentIndex = i;
                // Decrement, then test: a stored 1 becomes 0 and fires this tick, and a stored 5
                // fires on the fifth call. For example, the respawn list [5,20,40,60] holds
                // [4,19,39,59] after one tick; on the fifth tick the first entry fires and is
                // removed, leaving [15,35,55].
                int ticks = syncTimes.get(currentIndex) - 1;
                if (ticks <= 0) {
                    // Find the player by UUID
                    for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                        // The player is looked up by UUID each time rather than held as a
                        // reference, so the entity synced is the current one. If no online player
                        // matches, the countdown entry is still removed below and that repeat is
                        // dropped.
                        if (player.getUUID().equals(playerUUID)) {
                            // Values are read fresh when the repeat fires, so anything changed
                            // since it was scheduled is sent; the packet set matches the one
                            // onPlayerChangedDimension sends.
                            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                            boolean hasSelected = cap.hasSelectedClass();
                            int classId = cap.getPlayerClass().getId();
                            
                            WelmeliaMod.LOGGER.info("DELAYED SYNC: Player {} - Class ID: {}, HasSelected: {}",
                                player.getName().getString(),
                                classId,
                                hasSelected);
                            
                            ModNetworking.sendToPlayer(new SyncPlayerClassPacket(
                                player.getUUID(),
                                classId,
                                hasSelected
                            ), player);
                            
                            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                                cap.getAbilityCooldown(),
                                cap.getAbility2Cooldown(),
                                cap.getAbility3Cooldown(),
                                cap.getAbility4Cooldown(),
                                cap.getDashCooldown()
                            ), player);
                            
                            boolean requireAdvancements = player.level().getGameRules()
                                .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                            ModNetworking.sendToPlayer(new SyncAbilityUnlocksPacket(
                                ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements),
                                ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements),
                                ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements),
                                ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)
                            ), player);
                            
                            // Sync soul count
                            ModNetworking.sendToPlayer(new SyncSoulCountPacket(cap.getSoulCount()), player);
                            
                            // Sync Lich Zen water/lava walk state
                            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                                ModNetworking.sendToPlayer(new SyncWaterLavaWalkPacket(cap.isWaterLavaWalkEnabled()), player);
                            }
                            
                            // Sync Lord of Burning Skies lava walk state
                            if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                                ModNetworking.sendToPlayer(new SyncLordLavaWalkPacket(cap.isLordLavaWalkEnabled()), player);
                            }
                            
                            // Sync Portal Demon body form and form exclusions
                            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                                ModNetworking.sendToPlayer(new SyncBodyFormPacket(player.getUUID(), cap.getBodyForm()), player);
                                ModNetworking.sendToPlayer(new SyncFormExclusionsPacket(
                                    cap.isFormExcluded(1),
                                    cap.isFormExcluded(2),
                                    cap.isFormExcluded(3),
                                    cap.isFormExcluded(4),
                                    cap.isFormExcluded(5)
                                ), player);
                            }
                            
                            // Sync Lavadon mode
                            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                                ModNetworking.sendToPlayer(new SyncLavadonModePacket(player.getUUID(), cap.getLavadonMode()), player);
                            }
                            
                            // Sync Rabbit variant and mining state
                            if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                                ModNetworking.sendToPlayer(new SyncRabbitVariantPacket(cap.getRabbitVariant()), player);
                                ModNetworking.sendToPlayer(new SyncRabbitMiningPacket(cap.isRabbitMiningEnabled()), player);
                            }
                            
                            // Sync Krystell mining mode
                            if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                                ModNetworking.sendToPlayer(new SyncKrystellMiningModePacket(cap.getKrystellMiningMode()), player);
                            }
                            
                            // Sync Explosion Master power settings
                            if (cap.getPlayerClass() == PlayerClass.EXPLOSION_MASTER) {
                                ModNetworking.sendToPlayer(
                                    new SyncExplosionPowerPacket(cap.getExplosionPowerReduction()), player);
                            }
                            // Stops the search once the matching player has been synced.
                            break;
                        }
                    }
                    // Removal by index happens whether or not the player was found.
                    syncTimes.remove(currentIndex);
                } else {
                    // Stores the decremented count so the next tick continues from it.
                    syncTimes.set(currentIndex, ticks);
                }
            }
            
            // Return true to remove entry if all syncs are done
            return syncTimes.isEmpty();
        });
        
        // Check for expired Lord abilities of offline players
        // Only run this check every second
        ServerLevel overworld = event.getServer().overworld();
        // Modulo 20 on overworld game time runs the Lord check on one tick in twenty, which is
        // once per second at the normal 20 ticks per second.
        if (overworld.getGameTime() % 20 == 0) {
            checkExpiredLordAbilities(event.getServer());
        }
    }
    
    /**
     * Check for expired Lord of the Burning Skies abilities from offline players.
     * Reverts blocks placed by their ability once the ability's end time has passed.
     */
    private void checkExpiredLordAbilities(net.minecraft.server.MinecraftServer server) {
        // The saved data is always taken from the overworld; each block record names its own
        // dimension, which is resolved below.
        ServerLevel overworld = server.overworld();
        LordAbilitySavedData savedData = LordAbilitySavedData.get(overworld);
        Map<UUID, LordAbilitySavedData.PersistedAbilityData> activeAbilities = savedData.getActiveAbilities();
        
        // An empty map returns at once, so with no active abilities the check is just this lookup.
        if (activeAbilities.isEmpty()) return;
        
        // endTimeMillis is compared with wall-clock milliseconds, so the time counted toward
        // expiry includes time when no game ticks run.
        long now = System.currentTimeMillis();
        // Expired UUIDs are collected and removed after the loop, so the map being iterated is not
        // changed during iteration.
        java.util.List<UUID> toRemove = new java.util.ArrayList<>();
        
        for (Map.Entry<UUID, LordAbilitySavedData.PersistedAbilityData> entry : activeAbilities.entrySet()) {
            UUID playerUUID = entry.getKey();
            LordAbilitySavedData.PersistedAbilityData data = entry.getValue();
            
            // Check if player is currently online
            ServerPlayer player = server.getPlayerList().getPlayer(playerUUID);
            // Abilities whose owner is online are skipped entirely; this pass only handles owners
            // who are offline.
            if (player != null) {
                // Player is online, let them handle their own ability
                continue;
            }
            
            // Player is offline - check if their ability has expired
            if (now >= data.endTimeMillis) {
                // Ability expired while offline - revert all blocks
                int reverted = 0;
                // Each placed-block record carries its dimension as a string, its position and the
                // block it replaced.
                for (LordAbilitySavedData.PersistedBlockData blockData : data.placedBlocks) {
                    // ResourceLocation.parse turns the stored string back into a dimension key,
                    // for example "minecraft:the_nether".
                    ResourceKey<Level> levelKey = ResourceKey.create(
                        Registries.DIMENSION,
                        ResourceLocation.parse(blockData.dimensionKey)
                    );
                    ServerLevel level = server.getLevel(levelKey);
                    
                    // A level that the server cannot return yields null and its blocks are
                    // skipped, yet the ability entry is still removed below, so those blocks are
                    // not retried later.
                    if (level != null) {
                        // Check if block is still what we placed
                        BlockState currentState = level.getBlockState(blockData.pos);
                        // Only magma, fire and netherrack are reverted. A position that now holds
                        // anything else is left alone, so whatever replaced the ability's block is
                        // kept.
                        if (currentState.is(Blocks.MAGMA_BLOCK) || 
                            currentState.is(Blocks.FIRE) ||
                            currentState.is(Blocks.NETHERRACK)) {
                            // The original block returns in its default state, so properties the
                            // original had, such as its facing, are not restored.
                            level.setBlockAndUpdate(blockData.pos, blockData.originalBlock.defaultBlockState());
                            // Two smoke particles centred on the block, with 0.2 spread on each
                            // axis and 0.01 speed, mark each reverted position.
                            level.sendParticles(
                                net.minecraft.core.particles.ParticleTypes.SMOKE,
                                blockData.pos.getX() + 0.5, blockData.pos.getY() + 0.5, blockData.pos.getZ() + 0.5,
                                2, 0.2, 0.2, 0.2, 0.01
                            );
                            reverted++;
                        }
                    }
                }
                
                // The entry is removed once it has expired, even if no block matched, so each
                // expiry is processed only once.
                toRemove.add(playerUUID);
                
                if (reverted > 0) {
                    WelmeliaMod.LOGGER.info(
                        "Reverted {} blocks for offline player's expired Lord ability (player: {})", 
                        reverted, playerUUID
                    );
                }
            }
        }
        
        // Clean up reverted abilities
        for (UUID uuid : toRemove) {
            savedData.removeAbilityData(uuid);
        }
    }
    
    // Modify player display name to show class after their name
    @SubscribeEvent
    public void onNameFormat(PlayerEvent.NameFormat event) {
        // The name this event ends with is what gets displayed; returning without calling
        // setDisplayname keeps the incoming name.
        Player player = event.getEntity();
        if (player != null) {
            // Check for Invisible Name enchantment first
            ItemStack helmet = player.getInventory().getArmor(3); // HEAD slot
            // Armor index 3 is the head slot in the inventory's armor list. The enchantment level
            // is read through the registry holder, and holderOrThrow throws if INVISIBLE_NAME is
            // not registered.
            int invisibleNameLevel = helmet.getEnchantmentLevel(
                player.level().registryAccess()
                    .holderOrThrow(ModEnchantmentKeys.INVISIBLE_NAME)
            );
            
            // Any level above zero replaces the name with an empty component, and the class tag
            // below is skipped as well.
            if (invisibleNameLevel > 0) {
                event.setDisplayname(Component.literal(""));
                return;
            }
            
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PlayerClass playerClass = cap.getPlayerClass();
            
            // NONE and HUMAN get no tag, so their names pass through unchanged.
            if (playerClass != PlayerClass.NONE && playerClass != PlayerClass.HUMAN) {
                // getString flattens the incoming component, so only its text is kept and any
                // styling it carried is dropped before the tag is appended.
                String originalName = event.getDisplayname().getString();
                String className = playerClass.getDisplayName();
                
                // Get class-specific color using Minecraft formatting codes
                String colorCode = switch (playerClass) {
                    // Section-sign formatting codes. The same table is repeated in onServerChat,
                    // so a colour change has to be made in both places to keep names and chat
                    // matching. Classes not listed fall through to white.
                    case EXPLOSION_MASTER -> "§c";      // Red
                    case PORTAL_DEMON -> "§5";          // Dark Purple
                    case CYBORG -> "§7";                // Gray
                    case ICE_AGE -> "§b";               // Aqua
                    case RABBIT -> "§a";                // Green
                    case LORD_OF_THE_BURNING_SKIES -> "§6"; // Gold
                    case KRYSTELL -> "§b";              // Aqua
                    case LICH_ZEN -> "§a";              // Light Green
                    case LAVADON -> "§c";               // Red
                    case TIME_DRAGON -> "§e";           // Yellow
                    case VOID_LORD -> "§5";             // Dark Purple
                    default -> "§f";                    // White
                };
                
                // The result is the text, a space, the colour code and the bracketed class name;
                // for a Cyborg shown as Name it becomes Name §7[<display name>]. No reset code
                // follows, so the colour runs to the end of the string.
                event.setDisplayname(net.minecraft.network.chat.Component.literal(
                    originalName + " " + colorCode + "[" + className + "]"
                ));
            }
        }
    }
    
    // Add class to chat messages
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player != null) {
            // Check if class display in chat is enabled
            boolean showClassInChat = player.level().getGameRules()
                .getBoolean(ModGameRules.SHOW_CLASS_IN_CHAT);
            
            // With SHOW_CLASS_IN_CHAT off, the event is left untouched and chat takes its normal
            // path.
            if (!showClassInChat) {
                return; // Don't modify chat if disabled
            }
            
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PlayerClass playerClass = cap.getPlayerClass();
            
            if (playerClass != PlayerClass.NONE && playerClass != PlayerClass.HUMAN) {
                String className = playerClass.getDisplayName();
                
                // Get class-specific color
                String colorCode = switch (playerClass) {
                    case EXPLOSION_MASTER -> "§c";      // Red
                    case PORTAL_DEMON -> "§5";          // Dark Purple
                    case CYBORG -> "§7";                // Gray
                    case ICE_AGE -> "§b";               // Aqua
                    case RABBIT -> "§a";                // Green
                    case LORD_OF_THE_BURNING_SKIES -> "§6"; // Gold
                    case KRYSTELL -> "§b";              // Aqua
                    case LICH_ZEN -> "§a";              // Light Green
                    case LAVADON -> "§c";               // Red
                    case TIME_DRAGON -> "§e";           // Yellow
                    case VOID_LORD -> "§5";             // Dark Purple
                    default -> "§f";                    // White
                };
                
                // Create the prefixed name
                String originalMessage = event.getMessage().getString();
                // Rebuilds the line as <name §x[Class]§r> message, where §r resets formatting so
                // the message text is not coloured. The name comes from getName, not the display
                // name, so the NameFormat tag and the invisible-name enchantment do not apply
                // here.
                Component newMessage = Component.literal(
                    "<" + player.getName().getString() + " " + colorCode + "[" + className + "]§r> " + originalMessage
                );
                
                // Cancel the event and broadcast our custom message ONLY ONCE
                event.setCanceled(true);
                // Cancelling stops the normal chat broadcast, and this single system-message
                // broadcast replaces it, so each player sees the line once. The false argument
                // places it in chat rather than the action bar. The line goes out as server text,
                // not as the player's own chat message.
                player.getServer().getPlayerList().broadcastSystemMessage(newMessage, false);
            }
        }
    }
    
    /**
     * Runs with the explosion's block list already computed; removing a position from that list
     * keeps that block from being destroyed by this explosion.
     */
    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Remove End Portal and End Portal Frame blocks from explosions
        List<BlockPos> affectedBlocks = event.getAffectedBlocks();
        // Each position is tested against the live block state in the event's level; end portal
        // and end portal frame blocks are taken out of the list, and every other block stays.
        affectedBlocks.removeIf(pos -> {
            Level level = event.getLevel();
            BlockState state = level.getBlockState(pos);
            
            // Protect End Portal blocks from ALL explosions
            return state.is(Blocks.END_PORTAL) || state.is(Blocks.END_PORTAL_FRAME);
        });
    }
    
    /**
     * RightClickBlock fires on both logical sides, so the cancellation below applies on each side.
     */
    @SubscribeEvent
    public void onPlayerInteract(
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Prevent Portal Demon in Form 5 (Ghost) from opening containers
        Player player = event.getEntity();
        // The attachment is read on every right click; the early return below lets every player
        // who is not a Portal Demon in form 5 interact normally.
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        
        // Only restrict Portal Demon in Ghost Form
        if (cap.getPlayerClass() != PlayerClass.PORTAL_DEMON || cap.getBodyForm() != 5) {
            return; // Not a Ghost Form Portal Demon, allow normal interaction
        }
        
        BlockPos pos = event.getPos();
        // Only the ten block-entity types tested below are blocked; any other block entity, and a
        // position with no block entity at all (null), passes through.
        BlockEntity blockEntity = event.getLevel().getBlockEntity(pos);
        
        // Check if it's any kind of container
        if (blockEntity instanceof ChestBlockEntity ||
            blockEntity instanceof BarrelBlockEntity ||
            blockEntity instanceof ShulkerBoxBlockEntity ||
            blockEntity instanceof HopperBlockEntity ||
            blockEntity instanceof DispenserBlockEntity ||
            blockEntity instanceof DropperBlockEntity ||
            blockEntity instanceof FurnaceBlockEntity ||
            blockEntity instanceof BlastFurnaceBlockEntity ||
            blockEntity instanceof SmokerBlockEntity ||
            blockEntity instanceof BrewingStandBlockEntity) {
            
            // Cancel the interaction
            event.setCanceled(true);
            
            // Only the server side sends the message, so it appears once rather than once per
            // side.
            if (!event.getLevel().isClientSide()) {
                player.sendSystemMessage(Component.literal("§7You cannot interact with containers while in Ghost Form"));
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The work runs in a fixed order: Lavadon summons first, then cooldown conversion for
        // every class, then Lich Zen summons, with an early return for every other class.
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            net.minecraft.server.level.ServerLevel serverLevel = player.serverLevel();
            // Game time of the level the player leaves; every remaining-time figure in this
            // handler is measured from it.
            long currentTime = serverLevel.getGameTime();
            java.util.UUID playerUUID = player.getUUID();
            
            // Handle Lavadon logout - save and despawn summoned entities
            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                // Lavadon summons are saved and removed before the cooldown conversion, and
                // handleLavadonLogout receives the same game time.
                handleLavadonLogout(player, cap, serverLevel, currentTime, playerUUID);
            }
            
            // Convert absolute cooldown end-times to remaining durations
            long ability1Remaining = Math.max(0, cap.getAbilityCooldown() - currentTime);
            // End ticks become remaining ticks, clamped at zero. For example, an end tick of 12000
            // at game time 10000 stores 2000, and an end tick of 9000 stores 0. onPlayerLogin
            // reverses this, so between sessions the attachment holds remaining counts.
            long ability2Remaining = Math.max(0, cap.getAbility2Cooldown() - currentTime);
            long ability3Remaining = Math.max(0, cap.getAbility3Cooldown() - currentTime);
            long ability4Remaining = Math.max(0, cap.getAbility4Cooldown() - currentTime);
            long dashRemaining = Math.max(0, cap.getDashCooldown() - currentTime);
            
            // Store the remaining durations while we have the current gameTime
            cap.setAbilityCooldown(ability1Remaining);
            // The attachment is overwritten with the remaining counts, so anything reading these
            // cooldowns after this point sees durations, not end ticks.
            cap.setAbility2Cooldown(ability2Remaining);
            cap.setAbility3Cooldown(ability3Remaining);
            cap.setAbility4Cooldown(ability4Remaining);
            cap.setDashCooldown(dashRemaining);
            
            // Only lich zen has persistent summons that need saving
            if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                return;
            }
            
            // Save the remaining duration of summoned entities AND despawn them
            List<UseLichZenAbility1Packet.SummonData> skeletonList = UseLichZenAbility1Packet.SUMMONED_SKELETONS.get(playerUUID);
            // The per-owner list comes from UseLichZenAbility1Packet's static map; only a
            // non-null, non-empty list is processed.
            if (skeletonList != null && !skeletonList.isEmpty()) {
                long minRemainingDuration = Long.MAX_VALUE;
                int validSkeletonCount = 0;
                
                for (UseLichZenAbility1Packet.SummonData summon : skeletonList) {
                    // Only summons with time left are counted. For example, at game time 1000 with
                    // despawn ticks 1500, 1800 and 900, the remaining times 500, 800 and -100 give
                    // a count of 2 and a saved duration of 500, so every restored skeleton gets
                    // the shortest remaining time.
                    long remaining = summon.despawnTime - currentTime;
                    if (remaining > 0) {
                        minRemainingDuration = Math.min(minRemainingDuration, remaining);
                        validSkeletonCount++;
                    }
                }
                
                // Save the duration in ticks
                if (validSkeletonCount > 0 && minRemainingDuration > 0 && minRemainingDuration != Long.MAX_VALUE) {
                    // When no summon has time left, the saved count and duration are not written
                    // here and keep whatever the attachment already held.
                    cap.setSavedSkeletonCount(validSkeletonCount);
                    cap.setSavedSkeletonDuration(minRemainingDuration);
                }
                
                // Despawn the actual entities
                for (UseLichZenAbility1Packet.SummonData summon : skeletonList) {
                    // Lookup covers every server level, so a summon in another dimension is
                    // discarded too.
                    for (ServerLevel level : player.server.getAllLevels()) {
                        Entity skeleton = level.getEntity(summon.skeletonUUID);
                        if (skeleton != null) {
                            // discard removes the entity without a death, so no drops or death
                            // handling occur.
                            skeleton.discard();
                        }
                    }
                }
                // The owner's entry is removed whether or not each entity was found.
                UseLichZenAbility1Packet.SUMMONED_SKELETONS.remove(playerUUID);
            }
            
            // Handle Phantoms (similar logic)
            List<UseLichZenAbility2Packet.SummonData> phantomList = UseLichZenAbility2Packet.SUMMONED_PHANTOMS.get(playerUUID);
            // Phantoms follow the same count and shortest-time rule as skeletons, with their own
            // saved count and duration.
            if (phantomList != null && !phantomList.isEmpty()) {
                long minRemainingDuration = Long.MAX_VALUE;
                int validPhantomCount = 0;
                
                for (UseLichZenAbility2Packet.SummonData summon : phantomList) {
                    long remaining = summon.despawnTime - currentTime;
                    if (remaining > 0) {
                        minRemainingDuration = Math.min(minRemainingDuration, remaining);
                        validPhantomCount++;
                    }
                }
                
                // Save the duration in ticks
                if (validPhantomCount > 0 && minRemainingDuration > 0 && minRemainingDuration != Long.MAX_VALUE) {
                    cap.setSavedPhantomCount(validPhantomCount);
                    cap.setSavedPhantomDuration(minRemainingDuration);
                }
                
                // Despawn the actual entities
                for (UseLichZenAbility2Packet.SummonData summon : phantomList) {
                    // As with skeletons, each phantom is looked for in every server level.
                    for (ServerLevel level : player.server.getAllLevels()) {
                        Entity phantom = level.getEntity(summon.phantomUUID);
                        if (phantom != null) {
                            phantom.discard();
                        }
                    }
                }
                UseLichZenAbility2Packet.SUMMONED_PHANTOMS.remove(playerUUID);
            }
            
            // Store which dimension we logged out in (for dimension validation on login)
            if (cap.getSavedSkeletonCount() > 0 || cap.getSavedPhantomCount() > 0) {
                // The dimension is stored as the level's location string, such as
                // "minecraft:overworld", and onPlayerLogin compares it with the login level by
                // exact string equality. It is written only when a saved count is positive.
                cap.setLastLogoutDimension(serverLevel.dimension().location().toString());
                WelmeliaMod.LOGGER.info(
                    "LICH ZEN LOGOUT: Saved {} skeletons ({} ticks) and {} phantoms ({} ticks) for {} in dimension {}",
                    cap.getSavedSkeletonCount(), cap.getSavedSkeletonDuration(),
                    cap.getSavedPhantomCount(), cap.getSavedPhantomDuration(),
                    player.getName().getString(), cap.getLastLogoutDimension()
                );
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            net.minecraft.server.level.ServerLevel serverLevel = player.serverLevel();
            // Game time of the login level; saved remaining cooldowns are rebased on it.
            long currentTime = serverLevel.getGameTime();
            
            // Convert relative cooldown durations back to absolute end-times
            // If the duration is reasonable (up to 5 minutes), treat it as remaining time
            // If it's larger, reset to 0
            long ability1Absolute = convertCooldownOnLogin(cap.getAbilityCooldown(), currentTime);
            // Each cooldown goes through convertCooldownOnLogin, which applies the 6000-tick
            // limit.
            long ability2Absolute = convertCooldownOnLogin(cap.getAbility2Cooldown(), currentTime);
            long ability3Absolute = convertCooldownOnLogin(cap.getAbility3Cooldown(), currentTime);
            long ability4Absolute = convertCooldownOnLogin(cap.getAbility4Cooldown(), currentTime);
            long dashAbsolute = convertCooldownOnLogin(cap.getDashCooldown(), currentTime);
            
            // The attachment holds end ticks again, the form it uses while the player is online,
            // and the packet below sends these converted values.
            cap.setAbilityCooldown(ability1Absolute);
            cap.setAbility2Cooldown(ability2Absolute);
            cap.setAbility3Cooldown(ability3Absolute);
            cap.setAbility4Cooldown(ability4Absolute);
            cap.setDashCooldown(dashAbsolute);
            
            // Send updated cooldown data to client
            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                cap.getAbilityCooldown(),
                cap.getAbility2Cooldown(),
                cap.getAbility3Cooldown(),
                cap.getAbility4Cooldown(),
                cap.getDashCooldown()
            ), player);
            
            // Handle Lavadon respawn of summoned entities
            if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                // Lavadon summons are restored before the books sync and before the class check
                // that ends the method for every class other than Lich Zen.
                handleLavadonLogin(player, cap);
                
                // Sync remaining Lavadon books for the current day
                long currentGameDay = player.level().getDayTime() / 24000L;
                // The day number is day time divided by 24000, so a day time of 50000 gives day 2;
                // the remaining count for that day is what gets sent.
                ModNetworking.sendToPlayer(
                    new com.welmelia.network.SyncLavadonBooksPacket(
                        cap.getRemainingLavadonBooks(currentGameDay)),
                    player
                );
            }
            
            // Only lich zen has persistent summons that need respawning
            if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                return;
            }
            
            // Check if we have any saved summons to restore
            int skeletonCount = cap.getSavedSkeletonCount();
            long skeletonDuration = cap.getSavedSkeletonDuration();
            int phantomCount = cap.getSavedPhantomCount();
            long phantomDuration = cap.getSavedPhantomDuration();
            String savedDimension = cap.getLastLogoutDimension();
            
            // With no saved summons of either kind there is nothing to restore and nothing to
            // clear.
            if (skeletonCount == 0 && phantomCount == 0) {
                return;
            }
            
            // Validate dimension - summons only persist in the dimension the player logged out in
            String currentDimension = serverLevel.dimension().location().toString();
            // On a mismatch the saved summon data is cleared, the player is told, and the method
            // returns, so summons come back only in the dimension where they were saved.
            if (!currentDimension.equals(savedDimension)) {
                cap.clearSavedSummons();
                WelmeliaMod.LOGGER.info(
                    "LICH ZEN LOGIN: {} logged in to different dimension (was: {}, now: {}). Summons lost.",
                    player.getName().getString(), savedDimension, currentDimension
                );
                player.sendSystemMessage(Component.literal(
                    "§7Your summoned minions were lost when you changed dimensions."
                ));
                return;
            }
            
            // Respawn skeletons with remaining duration (if any)
            if (skeletonCount > 0 && skeletonDuration > 0) {
                // Needs both a positive count and a positive duration; a count whose duration is
                // zero spawns nothing but is still cleared below.
                respawnSkeletons(player, skeletonCount, skeletonDuration);
                WelmeliaMod.LOGGER.info(
                    "LICH ZEN LOGIN: Restored {} skeletons with {} ticks remaining for {}",
                    skeletonCount, skeletonDuration, player.getName().getString()
                );
            }
            
            // Respawn phantoms with remaining duration (if any)
            if (phantomCount > 0 && phantomDuration > 0) {
                respawnPhantoms(player, phantomCount, phantomDuration);
                WelmeliaMod.LOGGER.info(
                    "LICH ZEN LOGIN: Restored {} phantoms with {} ticks remaining for {}",
                    phantomCount, phantomDuration, player.getName().getString()
                );
            }
            
            // Clear saved data after respawning
            cap.clearSavedSummons();
            
            // The message depends only on the counts read before clearing, so it also appears when
            // a count was positive but its duration was zero.
            if (skeletonCount > 0 || phantomCount > 0) {
                player.sendSystemMessage(Component.literal("§aYour summoned minions have been restored!"));
            }
        }
    }
    
    /**
     * Convert a relative cooldown duration to an absolute end-time.
     * 
     * If the duration is reasonable (up to 5 minutes), it is treated as a valid remaining
     * cooldown and converted to an absolute time.
     * If it's larger, the cooldown is reset to 0 (expired).
     */
    private long convertCooldownOnLogin(long savedValue, long currentTime) {
        // Zero or negative saved values map to 0. Positive values up to
        // MAX_REASONABLE_REMAINING_COOLDOWN become an end tick; larger ones map to 0. For example,
        // at game time 50000, a saved 2000 returns 52000, a saved 6000 returns 56000, and a saved
        // 6001 returns 0.
        if (savedValue <= 0) {
            // Cooldown already expired or was never set
            return 0;
        }
        
        // If the duration is reasonable (up to 6000 ticks), treat as valid remaining cooldown
        if (savedValue <= MAX_REASONABLE_REMAINING_COOLDOWN) {
            // Convert remaining duration to absolute end-time
            return currentTime + savedValue;
        } else {
            // Duration is too large - treat the cooldown as expired
            return 0;
        }
    }
    
    /**
     * Spawns count vanilla skeletons around the player and appends each to the owner's
     * SUMMONED_SKELETONS list with one shared end tick, current game time plus the saved duration.
     * For example, game time 8000 and a duration of 500 give despawn tick 8500 for all of them.
     */
    private void respawnSkeletons(ServerPlayer player, int count, long remainingDuration) {
        ServerLevel serverLevel = player.serverLevel();
        long currentTime = serverLevel.getGameTime();
        long despawnTime = currentTime + remainingDuration;  // Calculate new despawn time from current time
        
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Soul count is read once; at 100 or more every summon gets endless fire resistance.
        int soulCount = cap.getSoulCount();
        
        // Initialize tracking list for this player
        java.util.List<UseLichZenAbility1Packet.SummonData> summonList = 
            UseLichZenAbility1Packet.SUMMONED_SKELETONS.computeIfAbsent(player.getUUID(), k -> new java.util.ArrayList<>());
        
        // Spawn skeletons in a circle around player
        for (int i = 0; i < count; i++) {
            // Spaces the summons evenly on a circle of radius 2 using angle = 2πi/count, so a
            // count of 4 gives offsets of about (2,0), (0,2), (-2,0) and (0,-2). The caller only
            // calls this with a positive count.
            double angle = (2 * Math.PI * i) / count;
            double radius = 2.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            net.minecraft.world.entity.monster.Skeleton skeleton = new net.minecraft.world.entity.monster.Skeleton(
                net.minecraft.world.entity.EntityType.SKELETON, serverLevel);
            skeleton.setPos(player.getX() + offsetX, player.getY(), player.getZ() + offsetZ);
            // Body and head yaw are copied from the player.
            skeleton.setYRot(player.getYRot());
            skeleton.setYHeadRot(player.getYHeadRot());
            
            // Add tags for tracking
            skeleton.addTag("LichZenMinion");
            // The owner tag holds the owner's UUID as a string. The LichZenMinion tag is what the
            // target filter below checks to skip fellow minions.
            skeleton.addTag("LichZenOwner:" + player.getUUID().toString());
            
            // Copy player's weapon
            net.minecraft.world.item.ItemStack playerWeapon = player.getMainHandItem().copy();
            // copy() gives each skeleton its own stacks for the main hand and each armour slot, so
            // the player's items are untouched. Drop chance 0 keeps the copies from dropping, and
            // empty slots are skipped.
            if (!playerWeapon.isEmpty()) {
                skeleton.setItemSlot(EquipmentSlot.MAINHAND, playerWeapon);
                skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
            }
            
            // Copy player's armor
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                net.minecraft.world.item.ItemStack playerArmor = player.getItemBySlot(slot).copy();
                if (!playerArmor.isEmpty()) {
                    skeleton.setItemSlot(slot, playerArmor);
                    skeleton.setDropChance(slot, 0.0f);
                }
            }
            
            // Set persistent so they don't despawn naturally (we track despawn time manually)
            skeleton.setPersistenceRequired();
            
            // Apply Soul 100 - Skeleton Army: Fire Resistance
            if (soulCount >= 100) {
                // Duration Integer.MAX_VALUE and amplifier 0, with the ambient and
                // visible-particle flags both false.
                skeleton.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
            }
            
            // Add custom goals: Defend Owner and Copy Owner's Target
            skeleton.targetSelector.getAvailableGoals().clear();
            // Existing target goals are cleared first, then four are added in priority order:
            // defend the owner, copy the owner's target, nearest hostile mob, nearest eligible
            // player. A lower number takes precedence when several goals can run.
            skeleton.targetSelector.addGoal(1, new DefendOwnerGoal(skeleton, player.getUUID()));
            skeleton.targetSelector.addGoal(2, new CopyOwnerTargetGoal(skeleton, player.getUUID()));
            // Hostile-mob filter: the target must be an Enemy, not the owner, and not tagged as a
            // Lich Zen minion. 10 is the random check interval and true requires line of sight.
            skeleton.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(skeleton, Mob.class, 10, true, false, 
                (net.minecraft.world.entity.LivingEntity target) -> target instanceof Enemy && target != player && !target.getTags().contains("LichZenMinion")));
            // Also attack players (not owner, not contract partner)
            skeleton.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(skeleton, ServerPlayer.class, 10, true, false, 
                (net.minecraft.world.entity.LivingEntity target) -> {
                    // Player filter: never the owner, and only server players who are not in
                    // creative or spectator mode. A player is spared only with an unbroken
                    // contract whose partner is this owner; no contract, a broken one, a null
                    // partner or a different partner all make them a valid target.
                    if (target.getUUID().equals(player.getUUID()) || !(target instanceof ServerPlayer targetPlayer)) return false;
                    if (targetPlayer.isCreative() || targetPlayer.isSpectator()) return false;
                    
                    // Check contract status
                    PlayerClassData capTarget = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                    if (!capTarget.hasContract()) return true;
                    if (capTarget.hasContractBroken()) return true;
                    java.util.UUID contractedWith = capTarget.getContractWith();
                    if (contractedWith == null || !contractedWith.equals(player.getUUID())) return true;
                    
                    return false;
                }));
            
            // Goals are set before addFreshEntity, so the skeleton enters the world already
            // configured; its UUID is then recorded with the shared despawn tick.
            serverLevel.addFreshEntity(skeleton);
            
            // Track this summon with calculated despawn time
            summonList.add(new UseLichZenAbility1Packet.SummonData(skeleton.getUUID(), despawnTime));
        }
        
        // Play effects
        serverLevel.sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1, player.getZ(),
                20, 0.5, 0.5, 0.5, 0.05);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SKELETON_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.8f);
    }
    
    /**
     * Same pattern as respawnSkeletons, but phantoms go on a radius-3 circle 5 blocks above the
     * player, with no equipment or facing copied.
     */
    private void respawnPhantoms(ServerPlayer player, int count, long remainingDuration) {
        ServerLevel serverLevel = player.serverLevel();
        long currentTime = serverLevel.getGameTime();
        long despawnTime = currentTime + remainingDuration;  // Calculate new despawn time from current time
        
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        int soulCount = cap.getSoulCount();
        
        // Initialize tracking list for this player
        java.util.List<UseLichZenAbility2Packet.SummonData> summonList = 
            UseLichZenAbility2Packet.SUMMONED_PHANTOMS.computeIfAbsent(player.getUUID(), k -> new java.util.ArrayList<>());
        
        // Spawn phantoms in a circle around player
        for (int i = 0; i < count; i++) {
            // A count of 3 gives angles 0, 2π/3 and 4π/3, which put the phantoms at offsets of
            // about (3,0), (-1.5,2.6) and (-1.5,-2.6).
            double angle = (2 * Math.PI * i) / count;
            double radius = 3.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = 5.0;
            
            net.minecraft.world.entity.monster.Phantom phantom = new net.minecraft.world.entity.monster.Phantom(
                net.minecraft.world.entity.EntityType.PHANTOM, serverLevel);
            phantom.setPos(player.getX() + offsetX, player.getY() + offsetY, player.getZ() + offsetZ);
            
            // Add tags for tracking
            phantom.addTag("LichZenMinion");
            phantom.addTag("LichZenOwner:" + player.getUUID().toString());
            
            // Set persistent so they don't despawn naturally (we track despawn time manually)
            phantom.setPersistenceRequired();
            
            // Apply Soul 100 - Phantom Swarm: Fire Resistance
            if (soulCount >= 100) {
                phantom.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
            }
            
            // Add custom goals: Defend Owner and Copy Owner's Target
            phantom.targetSelector.getAvailableGoals().clear();
            phantom.targetSelector.addGoal(1, new DefendOwnerGoal(phantom, player.getUUID()));
            phantom.targetSelector.addGoal(2, new CopyOwnerTargetGoal(phantom, player.getUUID()));
            phantom.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(phantom, Mob.class, 10, true, false, 
                (net.minecraft.world.entity.LivingEntity target) -> target instanceof Enemy && target != player && !target.getTags().contains("LichZenMinion")));
            // Also attack players (not owner, not contract partner)
            phantom.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(phantom, Player.class, 10, true, false, 
                (net.minecraft.world.entity.LivingEntity target) -> {
                    // This goal searches Player.class where the skeleton goal searches
                    // ServerPlayer.class, but the filter still requires a ServerPlayer, so both
                    // accept the same targets.
                    if (target.getUUID().equals(player.getUUID()) || !(target instanceof ServerPlayer targetPlayer)) return false;
                    if (targetPlayer.isCreative() || targetPlayer.isSpectator()) return false;
                    
                    // Check contract status
                    PlayerClassData capTarget = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                    if (!capTarget.hasContract()) return true;
                    if (capTarget.hasContractBroken()) return true;
                    java.util.UUID contractedWith = capTarget.getContractWith();
                    if (contractedWith == null || !contractedWith.equals(player.getUUID())) return true;
                    
                    return false;
                }));
            
            serverLevel.addFreshEntity(phantom);
            
            // Track this summon with calculated despawn time
            summonList.add(new UseLichZenAbility2Packet.SummonData(phantom.getUUID(), despawnTime));
        }
        
        // Play effects
        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(), player.getY() + 1.5, player.getZ(),
                25, 0.5, 0.5, 0.5, 0.05);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.7f);
    }
    
    // ══════════════════════════════════════════════════════════════
    // LAVADON LOGOUT/LOGIN HANDLING
    // ══════════════════════════════════════════════════════════════
    
    /**
     * Handle Lavadon logout - save remaining summon durations and despawn entities.
     */
    private void handleLavadonLogout(ServerPlayer player, PlayerClassData cap, 
            net.minecraft.server.level.ServerLevel serverLevel, long currentTime, java.util.UUID playerUUID) {
        
        // Save Wither Skeleton (Breeze) durations and despawn
        List<UseLavadonAbility1Packet.SummonData> witherSkeletonList = 
            UseLavadonAbility1Packet.SUMMONED_WITHER_SKELETONS.get(playerUUID);
        // Same shortest-remaining rule as Lich Zen. For example, at game time 2000, despawn ticks
        // 2600 and 2300 save a count of 2 and a duration of 300. These wither skeletons are stored
        // in the breeze count and duration fields.
        if (witherSkeletonList != null && !witherSkeletonList.isEmpty()) {
            long minRemainingDuration = Long.MAX_VALUE;
            int validWitherSkeletonCount = 0;
            
            for (UseLavadonAbility1Packet.SummonData summon : witherSkeletonList) {
                long remaining = summon.despawnTime - currentTime;
                if (remaining > 0) {
                    minRemainingDuration = Math.min(minRemainingDuration, remaining);
                    validWitherSkeletonCount++;
                }
            }
            
            if (validWitherSkeletonCount > 0 && minRemainingDuration > 0 && minRemainingDuration != Long.MAX_VALUE) {
                cap.setSavedBreezeCount(validWitherSkeletonCount);
                cap.setSavedBreezeDuration(minRemainingDuration);
            }
            
            // Despawn entities
            for (UseLavadonAbility1Packet.SummonData summon : witherSkeletonList) {
                // Each entity is looked up only in serverLevel, the level the player logged out
                // from, so one in another level is not discarded here, though the tracking list is
                // still removed.
                Entity witherSkeleton = serverLevel.getEntity(summon.entityUUID);
                if (witherSkeleton != null) {
                    witherSkeleton.discard();
                }
            }
            UseLavadonAbility1Packet.SUMMONED_WITHER_SKELETONS.remove(playerUUID);
        }
        
        // Save Blaze durations and despawn
        List<UseLavadonAbility2Packet.SummonData> blazeList = 
            UseLavadonAbility2Packet.SUMMONED_BLAZES.get(playerUUID);
        if (blazeList != null && !blazeList.isEmpty()) {
            long minRemainingDuration = Long.MAX_VALUE;
            int validBlazeCount = 0;
            
            for (UseLavadonAbility2Packet.SummonData summon : blazeList) {
                long remaining = summon.despawnTime - currentTime;
                if (remaining > 0) {
                    minRemainingDuration = Math.min(minRemainingDuration, remaining);
                    validBlazeCount++;
                }
            }
            
            if (validBlazeCount > 0 && minRemainingDuration > 0 && minRemainingDuration != Long.MAX_VALUE) {
                cap.setSavedBlazeCount(validBlazeCount);
                cap.setSavedBlazeDuration(minRemainingDuration);
            }
            
            // Despawn entities
            for (UseLavadonAbility2Packet.SummonData summon : blazeList) {
                Entity blaze = serverLevel.getEntity(summon.entityUUID);
                if (blaze != null) {
                    blaze.discard();
                }
            }
            UseLavadonAbility2Packet.SUMMONED_BLAZES.remove(playerUUID);
        }
        
        // Save Ghast durations and despawn
        List<UseLavadonAbility3Packet.SummonData> ghastList = 
            UseLavadonAbility3Packet.SUMMONED_GHASTS.get(playerUUID);
        if (ghastList != null && !ghastList.isEmpty()) {
            long minRemainingDuration = Long.MAX_VALUE;
            int validGhastCount = 0;
            
            for (UseLavadonAbility3Packet.SummonData summon : ghastList) {
                long remaining = summon.despawnTime - currentTime;
                if (remaining > 0) {
                    minRemainingDuration = Math.min(minRemainingDuration, remaining);
                    validGhastCount++;
                }
            }
            
            if (validGhastCount > 0 && minRemainingDuration > 0 && minRemainingDuration != Long.MAX_VALUE) {
                cap.setSavedGhastCount(validGhastCount);
                cap.setSavedGhastDuration(minRemainingDuration);
            }
            
            // Despawn entities
            for (UseLavadonAbility3Packet.SummonData summon : ghastList) {
                Entity ghast = serverLevel.getEntity(summon.entityUUID);
                if (ghast != null) {
                    ghast.discard();
                }
            }
            UseLavadonAbility3Packet.SUMMONED_GHASTS.remove(playerUUID);
        }
        
        // Log what was saved
        if (cap.getSavedBreezeCount() > 0 || cap.getSavedBlazeCount() > 0 || cap.getSavedGhastCount() > 0) {
            WelmeliaMod.LOGGER.info(
                "LAVADON LOGOUT: Saved {} breezes ({} ticks), {} blazes ({} ticks), {} ghasts ({} ticks) for {}",
                cap.getSavedBreezeCount(), cap.getSavedBreezeDuration(),
                cap.getSavedBlazeCount(), cap.getSavedBlazeDuration(),
                cap.getSavedGhastCount(), cap.getSavedGhastDuration(),
                player.getName().getString()
            );
        }
    }
    
    /**
     * Handle Lavadon login - restore summoned entities if they still have time.
     */
    private void handleLavadonLogin(ServerPlayer player, PlayerClassData cap) {
        // All six saved values are read first, so the counts used for the message at the end
        // survive clearSavedLavadonSummons.
        int breezeCount = cap.getSavedBreezeCount();
        long breezeDuration = cap.getSavedBreezeDuration();
        int blazeCount = cap.getSavedBlazeCount();
        long blazeDuration = cap.getSavedBlazeDuration();
        int ghastCount = cap.getSavedGhastCount();
        long ghastDuration = cap.getSavedGhastDuration();
        
        if (breezeCount == 0 && blazeCount == 0 && ghastCount == 0) {
            return;  // No saved summons
        }
        
        player.serverLevel();
        
        // Respawn Wither Skeletons (Breeze) if they still have time
        if (breezeCount > 0 && breezeDuration > 0) {
            // Each kind needs a positive count and a positive duration; a kind skipped for a zero
            // duration is still cleared below.
            respawnLavadonBreezes(player, breezeCount, breezeDuration);
            WelmeliaMod.LOGGER.info(
                "LAVADON LOGIN: Restored {} breezes with {} ticks remaining for {}",
                breezeCount, breezeDuration, player.getName().getString()
            );
        }
        
        // Respawn Blazes if they still have time
        if (blazeCount > 0 && blazeDuration > 0) {
            respawnLavadonBlazes(player, blazeCount, blazeDuration);
            WelmeliaMod.LOGGER.info(
                "LAVADON LOGIN: Restored {} blazes with {} ticks remaining for {}",
                blazeCount, blazeDuration, player.getName().getString()
            );
        }
        
        // Respawn Ghasts if they still have time
        if (ghastCount > 0 && ghastDuration > 0) {
            respawnLavadonGhasts(player, ghastCount, ghastDuration);
            WelmeliaMod.LOGGER.info(
                "LAVADON LOGIN: Restored {} ghasts with {} ticks remaining for {}",
                ghastCount, ghastDuration, player.getName().getString()
            );
        }
        
        // Clear saved data
        cap.clearSavedLavadonSummons();
        
        if (breezeCount > 0 || blazeCount > 0 || ghastCount > 0) {
            player.sendSystemMessage(Component.literal("§aYour summoned minions have been restored!"));
        }
    }
    
    /**
     * Respawn Lavadon Wither Skeletons (Breeze replacement).
     */
    private void respawnLavadonBreezes(ServerPlayer player, int count, long remainingDuration) {
        // Spawns count SummonedWitherSkeleton entities on a radius-3 circle at the player's
        // height. Each gets the owner set, tracking tags, a full equipment copy and a ticks-alive
        // value that leaves the saved duration on its own timer.
        ServerLevel serverLevel = player.serverLevel();
        long currentTime = serverLevel.getGameTime();
        long despawnTime = currentTime + remainingDuration;
        
        // Initialize tracking list for this player
        java.util.List<UseLavadonAbility1Packet.SummonData> summonList = 
            UseLavadonAbility1Packet.SUMMONED_WITHER_SKELETONS.computeIfAbsent(player.getUUID(), k -> new java.util.ArrayList<>());
        
        // Spawn Wither Skeletons in a circle around player
        for (int i = 0; i < count; i++) {
            double angle = (2 * Math.PI * i) / count;
            double radius = 3.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            com.welmelia.entity.SummonedWitherSkeleton witherSkeleton = 
                new com.welmelia.entity.SummonedWitherSkeleton(
                    com.welmelia.entity.ModEntities.SUMMONED_WITHER_SKELETON.get(), serverLevel);
            
            witherSkeleton.setPos(player.getX() + offsetX, player.getY(), player.getZ() + offsetZ);
            witherSkeleton.setSummoner(player.getUUID());
            
            // Add tags for tracking
            witherSkeleton.addTag("LavadonMinion");
            witherSkeleton.addTag("LavadonOwner:" + player.getUUID().toString());
            
            // Set persistent so they don't despawn naturally
            witherSkeleton.setPersistenceRequired();
            
            // Copy player equipment
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Every slot in EquipmentSlot.values() is copied, including empty ones and both
                // hands, each with drop chance 0.
                ItemStack equipment = player.getItemBySlot(slot);
                witherSkeleton.setItemSlot(slot, equipment.copy());
                witherSkeleton.setDropChance(slot, 0.0f);
            }
            
            // Calculate ticks_alive so despawn timing continues correctly
            int maxDespawn = com.welmelia.entity.SummonedWitherSkeleton.getDespawnTimeTicks();
            // elapsed is the maximum minus the remaining time, clamped at 0. For example, with a
            // maximum of 1200 and 300 remaining, ticks alive becomes 900, leaving 300 on the
            // entity's own clock; 1500 remaining would give -300, which is clamped to 0.
            int elapsed = maxDespawn - (int) remainingDuration;
            witherSkeleton.setTicksAlive(Math.max(0, elapsed));
            
            // Here the targeting goal is added after addFreshEntity, and existing goals are not
            // cleared, so CopyOwnerTargetGoal joins the entity's own goals at priority 1.
            serverLevel.addFreshEntity(witherSkeleton);
            
            // Track targeting
            witherSkeleton.targetSelector.addGoal(1, 
                new com.welmelia.ai.goal.CopyOwnerTargetGoal(witherSkeleton, player.getUUID()));
            
            // Track this summon with calculated despawn time
            summonList.add(new UseLavadonAbility1Packet.SummonData(witherSkeleton.getUUID(), despawnTime));
        }
        
        // Play effects
        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(), player.getY() + 1, player.getZ(),
                20, 0.5, 0.5, 0.5, 0.05);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.8f);
    }
    
    /**
     * Respawn Lavadon Blazes.
     */
    private void respawnLavadonBlazes(ServerPlayer player, int count, long remainingDuration) {
        // Same as the wither skeleton restore, but blazes spawn one block above the player's feet
        // and get no equipment.
        ServerLevel serverLevel = player.serverLevel();
        long currentTime = serverLevel.getGameTime();
        long despawnTime = currentTime + remainingDuration;
        
        // Initialize tracking list for this player
        java.util.List<UseLavadonAbility2Packet.SummonData> summonList = 
            UseLavadonAbility2Packet.SUMMONED_BLAZES.computeIfAbsent(player.getUUID(), k -> new java.util.ArrayList<>());
        
        // Spawn Blazes in a circle around player
        for (int i = 0; i < count; i++) {
            double angle = (2 * Math.PI * i) / count;
            double radius = 3.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            com.welmelia.entity.SummonedBlaze blaze = 
                new com.welmelia.entity.SummonedBlaze(
                    com.welmelia.entity.ModEntities.SUMMONED_BLAZE.get(), serverLevel);
            
            blaze.setPos(player.getX() + offsetX, player.getY() + 1.0, player.getZ() + offsetZ);
            blaze.setSummoner(player.getUUID());
            
            // Add tags for tracking
            blaze.addTag("LavadonMinion");
            blaze.addTag("LavadonOwner:" + player.getUUID().toString());
            
            // Set persistent so they don't despawn naturally
            blaze.setPersistenceRequired();
            
            // Calculate ticks_alive so despawn timing continues correctly
            int maxDespawn = com.welmelia.entity.SummonedBlaze.getDespawnTimeTicks();
            int elapsed = maxDespawn - (int) remainingDuration;
            blaze.setTicksAlive(Math.max(0, elapsed));
            
            serverLevel.addFreshEntity(blaze);
            
            // Track targeting
            blaze.targetSelector.addGoal(1, 
                new com.welmelia.ai.goal.CopyOwnerTargetGoal(blaze, player.getUUID()));
            
            // Track this summon with calculated despawn time
            summonList.add(new UseLavadonAbility2Packet.SummonData(blaze.getUUID(), despawnTime));
        }
        
        // Play effects
        serverLevel.sendParticles(ParticleTypes.FLAME,
                player.getX(), player.getY() + 1, player.getZ(),
                25, 0.5, 0.5, 0.5, 0.08);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.8f);
    }
    
    /**
     * Respawn Lavadon Ghasts.
     */
    private void respawnLavadonGhasts(ServerPlayer player, int count, long remainingDuration) {
        // Ghasts are placed 10 blocks above the player on a line along X rather than on a circle.
        ServerLevel serverLevel = player.serverLevel();
        long currentTime = serverLevel.getGameTime();
        long despawnTime = currentTime + remainingDuration;
        
        // Initialize tracking list for this player
        java.util.List<UseLavadonAbility3Packet.SummonData> summonList = 
            UseLavadonAbility3Packet.SUMMONED_GHASTS.computeIfAbsent(player.getUUID(), k -> new java.util.ArrayList<>());
        
        // Spawn Ghasts at set positions
        for (int i = 0; i < count; i++) {
            // The first ghast goes 3 blocks toward negative X and every later one goes to +3, so a
            // count of 2 flanks the player, while with more than two the later ghasts share the +3
            // spot.
            double offsetX = i == 0 ? -3.0 : 3.0;
            double spawnX = player.getX() + offsetX;
            double spawnY = player.getY() + 10.0;
            double spawnZ = player.getZ();
            
            com.welmelia.entity.SummonedGhast ghast = 
                new com.welmelia.entity.SummonedGhast(
                    com.welmelia.entity.ModEntities.SUMMONED_GHAST.get(), serverLevel);
            
            ghast.setPos(spawnX, spawnY, spawnZ);
            ghast.setSummoner(player.getUUID());
            
            // Add tags for tracking
            ghast.addTag("LavadonMinion");
            ghast.addTag("LavadonOwner:" + player.getUUID().toString());
            
            // Set persistent so they don't despawn naturally
            ghast.setPersistenceRequired();
            
            // Calculate ticks_alive so despawn timing continues correctly
            int maxDespawn = com.welmelia.entity.SummonedGhast.getDespawnTimeTicks();
            // Same ticks-alive offset as the other Lavadon summons, using SummonedGhast's own
            // maximum.
            int elapsed = maxDespawn - (int) remainingDuration;
            ghast.setTicksAlive(Math.max(0, elapsed));
            
            serverLevel.addFreshEntity(ghast);
            
            // Track targeting
            ghast.targetSelector.addGoal(1, 
                new com.welmelia.ai.goal.CopyOwnerTargetGoal(ghast, player.getUUID()));
            
            // Track this summon with calculated despawn time
            summonList.add(new UseLavadonAbility3Packet.SummonData(ghast.getUUID(), despawnTime));
        }
        
        // Play effects
        serverLevel.sendParticles(ParticleTypes.SMOKE,
                player.getX(), player.getY() + 5, player.getZ(),
                30, 2.0, 2.0, 2.0, 0.08);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GHAST_AMBIENT, SoundSource.PLAYERS, 1.5f, 0.7f);
    }
}
