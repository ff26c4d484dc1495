package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.client.gui.ContractOfferScreen;
import com.welmelia.client.gui.ContractedPlayerScreen;
import com.welmelia.client.gui.EnderChestContractsScreen;
import com.welmelia.client.gui.LichZenContractListScreen;
import com.welmelia.client.gui.NoContractsScreen;
import com.welmelia.client.gui.SecondContractOfferScreen;
import com.welmelia.client.gui.VoidLordDisguiseScreen;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ContractListDataPacket;
import com.welmelia.network.EnderChestContractsDataPacket;
import com.welmelia.network.VoidLordDisguiseListPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Handles client-side packet processing
 * These methods are called from packet handlers on the client
 */
public class ClientPacketHandler {
    
    /**
     * Called when the server syncs a player's class data to the client
     */
    public static void handleSyncPlayerClass(UUID playerUUID, int classId, boolean hasSelected) {
        // Every lookup needs a loaded level, so a sync that arrives before the world exists is
        // dropped rather than queued.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        Player targetPlayer;
        // A null UUID means the packet is about the local player.
        if (playerUUID == null) {
            targetPlayer = mc.player;
        } else {
            // Find player by UUID
            targetPlayer = mc.level.getPlayerByUUID(playerUUID);
            // The level lookup can miss the local player, so a UUID equal to mc.player's own still
            // lands on mc.player.
            if (targetPlayer == null && mc.player != null && playerUUID.equals(mc.player.getUUID())) {
                targetPlayer = mc.player;
            }
        }

        if (targetPlayer != null) {
            PlayerClassData cap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            PlayerClass pClass = PlayerClass.fromId(classId);
            // Read before the set so the log line can show the old and new class together.
            PlayerClass previousClass = cap.getPlayerClass();

            cap.setPlayerClass(pClass);
            cap.setHasSelectedClass(hasSelected);
            targetPlayer.refreshDisplayName();

            // Debug logging
            System.out.println("[CLIENT] Received sync packet for " + targetPlayer.getName().getString() +
                " - Class: " + pClass.getDisplayName() + " (was: " + previousClass.getDisplayName() +
                "), HasSelected: " + hasSelected);

            // Update bounding box for Rabbit class
            if (pClass == PlayerClass.RABBIT || previousClass == PlayerClass.RABBIT) {
                // A switch to or away from RABBIT re-evaluates the hitbox here.
                targetPlayer.refreshDimensions();
            }
        }
    }
    
    /**
     * Called when the server syncs a player's body form to the client
     */
    public static void handleSyncBodyForm(UUID playerUUID, int bodyForm) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Same target resolution as the class sync: null means the local player, with a fallback
        // to mc.player on a UUID match.
        Player targetPlayer;
        if (playerUUID == null) {
            targetPlayer = mc.player;
        } else {
            // Find player by UUID
            targetPlayer = mc.level.getPlayerByUUID(playerUUID);
            if (targetPlayer == null && mc.player != null && playerUUID.equals(mc.player.getUUID())) {
                targetPlayer = mc.player;
            }
        }

        if (targetPlayer != null) {
            PlayerClassData cap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The form is stored before the refresh so the new dimensions are computed from it.
            cap.setBodyForm(bodyForm);
            System.out.println("[CLIENT] Received body form sync packet for " + targetPlayer.getName().getString() + " - Form: " + bodyForm);
            // Update bounding box for the new form
            targetPlayer.refreshDimensions();
        }
    }

    /**
     * Called when the server syncs form exclusions to the client
     */
    public static void handleSyncFormExclusions(boolean[] formExcluded) {
        // Form exclusions apply only to the local player, so there is nothing to do before
        // mc.player exists.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        
        PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Only indices 1 to 5 are read; index 0 is skipped, so the array must have at least 6
        // entries or this throws.
        for (int i = 1; i <= 5; i++) {
            cap.setFormExcluded(i, formExcluded[i]);
        }
    }
    
    /**
     * Called when ability cooldowns sync from server
     */
    public static void handleSyncCooldown(long ability1Cooldown, long ability2Cooldown, long ability3Cooldown, long ability4Cooldown, long dashCooldown) {
        // The cooldown values are absolute game-time ticks at which each ability becomes ready,
        // not durations.
        Minecraft mc = Minecraft.getInstance();

        // Set max cooldown before updating current values
        if (mc.level != null && ability2Cooldown > mc.level.getGameTime()) {
            ClientCooldownData.setAbility2MaxCooldown(ability2Cooldown - mc.level.getGameTime());
        }

        ClientCooldownData.setAbility1Cooldown(ability1Cooldown);
        ClientCooldownData.setAbility2Cooldown(ability2Cooldown);
        ClientCooldownData.setAbility3Cooldown(ability3Cooldown);
        ClientCooldownData.setAbility4Cooldown(ability4Cooldown);
        ClientCooldownData.setDashCooldown(dashCooldown);
    }
    
    /**
     * Called when ability unlock states change
     */
    public static void handleSyncAbilityUnlocks(boolean ability1, boolean ability2, boolean ability3, boolean ability4) {
        ClientCooldownData.setAbility1Unlocked(ability1);
        ClientCooldownData.setAbility2Unlocked(ability2);
        ClientCooldownData.setAbility3Unlocked(ability3);
        ClientCooldownData.setAbility4Unlocked(ability4);
    }
    
    /**
     * Called when double jump state syncs from server
     */
    public static void handleSyncDoubleJump(int remainingJumps, int maxJumps, long jumpCooldown, long landingCooldown) {
        ClientCooldownData.setDoubleJumpData(remainingJumps, maxJumps, jumpCooldown, landingCooldown);
    }
    
    /**
     * Called when the soul count syncs from server
     */
    public static void handleSyncSoulCount(int soulCount) {
        ClientCooldownData.setSoulCount(soulCount);
    }
    
    /**
     * Called when Rabbit variant syncs from server
     */
    public static void handleSyncRabbitVariant(int variant) {
        ClientCooldownData.setRabbitVariant(variant);
    }
    
    /**
     * Called when Rabbit water/lava walk state syncs from server
     */
    public static void handleSyncWaterLavaWalk(boolean enabled) {
        ClientCooldownData.setWaterLavaWalkEnabled(enabled);
    }

    /**
     * Called when another player's Rabbit variant syncs from server
     */
    public static void handleSyncPlayerRabbitVariant(UUID playerUUID, int variant) {
        ClientCooldownData.setPlayerRabbitVariant(playerUUID, variant);
    }

    /**
     * Called when server sends a contract offer
     */
    public static void handleContractOffer(UUID lichZenUUID, String lichZenName) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ContractOfferScreen(lichZenUUID, lichZenName));
    }
    
    /**
     * Called when server sends a second contract offer
     */
    public static void handleSecondContractOffer(UUID lichZenUUID, String lichZenName) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new SecondContractOfferScreen(lichZenUUID, lichZenName));
    }
    
    /**
     * Called when server sends contract list data to client
     */
    public static void handleContractListData(boolean isLichZen, List<ContractListDataPacket.ContractEntry> contracts) {
        // For a contracted player, only the first entry of the list is shown.
        Minecraft mc = Minecraft.getInstance();
        if (isLichZen) {
            // Show Lich-Zen's contract list
            mc.setScreen(new LichZenContractListScreen(contracts));
        } else if (!contracts.isEmpty()) {
            // Show first contract for contracted player
            ContractListDataPacket.ContractEntry entry = contracts.get(0);
            // An empty list for a non-Lich-Zen player falls through to the no-contracts screen
            // instead.
            mc.setScreen(new ContractedPlayerScreen(
                entry.playerUUID, entry.playerName, entry.buff, entry.broken));
        } else {
            // Show no contracts message
            mc.setScreen(new NoContractsScreen());
        }
    }
    
    /**
     * Called when server sends Ender Chest contracts data to client
     */
    public static void handleEnderChestContractsData(List<EnderChestContractsDataPacket.ContractedPlayerInfo> contractedPlayers) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new EnderChestContractsScreen(contractedPlayers));
    }
    
    /**
     * Called when Contract Teleportation cooldown syncs from server
     */
    public static void handleSyncContractTeleportCooldown(long cooldownEnd) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
            cap.setContractTeleportCooldown(cooldownEnd);
        }
    }
    
    /**
     * Called when player stun status syncs from server
     */
    public static void handleSyncStun(boolean stunned, long stunEndTime) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
            cap.setStunned(stunned);
            cap.setStunEndTime(stunEndTime);
        }
    }
    
    /**
     * Called when Carrot Rush buff state syncs from server
     */
    public static void handleSyncCarrotRush(boolean active, long endTime) {
        ClientCooldownData.setCarrotRushActive(active);
        ClientCooldownData.setCarrotRushEndTime(endTime);
    }

    /**
     * Called when Ice-Age water walk toggle state syncs from server
     */
    public static void handleSyncIceAgeWaterWalk(boolean enabled) {
        ClientCooldownData.setIceAgeWaterWalkEnabled(enabled);
    }

    /**
     * Called when Lord lava walk toggle state syncs from server
     */
    public static void handleSyncLordLavaWalk(boolean enabled) {
        ClientCooldownData.setLordLavaWalkEnabled(enabled);
    }

    /**
     * Called when Void Sight state syncs from server
     */
    public static void handleSyncVoidSight(boolean enabled) {
        ClientCooldownData.setVoidSightEnabled(enabled);
    }

    /**
     * Called when Silent Stun state syncs from server
     */
    public static void handleSyncSilentStun(long stunEndTime) {
        ClientCooldownData.setSilentStunEndTime(stunEndTime);
    }

    /**
     * Called when Rabbit mining state syncs from server
     */
    public static void handleSyncRabbitMining(boolean enabled) {
        ClientCooldownData.setRabbitMiningEnabled(enabled);
    }
    
    /**
     * Called when WorldEater auto-smelt state syncs from server
     */
    public static void handleSyncWorldEaterAutoSmelt(boolean enabled) {
        ClientCooldownData.setWorldEaterAutoSmeltEnabled(enabled);
    }
    
    /**
     * Called when Krystell mining mode syncs from server
     */
    public static void handleSyncKrystellMiningMode(int miningMode) {
        ClientCooldownData.setKrystellMiningMode(miningMode);
    }
    
    /**
     * Called when explosion power reduction syncs from server
     */
    public static void handleSyncExplosionPower(int powerReduction) {
        ClientCooldownData.setExplosionPowerReduction(powerReduction);
    }
    
    /**
     * Called when Lavadon mode syncs from server
     */
    public static void handleSyncLavadonMode(UUID playerUUID, int mode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Unlike the other player syncs, this one has no fallback to mc.player on a UUID match, so
        // a miss in the level lookup drops the mode.
        Player targetPlayer;
        if (playerUUID == null) {
            targetPlayer = mc.player;
        } else {
            targetPlayer = mc.level.getPlayerByUUID(playerUUID);
        }

        if (targetPlayer != null) {
            PlayerClassData pcd = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            pcd.setLavadonMode(mode);
        }
    }

    /**
     * Called when WorldEater's mining mode syncs from server
     */
    public static void handleSyncWorldEaterMiningMode(int miningMode) {
        ClientCooldownData.setWorldEaterMiningMode(miningMode);
    }

    /**
     * Called when WorldEater's eating mode syncs from server
     */
    public static void handleSyncWorldEaterEatingMode(int eatingMode) {
        ClientCooldownData.setWorldEaterEatingMode(eatingMode);
    }

    /**
     * Called when the server sends the Void Lord disguise player list
     */
    public static void handleVoidLordDisguiseList(List<VoidLordDisguiseListPacket.PlayerEntry> players) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.setScreen(new VoidLordDisguiseScreen(players));
        }
    }

    /**
     * Called when Lich-Zen self-contacts count syncs from server
     */
    public static void handleSyncLichZenSelfContacts(int count) {
        ClientCooldownData.setLichZenSelfContacts(count);
    }

    /**
     * Called when Void Lord disguise state syncs from server (for rendering other players)
     */
    public static void handleSyncVoidLordDisguise(UUID playerUUID, boolean active, UUID targetUUID,
                                                   String targetName, int targetClassId, int targetBodyForm) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // playerUUID is passed straight into the lookup, so the packet must always carry a player
        // UUID here.
        Player targetPlayer = mc.level.getPlayerByUUID(playerUUID);
        if (targetPlayer != null) {
            PlayerClassData cap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            // An active disguise stores the target's class and body form; an inactive one clears
            // all of it at once.
            if (active) {
                cap.setVoidLordDisguise(targetUUID, targetName,
                    PlayerClass.fromId(targetClassId));
                cap.setVoidLordDisguiseBodyForm(targetBodyForm);
            } else {
                cap.clearVoidLordDisguise();
            }
            // Refresh dimensions so the hitbox matches the disguise
            targetPlayer.refreshDimensions();
        }
    }

    /**
     * Called when a player's Portal Demon form skin data syncs from server (for rendering other players)
     * @param form the form index whose skin was set/cleared
     */
    public static void handleSyncPortalDemonFormSkins(UUID playerUUID, int form, byte[] formSkinData) {
        Minecraft mc = Minecraft.getInstance();
        // Returns only when both are missing; a local player with no level can still have its own
        // skin handled.
        if (mc.level == null && mc.player == null) return;

        // Resolve the target player and UUID
        Player targetPlayer;
        UUID targetPlayerUUID;
        if (playerUUID == null) {
            targetPlayer = mc.player;
            // Without a local player there is no UUID to key the skin manager on, and the check
            // below then returns.
            targetPlayerUUID = mc.player != null ? mc.player.getUUID() : null;
        } else {
            targetPlayer = mc.level != null ? mc.level.getPlayerByUUID(playerUUID) : null;
            if (targetPlayer == null && mc.player != null && playerUUID.equals(mc.player.getUUID())) {
                targetPlayer = mc.player;
            }
            // A remote UUID is kept even when that player is not loaded, so the skin manager is
            // still updated for them.
            targetPlayerUUID = playerUUID;
        }
        if (targetPlayerUUID == null) return;

        // Update the capability data
        if (targetPlayer != null) {
            PlayerClassData cap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Null or empty data means the skin for that form is cleared, not set.
            if (formSkinData != null && formSkinData.length > 0) {
                cap.setPortalDemonFormSkinData(form, formSkinData);
            } else {
                cap.clearPortalDemonFormSkin(form);
            }
        }

        // Update the client-side skin manager, supplying the target UUID explicitly
        if (formSkinData != null && formSkinData.length > 0) {
            PortalDemonSkinManager.loadSkin(targetPlayerUUID, form, formSkinData);
        } else {
            PortalDemonSkinManager.clearSkin(targetPlayerUUID, form);
        }
    }
}
