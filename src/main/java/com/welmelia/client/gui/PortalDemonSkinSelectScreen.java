/*
 * Lets the player pick a PNG from a portal_demon_skins folder under the game directory and send
 * its raw bytes to the server as the skin for one form. init creates the folder if needed, scans
 * it, and builds one button per file plus open-folder, refresh and back buttons. render then shows
 * either instructions or a prompt, depending on whether the scan found anything. The form index
 * and parent screen are fixed at construction and passed on unchanged when refreshing, so a rescan
 * keeps the same target form and return screen.
 */
package com.welmelia.client.gui;

import com.welmelia.network.ModNetworking;
import com.welmelia.network.SetPortalDemonFormSkinPacket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Screen that lists all PNG files from the player's portal_demon_skins folder.
 *
 * The player places 64×64 PNG skin textures in:
 *   [Minecraft run dir]/portal_demon_skins/
 *
 * Clicking a file sends SetPortalDemonFormSkinPacket with the file's bytes to
 * the server for the given form.
 */
@OnlyIn(Dist.CLIENT)
public class PortalDemonSkinSelectScreen extends Screen {

    /**
     * Indexed directly by the form number, so form 1 shows "Normal" and form 5 "Ghost"; slot 0
     * holds an empty name, and form must stay within 0 to 5 or the lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] FORM_NAMES = {
            "", "Normal", "Small", "Big", "Empowerment", "Ghost"
    };

    private final int form;
    private final Screen parentScreen;
    /**
     * Set in init and read by openFolder and render; render shows an empty path while it is still
     * null.
     */
    private File skinFolder;
    /**
     * Cleared before each scan so repeated init calls do not duplicate entries.
     */
    private List<File> pngFiles = new ArrayList<>();

    /**
     * Every button is 200 wide; file buttons stack with a 24 pixel pitch, 20 high plus 4 spacing.
     */
    private static final int BUTTON_WIDTH  = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 4;

    public PortalDemonSkinSelectScreen(int form, Screen parentScreen) {
        super(Component.literal("§5Select Skin §7— " + FORM_NAMES[form] + " Form"));
        this.form         = form;
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();
        Minecraft mc = Minecraft.getInstance();

        skinFolder = new File(mc.gameDirectory, "portal_demon_skins");
        if (!skinFolder.exists()) {
            skinFolder.mkdirs();
        }

        // Scan for PNG files
        pngFiles.clear();
        // The filter compares lower-cased names, so "Cape.PNG" and "cape.png" both qualify.
        // listFiles yields null if the folder cannot be listed, which leaves the list empty and
        // the instructions showing.
        File[] found = skinFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (found != null) {
            for (File f : found) pngFiles.add(f);
            pngFiles.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }

        int centerX = this.width / 2;
        int startY  = 50;

        // Starting at 50, the first file button sits at y 50, the second at 74 and the third at
        // 98.
        int y = startY;
        for (final File png : pngFiles) {
            final File file = png;
            // The suffix is stripped case-insensitively for the label only, so "Red.PNG" shows as
            // "Red", while the click handler still gets the full File.
            String label = png.getName().replaceAll("(?i)\\.png$", "");
            Button btn = Button.builder(
                    Component.literal(label),
                    button -> selectSkin(file)
            ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build();
            this.addRenderableWidget(btn);
            y += BUTTON_HEIGHT + BUTTON_SPACING;
        }

        // Open folder button
        Button openFolderButton = Button.builder(
                Component.literal("§e» Open portal_demon_skins folder"),
                button -> openFolder()
        ).bounds(centerX - BUTTON_WIDTH / 2, this.height - 52, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        this.addRenderableWidget(openFolderButton);

        // Refresh button (reopens this screen to rescan for new PNGs)
        Button refreshButton = Button.builder(
                Component.literal("§7Refresh"),
                button -> mc.setScreen(new PortalDemonSkinSelectScreen(form, parentScreen))
        ).bounds(centerX - BUTTON_WIDTH / 2, this.height - 28, BUTTON_WIDTH / 2 - 2, BUTTON_HEIGHT).build();
        // Builds a fresh screen rather than rescanning in place, so init runs again with new
        // widgets.
        this.addRenderableWidget(refreshButton);

        // Back button
        Button backButton = Button.builder(
                Component.literal("§7Back"),
                button -> mc.setScreen(parentScreen)
        ).bounds(centerX + 2, this.height - 28, BUTTON_WIDTH / 2 - 2, BUTTON_HEIGHT).build();
        // Refresh and Back share the bottom row, each 98 wide: Refresh spans centerX-100 to
        // centerX-2 and Back spans centerX+2 to centerX+100.
        this.addRenderableWidget(backButton);
    }

    /**
     * Reads the whole file into memory and sends it with the form number, closing back to the
     * parent only after a successful read. On an IOException the message goes to stderr and the
     * screen stays open so another file can be picked.
     */
    private void selectSkin(File file) {
        Minecraft mc = Minecraft.getInstance();
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            // Send the skin bytes for this form to the server
            ModNetworking.sendToServer(new SetPortalDemonFormSkinPacket(form, data));
            mc.setScreen(parentScreen);
        } catch (IOException e) {
            System.err.println("[PortalDemonSkinSelectScreen] Could not read file: " + e.getMessage());
        }
    }

    /**
     * Starts the file browser on its own named thread so launching the external process does not
     * stall the render thread. If os.name contains "win", explorer.exe is used, "mac" selects
     * open, and anything else falls back to xdg-open; any failure is printed to stderr.
     */
    private void openFolder() {
        new Thread(() -> {
            try {
                String os = System.getProperty("os.name").toLowerCase();
                if (os.contains("win")) {
                    new ProcessBuilder("explorer.exe", skinFolder.getAbsolutePath()).start();
                } else if (os.contains("mac")) {
                    new ProcessBuilder("open", skinFolder.getAbsolutePath()).start();
                } else {
                    new ProcessBuilder("xdg-open", skinFolder.getAbsolutePath()).start();
                }
            } catch (Exception e) {
                System.err.println("[PortalDemonSkinSelectScreen] Could not open folder: " + e.getMessage());
            }
        }, "PortalDemonFolderOpen").start();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A mostly opaque dark fill (alpha 0xC0) over the whole screen replaces the disabled blur.
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        int centerX = this.width / 2;
        guiGraphics.drawCenteredString(this.font, this.title, centerX, 14, 0xFFFFFF);

        // The empty-list message starts at y 50, where the first file button would otherwise sit;
        // the two never appear together.
        if (pngFiles.isEmpty()) {
            guiGraphics.drawCenteredString(this.font,
                    Component.literal("§7No PNG files found. Place 64×64 skin PNGs in:"),
                    centerX, 50, 0xAAAAAA);
            String folderPath = (skinFolder != null) ? skinFolder.getAbsolutePath() : "";
            guiGraphics.drawCenteredString(this.font,
                    Component.literal("§e" + folderPath),
                    centerX, 64, 0xFFFFFF);
            guiGraphics.drawCenteredString(this.font,
                    Component.literal("§7Then click §fRefresh§7 or reopen this screen."),
                    centerX, 78, 0xAAAAAA);
        } else {
            guiGraphics.drawCenteredString(this.font,
                    Component.literal("§7Click a skin to apply it to the " + FORM_NAMES[form] + " form"),
                    centerX, 36, 0xAAAAAA);
        }

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderBlurredBackground(float partialTick) { }
}
