/*
 * Lets the player send the rabbit to typed X/Y/Z coordinates, to the respawn point or to home,
 * each through its own packet to the server. init pre-fills three integer fields with the player's
 * truncated position and lays out the fields and buttons around the screen centre. render redraws
 * the title and coloured axis labels using the same offsets. Every action button closes the screen
 * after sending.
 */
package com.welmelia.client.gui;

import com.welmelia.network.ModNetworking;
import com.welmelia.network.RabbitTeleportToCoordinatesPacket;
import com.welmelia.network.RabbitTeleportToHomePacket;
import com.welmelia.network.RabbitTeleportToRespawnPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * GUI for teleporting the rabbit within the same dimension.
 *
 * The player enters X/Y/Z coordinates and clicks "Teleport to Coordinates".
 * "Teleport to Respawn" and "Teleport to Home" are also available.
 */
@OnlyIn(Dist.CLIENT)
public class RabbitTeleportScreen extends Screen {

    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 20;
    private static final int INPUT_WIDTH = 60;
    private static final int INPUT_HEIGHT = 20;

    /**
     * Created in init and read by teleportToCoordinates when its button is clicked.
     */
    private EditBox xInput, yInput, zInput;

    public RabbitTeleportScreen() {
        super(Component.literal("Rabbit Teleport"));
    }

    @Override
    protected void init() {
        super.init();

        Minecraft mc = Minecraft.getInstance();

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Pre-fill inputs with the player's current position
        String currentX = mc.player != null ? String.valueOf((int)mc.player.getX()) : "0";
        String currentY = mc.player != null ? String.valueOf((int)mc.player.getY()) : "64";
        String currentZ = mc.player != null ? String.valueOf((int)mc.player.getZ()) : "0";

        // With inputSpacing 85 and INPUT_WIDTH 60, the fields start at centerX-115, centerX-30 and
        // centerX+55. render repeats these numbers for the labels, so both places must change
        // together.
        int inputY = centerY - 60;
        int inputSpacing = 85;

        // X input
        int xInputX = centerX - inputSpacing - INPUT_WIDTH / 2;
        xInput = new EditBox(this.font, xInputX, inputY, INPUT_WIDTH, INPUT_HEIGHT,
                Component.literal("X"));
        xInput.setValue(currentX);
        xInput.setMaxLength(10);
        // The filter runs on every edit and refuses any change whose result fails
        // isValidCoordinate, so only integers or partial input can be typed.
        xInput.setFilter(this::isValidCoordinate);
        this.addRenderableWidget(xInput);

        // Y input
        int yInputX = centerX - INPUT_WIDTH / 2;
        yInput = new EditBox(this.font, yInputX, inputY, INPUT_WIDTH, INPUT_HEIGHT,
                Component.literal("Y"));
        yInput.setValue(currentY);
        yInput.setMaxLength(10);
        yInput.setFilter(this::isValidCoordinate);
        this.addRenderableWidget(yInput);

        // Z input
        int zInputX = centerX + inputSpacing - INPUT_WIDTH / 2;
        zInput = new EditBox(this.font, zInputX, inputY, INPUT_WIDTH, INPUT_HEIGHT,
                Component.literal("Z"));
        zInput.setValue(currentZ);
        zInput.setMaxLength(10);
        zInput.setFilter(this::isValidCoordinate);
        this.addRenderableWidget(zInput);

        // Teleport to Coordinates button
        Button teleportCoordsButton = Button.builder(
                Component.literal("§eTeleport to Coordinates"),
                button -> teleportToCoordinates()
        ).bounds(centerX - BUTTON_WIDTH / 2, inputY + 30, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        this.addRenderableWidget(teleportCoordsButton);

        // Teleport to Respawn
        Button teleportRespawnButton = Button.builder(
                Component.literal("§bTeleport to Respawn"),
                button -> teleportToRespawn()
        ).bounds(centerX - BUTTON_WIDTH / 2, inputY + 60, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        this.addRenderableWidget(teleportRespawnButton);

        // Teleport to Home
        Button teleportHomeButton = Button.builder(
                Component.literal("§aTeleport to Home"),
                button -> teleportToHome()
        ).bounds(centerX - BUTTON_WIDTH / 2, inputY + 90, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        this.addRenderableWidget(teleportHomeButton);

        // Close button
        Button closeButton = Button.builder(
                Component.literal("§7Close"),
                button -> this.onClose()
        ).bounds(centerX - 40, inputY + 125, 80, BUTTON_HEIGHT).build();
        this.addRenderableWidget(closeButton);
    }

    /**
     * Empty text and a lone minus sign are accepted so the user can clear a field or begin a
     * negative number. Anything else must parse as an int, so within the 10 character limit
     * "2147483647" passes but "9999999999" is refused as out of range.
     */
    private boolean isValidCoordinate(String text) {
        if (text.isEmpty() || text.equals("-")) return true;
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Empty fields default to 0, 64 and 0. A field holding only "-" passes the filter but fails to
     * parse here, so the click sends nothing and the screen stays open.
     */
    private void teleportToCoordinates() {
        try {
            int x = xInput.getValue().isEmpty() ? 0 : Integer.parseInt(xInput.getValue());
            int y = yInput.getValue().isEmpty() ? 64 : Integer.parseInt(yInput.getValue());
            int z = zInput.getValue().isEmpty() ? 0 : Integer.parseInt(zInput.getValue());

            ModNetworking.sendToServer(new RabbitTeleportToCoordinatesPacket(x, y, z));
            this.onClose();
        } catch (NumberFormatException e) {
            // Ignore invalid input
        }
    }

    /**
     * These packets are built with no arguments, so the typed coordinates play no part in them.
     */
    private void teleportToRespawn() {
        ModNetworking.sendToServer(new RabbitTeleportToRespawnPacket());
        this.onClose();
    }

    private void teleportToHome() {
        ModNetworking.sendToServer(new RabbitTeleportToHomePacket());
        this.onClose();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        int centerX = this.width / 2;
        int centerY = this.height / 2;
        int inputY = centerY - 60;

        // Title
        guiGraphics.drawCenteredString(this.font, this.title, centerX, inputY - 35, 0xFFFFFF);

        // Subtitle
        guiGraphics.drawCenteredString(this.font,
                Component.literal("§7Same dimension only"), centerX, inputY - 22, 0xAAAAAA);

        // X/Y/Z labels
        int inputSpacing = 85;
        int xInputX = centerX - inputSpacing - INPUT_WIDTH / 2;
        int yInputX = centerX - INPUT_WIDTH / 2;
        int zInputX = centerX + inputSpacing - INPUT_WIDTH / 2;

        // Each label is drawn 15 pixels left of its field and 5 pixels down, to line up with the
        // field text.
        guiGraphics.drawString(this.font, "X:", xInputX - 15, inputY + 5, 0xFF5555);
        guiGraphics.drawString(this.font, "Y:", yInputX - 15, inputY + 5, 0x55FF55);
        guiGraphics.drawString(this.font, "Z:", zInputX - 15, inputY + 5, 0x5555FF);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderBlurredBackground(float partialTick) { }
}
