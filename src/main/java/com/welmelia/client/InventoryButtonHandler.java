/*
 * Adds class-specific control buttons to the survival and creative inventory screens, and hides
 * them while the survival recipe book is open. When a screen finishes initialising, onScreenInit
 * reads the player's class attachment and stops unless a real class has been chosen. It then
 * builds a column of buttons in the bottom-right corner, plus a bottom-left row for some classes.
 * A click opens a client screen, sends a request packet, or changes a value held in
 * ClientCooldownData, relabels the button and sends a matching packet to the server. Each built
 * button is also kept in the static inventoryButtons list, which onScreenRender walks before every
 * frame to set its visibility.
 */
package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.client.gui.ClassInfoScreen;
import com.welmelia.client.gui.LavadonEnchantmentShopScreen;
import com.welmelia.client.gui.LichZenSelfContactScreen;
import com.welmelia.client.gui.PortalDemonFormSkinScreen;
import com.welmelia.client.gui.RabbitTeleportScreen;
import com.welmelia.client.gui.RabbitVariantSelectionScreen;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.OpenContractListPacket;
import com.welmelia.network.OpenOwnEnderChestPacket;
import com.welmelia.network.OpenVoidLordDisguiseListPacket;
import com.welmelia.network.ResetExplosionPowerPacket;
import com.welmelia.network.ToggleExplosionPowerPacket;
import com.welmelia.network.ToggleIceAgeWaterWalkPacket;
import com.welmelia.network.ToggleKrystellMiningModePacket;
import com.welmelia.network.ToggleLichZenWaterWalkPacket;
import com.welmelia.network.ToggleLordLavaWalkPacket;
import com.welmelia.network.ToggleParticleAuraPacket;
import com.welmelia.network.TogglePortalDemonGhostFormPacket;
import com.welmelia.network.ToggleRabbitMiningPacket;
import com.welmelia.network.ToggleVoidSightPacket;
import com.welmelia.network.ToggleWorldEaterAutoSmeltPacket;
import com.welmelia.network.ToggleWorldEaterEatingModePacket;
import com.welmelia.network.ToggleWorldEaterMiningModePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Registered only on the physical client, so these handlers never run on a dedicated server.
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
public class InventoryButtonHandler {

    /**
     * Buttons built by the latest onScreenInit call. The list is shared between the two handlers
     * so that the render hook touches only the buttons added here, never widgets the screen
     * created itself.
     */
    private static final List<Button> inventoryButtons = new ArrayList<>();

    /**
     * Screens are initialised again when opened and on resize, so the whole set is rebuilt and
     * positions are recomputed from the current width and height each time.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Cleared before the type check, so initialising any other screen empties the list and
        // buttons from an earlier inventory are no longer referenced.
        inventoryButtons.clear();

        // Only show buttons in regular inventory and creative inventory, not in chests or other containers
        if (event.getScreen() instanceof InventoryScreen || event.getScreen() instanceof CreativeModeInventoryScreen) {
            Minecraft mc = Minecraft.getInstance();
            // getData below needs a player, so nothing is added without one.
            if (mc.player == null) return;

            // The attachment is read once here, so labels built from it (disguise, ghost form)
            // show its state at init time.
            PlayerClassData cap = mc.player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PlayerClass playerClass = cap.getPlayerClass();

            // Both checks must pass: a class other than NONE and a completed selection. If either
            // fails, no buttons are added at all, not even Class Info or Contracts.
            if (playerClass == PlayerClass.NONE) return;
            if (!cap.hasSelectedClass()) return;

            int screenWidth = event.getScreen().width;
            int screenHeight = event.getScreen().height;

            // Position in bottom right corner
            int buttonX = screenWidth - 85;
            // Anchor for the right-hand column. 85 in from the right edge leaves 5 pixels beside
            // an 80-wide button, and 25 up from the bottom leaves 5 below a 20-high one. Later
            // buttons stack upward in 25-pixel steps: y, y-25, y-50, y-75, y-100. Example: on a
            // 427x240 screen the anchor is (342, 215), Contracts sits at 190 and class buttons at
            // 165, 140 and 115.
            int buttonY = screenHeight - 25;

            // Class Info Button
            Button infoButton = Button.builder(
                Component.literal("§6Class Info"),
                button -> mc.setScreen(new ClassInfoScreen(event.getScreen(), playerClass))
            )
            .bounds(buttonX, buttonY, 80, 20)
            .build();
            // addListener puts the widget on the screen so it is drawn and takes clicks. The extra
            // add to inventoryButtons is what lets onScreenRender hide it later. Every button
            // below repeats this pair.
            event.addListener(infoButton);
            inventoryButtons.add(infoButton);

            // Contracts Button (for all classes)
            Button contractsButton = Button.builder(
                Component.literal("§d§lContracts"),
                button -> {
                    // Always send the packet regardless of player class
                    ModNetworking.sendToServer(new OpenContractListPacket());
                }
            )
            .bounds(buttonX, buttonY - 25, 80, 20)
            .build();
            // The Contracts packet carries no data, and the click does nothing else on the client.
            event.addListener(contractsButton);
            inventoryButtons.add(contractsButton);

            // Disable and update contracts button for Lich Zen when self-contact is active
            if (playerClass == PlayerClass.LICH_ZEN && ClientCooldownData.isLichZenSelfContactActive(1)) {
                // The button is greyed out and relabelled rather than left out, so it still fills
                // the y-25 slot. With active set to false, its click handler is never reached.
                contractsButton.active = false;
                contractsButton.setMessage(Component.literal("§8Contracts: SC1"));
            }

            // Lich Zen specific buttons
            if (playerClass == PlayerClass.LICH_ZEN) {
                // Water walk toggle (unlocked at 25 souls)
                int soulCount = ClientCooldownData.getSoulCount();
                // Thresholds are tested against the soul count read at init. Example: 30 souls
                // unlocks the walk toggle (30 >= 25) but leaves the ender chest locked (30 < 50).
                boolean isUnlocked = soulCount >= 25;
                boolean isEnabled = ClientCooldownData.isWaterLavaWalkEnabled();

                String buttonText = isEnabled ? "§bWalk: ON" : "§7Walk: OFF";
                // The locked text replaces the ON/OFF text, so a stored enabled flag is not shown
                // while under 25 souls.
                if (!isUnlocked) {
                    buttonText = "§8Walk: Locked";
                }

                Button waterWalkButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        int currentSoulCount = ClientCooldownData.getSoulCount();
                        // Re-reads the count at click time instead of using isUnlocked, so nothing
                        // is toggled if the count is below 25 when clicked.
                        if (currentSoulCount >= 25) {
                            // The local flag is flipped first and that new value is what the
                            // packet carries, so the client's stored state and the request agree.
                            // The label is then rebuilt from the same value.
                            boolean newState = !ClientCooldownData.isWaterLavaWalkEnabled();
                            ClientCooldownData.setWaterLavaWalkEnabled(newState);
                            ModNetworking.sendToServer(new ToggleLichZenWaterWalkPacket(newState));
                            button.setMessage(Component.literal(newState ? "§bWalk: ON" : "§7Walk: OFF"));
                        }
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                // An inactive button is drawn greyed and ignores clicks, so the handler above runs
                // only when the walk was unlocked at init.
                waterWalkButton.active = isUnlocked;
                event.addListener(waterWalkButton);
                inventoryButtons.add(waterWalkButton);

                // Ender chest button (unlocked at 50 souls)
                boolean enderChestUnlocked = soulCount >= 50;
                String enderChestText = enderChestUnlocked ? "§5Ender Chest" : "§8Chest: Locked";

                Button enderChestButton = Button.builder(
                    Component.literal(enderChestText),
                    button -> {
                        int currentSoulCount = ClientCooldownData.getSoulCount();
                        // Same click-time recheck as the walk toggle, against 50 souls.
                        if (currentSoulCount >= 50) {
                            ModNetworking.sendToServer(new OpenOwnEnderChestPacket());
                        }
                    }
                )
                .bounds(buttonX, buttonY - 75, 80, 20)
                .build();
                // Locked below 50 souls, the same way as the walk toggle is locked below 25.
                enderChestButton.active = enderChestUnlocked;
                event.addListener(enderChestButton);
                inventoryButtons.add(enderChestButton);

                // Self-contact button (always available for Lich Zen)
                Button selfContactButton = Button.builder(
                    Component.literal("§dSelf Contact"),
                    button -> mc.setScreen(new LichZenSelfContactScreen(event.getScreen()))
                )
                .bounds(buttonX, buttonY - 100, 80, 20)
                .build();
                // Fills the y-100 slot, the top of the Lich Zen column; this button has no soul
                // requirement.
                event.addListener(selfContactButton);
                inventoryButtons.add(selfContactButton);

            }

            // Ice Age specific buttons
            if (playerClass == PlayerClass.ICE_AGE) {
                // Ice Age water walk toggle button
                boolean isEnabled = ClientCooldownData.isIceAgeWaterWalkEnabled();
                // Same toggle pattern as the Lich Zen walk button, but with no soul requirement
                // and with its own ClientCooldownData flag and packet.
                String buttonText = isEnabled ? "§bWalk: ON" : "§7Walk: OFF";

                Button iceWaterWalkButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        boolean newState = !ClientCooldownData.isIceAgeWaterWalkEnabled();
                        ClientCooldownData.setIceAgeWaterWalkEnabled(newState);
                        ModNetworking.sendToServer(new ToggleIceAgeWaterWalkPacket(newState));
                        button.setMessage(Component.literal(newState ? "§bWalk: ON" : "§7Walk: OFF"));
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(iceWaterWalkButton);
                inventoryButtons.add(iceWaterWalkButton);

                // Particle Aura toggle button (bottom left)
                int particleButtonX = 10;
                // Bottom-left corner: 10 in from the left, at the same height as Class Info, and
                // 70 wide. Ice Age, Lavadon and Void Lord each build this button on the same
                // shared aura flag and packet, differing only in the colour code of the ON text.
                int particleButtonY = screenHeight - 25;
                boolean particlesEnabled = ClientCooldownData.isParticleAuraEnabled();
                String particleButtonText = particlesEnabled ? "§bAura: ON" : "§7Aura: OFF";

                Button particleToggleButton = Button.builder(
                    Component.literal(particleButtonText),
                    button -> {
                        boolean newState = !ClientCooldownData.isParticleAuraEnabled();
                        ClientCooldownData.setParticleAuraEnabled(newState);
                        ModNetworking.sendToServer(new ToggleParticleAuraPacket(newState));
                        button.setMessage(Component.literal(newState ? "§bAura: ON" : "§7Aura: OFF"));
                    }
                )
                .bounds(particleButtonX, particleButtonY, 70, 20)
                .build();
                event.addListener(particleToggleButton);
                inventoryButtons.add(particleToggleButton);
            }

            // Lord of the Burning Skies specific buttons
            if (playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                // Lord Lava Walk toggle button
                boolean isEnabled = ClientCooldownData.isLordLavaWalkEnabled();
                // Uses the y-50 slot like the first special button of every other class. Only one
                // class branch can match, so slots never collide.
                String buttonText = isEnabled ? "§6Walk: ON" : "§7Walk: OFF";

                Button lordLavaWalkButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        boolean newState = !ClientCooldownData.isLordLavaWalkEnabled();
                        ClientCooldownData.setLordLavaWalkEnabled(newState);
                        ModNetworking.sendToServer(new ToggleLordLavaWalkPacket(newState));
                        button.setMessage(Component.literal(newState ? "§6Walk: ON" : "§7Walk: OFF"));
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(lordLavaWalkButton);
                inventoryButtons.add(lordLavaWalkButton);
            }

            // Krystell specific buttons
            if (playerClass == PlayerClass.KRYSTELL) {
                // Mining Mode toggle button
                String miningModeDisplay = ClientCooldownData.getKrystellMiningModeDisplay();
                // The label text comes from the display helper, not from the raw mode number.
                String buttonText = "§bMine: " + miningModeDisplay;

                Button miningModeButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        // For Krystell, clicking cycles 5 -> 3 -> 1 -> 5
                        ModNetworking.sendToServer(new ToggleKrystellMiningModePacket());
                        // Optimistically update the local state
                        int currentMode = ClientCooldownData.getKrystellMiningMode();
                        // Local copy of the cycle 5 -> 3 -> 1 -> 5, with any other stored value
                        // restarting at 5. The packet carries no mode, so the label shows this
                        // locally computed value rather than one reported back.
                        int newMode = switch(currentMode) {
                            case 1 -> 5;
                            case 5 -> 3;
                            case 3 -> 1;
                            default -> 5;
                        };
                        ClientCooldownData.setKrystellMiningMode(newMode);
                        button.setMessage(Component.literal("§bMine: " + ClientCooldownData.getKrystellMiningModeDisplay()));
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(miningModeButton);
                inventoryButtons.add(miningModeButton);
            }

            // Explosion Master specific buttons
            if (playerClass == PlayerClass.EXPLOSION_MASTER) {
                // Explosion Power button
                String powerDisplay = ClientCooldownData.getExplosionPowerReductionDisplay();
                // The label shows the display form of the current power reduction read at init.
                String buttonText = "§cPower: " + powerDisplay;

                Button explosionPowerButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        ModNetworking.sendToServer(new ToggleExplosionPowerPacket());
                        // Optimistically update the display
                        int currentReduction = ClientCooldownData.getExplosionPowerReduction();
                        // Reduction steps go 0 -> 4 -> 8 -> 12 -> 15 -> 0, and unknown values fall
                        // back to 0. Example: from 12 a click stores 15, and the next click stores
                        // 0.
                        int newReduction = switch(currentReduction) {
                            case 0 -> 4;
                            case 4 -> 8;
                            case 8 -> 12;
                            case 12 -> 15;
                            case 15 -> 0;
                            default -> 0;
                        };
                        ClientCooldownData.setExplosionPowerReduction(newReduction);
                        button.setMessage(Component.literal("§cPower: " + ClientCooldownData.getExplosionPowerReductionDisplay()));
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(explosionPowerButton);
                inventoryButtons.add(explosionPowerButton);

                // MAX button left of the explosion power button for a quick reset to full power
                Button maxPowerButton = Button.builder(
                    Component.literal("§6MAX"),
                    button -> {
                        // Sets the reduction straight to 0 and relabels the power button through
                        // the captured explosionPowerButton, since this button's own label never
                        // changes. It sits at buttonX-25 and is 20 wide, leaving a 5-pixel gap to
                        // the left of the power button.
                        ModNetworking.sendToServer(new ResetExplosionPowerPacket());
                        ClientCooldownData.setExplosionPowerReduction(0);
                        explosionPowerButton.setMessage(Component.literal("§cPower: " + ClientCooldownData.getExplosionPowerReductionDisplay()));
                    }
                )
                .bounds(buttonX - 25, buttonY - 50, 20, 20)
                .build();
                event.addListener(maxPowerButton);
                inventoryButtons.add(maxPowerButton);
            }

            // Lavadon specific buttons
            if (playerClass == PlayerClass.LAVADON) {
                // Enchantment Shop button
                Button enchantShopButton = Button.builder(
                    Component.literal("§6Enchant Shop"),
                    button -> mc.setScreen(new LavadonEnchantmentShopScreen(ClientCooldownData.getLavadonRemainingBooks()))
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                // The remaining book count is read when the button is clicked, not at init, and
                // handed to the shop screen. Unlike Class Info, no parent screen is passed.
                event.addListener(enchantShopButton);
                inventoryButtons.add(enchantShopButton);
                
                // Particle Aura toggle button (bottom left)
                int particleButtonX = 10;
                // Same shared aura toggle as the Ice Age one, with its own colour code for the ON
                // text.
                int particleButtonY = screenHeight - 25;
                boolean particlesEnabled = ClientCooldownData.isParticleAuraEnabled();
                String particleButtonText = particlesEnabled ? "§6Aura: ON" : "§7Aura: OFF";

                Button particleToggleButton = Button.builder(
                    Component.literal(particleButtonText),
                    button -> {
                        boolean newState = !ClientCooldownData.isParticleAuraEnabled();
                        ClientCooldownData.setParticleAuraEnabled(newState);
                        ModNetworking.sendToServer(new ToggleParticleAuraPacket(newState));
                        button.setMessage(Component.literal(newState ? "§6Aura: ON" : "§7Aura: OFF"));
                    }
                )
                .bounds(particleButtonX, particleButtonY, 70, 20)
                .build();
                event.addListener(particleToggleButton);
                inventoryButtons.add(particleToggleButton);
            }

            // World Eater specific buttons
            if (playerClass == PlayerClass.WORLD_EATER) {
                // Mining Mode toggle button
                String miningModeDisplay = ClientCooldownData.getWorldEaterMiningModeDisplay();
                // World Eater fills three slots: mining at y-50, eating at y-75 and auto smelt at
                // y-100.
                String buttonText = "§4Mine: " + miningModeDisplay;

                Button miningModeButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        // For World Eater, clicking cycles 9 -> 5 -> 3 -> 1 -> 9
                        ModNetworking.sendToServer(new ToggleWorldEaterMiningModePacket());
                        // Optimistically update the local state
                        int currentMode = ClientCooldownData.getWorldEaterMiningMode();
                        // Cycle 9 -> 5 -> 3 -> 1 -> 9. Mode 1 has no case of its own and reaches 9
                        // through default, as does any unknown value.
                        int newMode = switch(currentMode) {
                            case 3 -> 1;
                            case 5 -> 3;
                            case 9 -> 5;
                            default -> 9;
                        };
                        ClientCooldownData.setWorldEaterMiningMode(newMode);
                        button.setMessage(Component.literal("§4Mine: " + ClientCooldownData.getWorldEaterMiningModeDisplay()));
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(miningModeButton);
                inventoryButtons.add(miningModeButton);

                // Eating Mode button
                String eatingModeDisplay = ClientCooldownData.getWorldEaterEatingModeDisplay();
                String eatingButtonText = "§4Eat: " + eatingModeDisplay;

                Button eatingModeButton = Button.builder(
                    Component.literal(eatingButtonText),
                    button -> {
                        // Cycle through eating modes
                        ModNetworking.sendToServer(new ToggleWorldEaterEatingModePacket());
                        // Optimistically update the local state
                        int currentMode = ClientCooldownData.getWorldEaterEatingMode();
                        // The modulo keeps the mode within 0 to 3. Example: 2 becomes 3, then 3
                        // wraps to 0.
                        int newMode = (currentMode + 1) % 4; // Cycle through 0-3
                        ClientCooldownData.setWorldEaterEatingMode(newMode);
                        button.setMessage(Component.literal("§4Eat: " + ClientCooldownData.getWorldEaterEatingModeDisplay()));
                    }
                )
                .bounds(buttonX, buttonY - 75, 80, 20)
                .build();
                event.addListener(eatingModeButton);
                inventoryButtons.add(eatingModeButton);

                // Auto Smelt toggle button
                boolean autoSmeltEnabled = ClientCooldownData.isWorldEaterAutoSmeltEnabled();
                String autoSmeltText = autoSmeltEnabled ? "§aSmelt: ON" : "§7Smelt: OFF";

                Button autoSmeltButton = Button.builder(
                    Component.literal(autoSmeltText),
                    button -> {
                        boolean newState = !ClientCooldownData.isWorldEaterAutoSmeltEnabled();
                        ClientCooldownData.setWorldEaterAutoSmeltEnabled(newState);
                        // Unlike the walk and aura toggles, this packet carries no state. The
                        // server gets only a toggle request, while the client keeps its own
                        // flipped value for the label.
                        ModNetworking.sendToServer(new ToggleWorldEaterAutoSmeltPacket());
                        button.setMessage(Component.literal(newState ? "§aSmelt: ON" : "§7Smelt: OFF"));
                    }
                )
                .bounds(buttonX, buttonY - 100, 80, 20)
                .build();
                event.addListener(autoSmeltButton);
                inventoryButtons.add(autoSmeltButton);
            }

            // Void Lord specific buttons
            if (playerClass == PlayerClass.VOID_LORD) {
                // Disguise button
                boolean isDisguised = cap.isVoidLordDisguiseActive();
                // Read from the attachment at init. The click only asks the server to open the
                // disguise list and never changes this text, so it updates only when the inventory
                // is built again.
                String buttonText = isDisguised ? "§5Disguised" : "§5Disguise";

                Button disguiseButton = Button.builder(
                    Component.literal(buttonText),
                    button -> ModNetworking.sendToServer(new OpenVoidLordDisguiseListPacket())
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(disguiseButton);
                inventoryButtons.add(disguiseButton);

                // Void Sight toggle button
                boolean sightEnabled = ClientCooldownData.isVoidSightEnabled();
                // Same flip, send and relabel pattern as the other toggles, with the new state
                // carried in the packet.
                Button voidSightButton = Button.builder(
                    Component.literal(sightEnabled ? "§5Sight: ON" : "§7Sight: OFF"),
                    button -> {
                        boolean newState = !ClientCooldownData.isVoidSightEnabled();
                        ClientCooldownData.setVoidSightEnabled(newState);
                        ModNetworking.sendToServer(new ToggleVoidSightPacket(newState));
                        button.setMessage(Component.literal(newState ? "§5Sight: ON" : "§7Sight: OFF"));
                    }
                )
                .bounds(buttonX, buttonY - 75, 80, 20)
                .build();
                event.addListener(voidSightButton);
                inventoryButtons.add(voidSightButton);

                // Particle Aura toggle button (bottom left)
                int particleButtonX = 10;
                // Same shared aura toggle again, with the Void Lord colour code for the ON text.
                int particleButtonY = screenHeight - 25;
                boolean particlesEnabled = ClientCooldownData.isParticleAuraEnabled();
                String particleButtonText = particlesEnabled ? "§5Aura: ON" : "§7Aura: OFF";

                Button particleToggleButton = Button.builder(
                    Component.literal(particleButtonText),
                    button -> {
                        boolean newState = !ClientCooldownData.isParticleAuraEnabled();
                        ClientCooldownData.setParticleAuraEnabled(newState);
                        ModNetworking.sendToServer(new ToggleParticleAuraPacket(newState));
                        button.setMessage(Component.literal(newState ? "§5Aura: ON" : "§7Aura: OFF"));
                    }
                )
                .bounds(particleButtonX, particleButtonY, 70, 20)
                .build();
                event.addListener(particleToggleButton);
                inventoryButtons.add(particleToggleButton);
            }

            // Portal Demon specific buttons
            if (playerClass == PlayerClass.PORTAL_DEMON) {
                // Ghost Form toggle button
                int currentForm = cap.getBodyForm();
                // Clicking only sends the toggle packet and never rewrites this label, so the
                // ON/OFF text follows the body form read from the attachment the next time the
                // screen is initialised.
                boolean isGhostForm = currentForm == 5; // 5 = Ghost Form
                String buttonText = isGhostForm ? "§5Ghost: ON" : "§7Ghost: OFF";

                Button ghostFormButton = Button.builder(
                    Component.literal(buttonText),
                    button -> {
                        ModNetworking.sendToServer(new TogglePortalDemonGhostFormPacket());
                    }
                )
                .bounds(buttonX, buttonY - 50, 80, 20)
                .build();
                event.addListener(ghostFormButton);
                inventoryButtons.add(ghostFormButton);

                // Ender chest button
                Button enderChestButton = Button.builder(
                    Component.literal("§5Ender Chest"),
                    button -> {
                        // Unlike the Lich Zen ender chest button, this one has no soul requirement
                        // and no click-time check.
                        ModNetworking.sendToServer(new OpenOwnEnderChestPacket());
                    }
                )
                .bounds(buttonX, buttonY - 75, 80, 20)
                .build();
                event.addListener(enderChestButton);
                inventoryButtons.add(enderChestButton);
                
                // Form Skins button
                Button formSkinsButton = Button.builder(
                    Component.literal("§5Form Skins"),
                    button -> mc.setScreen(new PortalDemonFormSkinScreen())
                )
                .bounds(buttonX, buttonY - 100, 80, 20)
                .build();
                // Takes the top slot (y-100) and opens its screen without a parent reference.
                event.addListener(formSkinsButton);
                inventoryButtons.add(formSkinsButton);
            }

            // Rabbit specific buttons
            if (playerClass == PlayerClass.RABBIT) {
                // Position buttons at the bottom-left
                int rabbitButtonX = 10;
                // Besides Class Info and Contracts on the right, the Rabbit buttons form a
                // bottom-left row: three 70-wide buttons at x = 10, 85 and 160. They are 75 apart,
                // so 5 pixels separate each pair.
                int rabbitButtonY = screenHeight - 25;

                // Rabbit Texture button (left side)
                Button rabbitTextureButton = Button.builder(
                    Component.literal("🐰 Texture"),
                    button -> {
                        // The variant is read at click time and passed to the selection screen.
                        int currentVariant = ClientCooldownData.getRabbitVariant();
                        mc.setScreen(new RabbitVariantSelectionScreen(currentVariant));
                    }
                )
                .bounds(rabbitButtonX, rabbitButtonY, 70, 20)
                .build();
                event.addListener(rabbitTextureButton);
                inventoryButtons.add(rabbitTextureButton);

                // Rabbit Teleport button (middle)
                Button rabbitTeleportButton = Button.builder(
                    Component.literal("§eTeleport"),
                    button -> {
                        mc.setScreen(new RabbitTeleportScreen());
                    }
                )
                .bounds(rabbitButtonX + 75, rabbitButtonY, 70, 20)
                .build();
                event.addListener(rabbitTeleportButton);
                inventoryButtons.add(rabbitTeleportButton);

                // Rabbit Auto-Mining button (right side)
                boolean miningEnabled = ClientCooldownData.isRabbitMiningEnabled();
                // The label names the mining area: 3x3 when the stored flag is on, 1x1 when it is
                // off.
                String miningButtonText = miningEnabled ? "§aMine: 3x3" : "§7Mine: 1x1";
                Button rabbitMiningButton = Button.builder(
                    Component.literal(miningButtonText),
                    button -> {
                        boolean newState = !ClientCooldownData.isRabbitMiningEnabled();
                        ClientCooldownData.setRabbitMiningEnabled(newState);
                        // The packet carries no state, so the label follows the locally flipped
                        // flag.
                        ModNetworking.sendToServer(new ToggleRabbitMiningPacket());
                        button.setMessage(Component.literal(newState ? "§aMine: 3x3" : "§7Mine: 1x1"));
                    }
                )
                .bounds(rabbitButtonX + 150, rabbitButtonY, 70, 20)
                .build();
                event.addListener(rabbitMiningButton);
                inventoryButtons.add(rabbitMiningButton);
            }
        }
    }

    /**
     * Runs before each frame is drawn, so visibility follows the recipe book on the very next
     * frame after it is toggled.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        // Only the survival InventoryScreen is checked. In the creative inventory the buttons keep
        // the visibility they were built with, which is visible.
        if (event.getScreen() instanceof InventoryScreen inventoryScreen) {
            boolean recipeBookOpen = inventoryScreen.getRecipeBookComponent().isVisible();

            // Override button visibility based on recipe book state
            for (Button button : inventoryButtons) {
                // A hidden button is neither drawn nor clickable.
                button.visible = !recipeBookOpen;
            }
        }
    }
}
