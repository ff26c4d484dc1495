package com.welmelia.menu;

import com.welmelia.WelmeliaMod;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.PlayerEnderChestContainer;

/**
 * A Lich Zen's view of a contracted player's ender chest: a plain 3-row chest menu over that
 * player's live ender chest when online, or over a copy loaded from their .dat file when offline.
 * An offline copy is written back into the file's EnderItems when the menu closes.
 */
public class ContractedEnderChestMenu extends ChestMenu {

    /** Offline chests loaded by RequestContractedEnderChestPacket, with the .dat file they came from. */
    private static final Map<PlayerEnderChestContainer, File> OFFLINE_CHEST_FILES = new HashMap<>();

    private final PlayerEnderChestContainer enderChest;
    private final UUID targetUUID;

    public ContractedEnderChestMenu(int containerId, Inventory playerInventory, PlayerEnderChestContainer enderChest, UUID targetUUID) {
        // Three rows of nine give the 27 slots of a player's ender chest.
        super(MenuType.GENERIC_9x3, containerId, playerInventory, enderChest, 3);
        this.enderChest = enderChest;
        this.targetUUID = targetUUID;
    }

    /**
     * Remembers an offline player's loaded ender chest and their .dat file, so the chest is saved
     * back when the menu over it closes.
     */
    public static void storeOfflineEnderChest(UUID targetUUID, PlayerEnderChestContainer chest, File playerDatFile) {
        // The map is keyed by the chest object itself, so only a menu built over this same object
        // is treated as offline and saved on close.
        OFFLINE_CHEST_FILES.put(chest, playerDatFile);
    }

    /**
     * An online target's live chest is viewed only while that target stays logged in.
     */
    @Override
    public boolean stillValid(Player player) {
        ServerPlayer target = player.getServer().getPlayerList().getPlayer(targetUUID);
        // An offline copy stays open only while its owner is offline. A live chest stays open only
        // while the online target still holds this same chest object, which closes the menu once
        // the target rejoins with a new player.
        return OFFLINE_CHEST_FILES.containsKey(enderChest) ? target == null : target != null && target.getEnderChestInventory() == enderChest;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The entry is removed before saving, so each offline chest is written back at most once.
        File playerFile = OFFLINE_CHEST_FILES.remove(enderChest);
        // Online targets need nothing: the menu worked on their live chest
        if (playerFile == null || !(player instanceof ServerPlayer viewer)) return;

        // The target logged in while the menu was open: their file is already loaded and would
        // overwrite a change written there, so the live chest takes the changes instead
        ServerPlayer target = viewer.server.getPlayerList().getPlayer(targetUUID);
        if (target != null) {
            // A round trip through a tag replaces the live chest's whole contents with the viewed
            // copy.
            target.getEnderChestInventory().fromTag(enderChest.createTag(viewer.registryAccess()), viewer.registryAccess());
            return;
        }

        try {
            // The whole player file is read, and only its EnderItems entry is replaced, so all
            // other saved data keeps its value.
            CompoundTag playerData = NbtIo.readCompressed(playerFile.toPath(), NbtAccounter.unlimitedHeap());
            playerData.put("EnderItems", enderChest.createTag(viewer.registryAccess()));
            NbtIo.writeCompressed(playerData, playerFile.toPath());
        } catch (IOException e) {
            // The map entry is already gone here, so a failed write loses the changes made in this
            // menu.
            WelmeliaMod.LOGGER.error("Could not save the offline ender chest of {}", targetUUID, e);
        }
    }
}
