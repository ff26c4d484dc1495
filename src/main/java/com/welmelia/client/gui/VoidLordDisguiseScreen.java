/*
 * Client screen built from a player list the server sent. init lays out one button per entry on
 * the current page, and each button sends a SetVoidLordDisguisePacket and closes the screen. It
 * also adds page arrows, an optional remove button and Close. The only state the screen changes
 * itself is the page index: the arrows change it and call rebuildWidgets, which clears the widgets
 * and runs init again. render draws the backdrop and text, then the widgets on top.
 */
package com.welmelia.client.gui;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SetVoidLordDisguisePacket;
import com.welmelia.network.VoidLordDisguiseListPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Void Lord disguise picker: lists the other online players (name and coloured class) sent by
 * the server in a VoidLordDisguiseListPacket. Clicking one disguises the Void Lord as that
 * player; while a disguise is active a Remove button takes it off. Long lists are paged.
 */
@OnlyIn(Dist.CLIENT)
public class VoidLordDisguiseScreen extends Screen {

    private final List<VoidLordDisguiseListPacket.PlayerEntry> players;
    /**
     * Zero-based. It survives rebuildWidgets and a resize, which also reruns init, but a new
     * screen starts again at 0.
     */
    private int page = 0;

    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 4;
    /**
     * Rows land at y 50, 74, … 170 (START_Y plus 24 per row), so the arrows go at 194, right under
     * the sixth row.
     */
    private static final int PER_PAGE = 6;
    private static final int START_Y = 50;

    public VoidLordDisguiseScreen(List<VoidLordDisguiseListPacket.PlayerEntry> players) {
        super(Component.literal("§5Void Disguise"));
        this.players = players;
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;

        // One button per player on the current page; rebuildWidgets lays out another page.
        int first = page * PER_PAGE;
        int y = START_Y;
        // Example: 14 players on page 2 gives a first index of 12, and min(18, 14) bounds the
        // loop, so only entries 12 and 13 get buttons.
        for (int i = first; i < Math.min(first + PER_PAGE, players.size()); i++) {
            final VoidLordDisguiseListPacket.PlayerEntry entry = players.get(i);
            this.addRenderableWidget(Button.builder(
                    Component.literal("§f" + entry.playerName() + " §7(" + entry.playerClass().getColoredDisplayName() + "§7)"),
                    button -> {
                        // true asks for a disguise; the target's UUID, name and class id travel
                        // with it.
                        ModNetworking.sendToServer(new SetVoidLordDisguisePacket(true, entry.playerUUID(), entry.playerName(), entry.playerClass().getId()));
                        this.onClose();
                    }
            ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
            y += BUTTON_HEIGHT + BUTTON_SPACING;
        }

        // Page arrows only when the list does not fit on one page.
        if (players.size() > PER_PAGE) {
            Button prev = Button.builder(Component.literal("§7<"), button -> { page--; rebuildWidgets(); })
                    .bounds(centerX - BUTTON_WIDTH / 2, START_Y + PER_PAGE * (BUTTON_HEIGHT + BUTTON_SPACING), 20, BUTTON_HEIGHT).build();
            // Disabling the arrows at the ends keeps the page in range. With 14 players, page 2
            // has first + 6 = 18, which is not under 14, so next is off.
            prev.active = page > 0;
            this.addRenderableWidget(prev);
            Button next = Button.builder(Component.literal("§7>"), button -> { page++; rebuildWidgets(); })
                    .bounds(centerX + BUTTON_WIDTH / 2 - 20, START_Y + PER_PAGE * (BUTTON_HEIGHT + BUTTON_SPACING), 20, BUTTON_HEIGHT).build();
            next.active = first + PER_PAGE < players.size();
            this.addRenderableWidget(next);
        }

        // Remove button only while disguised, read from the local player's synced data.
        Minecraft mc = Minecraft.getInstance();
        // Reads the client's copy of the attachment, so the button appears only once the server
        // has synced an active disguise; mc.player is null-checked first.
        if (mc.player != null && mc.player.getData(ModAttachmentTypes.PLAYER_CLASS).isVoidLordDisguiseActive()) {
            this.addRenderableWidget(Button.builder(
                    Component.literal("§cRemove Disguise"),
                    button -> {
                        // false takes the disguise off; no target is named, so the other fields
                        // are empty.
                        ModNetworking.sendToServer(new SetVoidLordDisguisePacket(false, null, "", 0));
                        this.onClose();
                    }
            ).bounds(centerX - BUTTON_WIDTH / 2, this.height - 52, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        }

        this.addRenderableWidget(Button.builder(Component.literal("§7Close"), button -> this.onClose())
                .bounds(centerX - 40, this.height - 28, 80, BUTTON_HEIGHT).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Full-screen dark fill drawn first. With renderBlurredBackground emptied below, it is the
        // only backdrop.
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        int centerX = this.width / 2;
        guiGraphics.drawCenteredString(this.font, this.title, centerX, 14, 0xFFFFFF);

        if (players.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, Component.literal("§7No other players online"), centerX, START_Y, 0xAAAAAA);
        } else {
            guiGraphics.drawCenteredString(this.font, Component.literal("§7Click a player to disguise as them"), centerX, 36, 0xAAAAAA);
            if (players.size() > PER_PAGE) {
                // Ceiling division: 14 players gives (14 + 5) / 6 = 3 pages.
                int pages = (players.size() + PER_PAGE - 1) / PER_PAGE;
                // Shown 1-based, 6 px below the arrow row.
                guiGraphics.drawCenteredString(this.font, Component.literal("§7Page " + (page + 1) + "/" + pages),
                        centerX, START_Y + PER_PAGE * (BUTTON_HEIGHT + BUTTON_SPACING) + 6, 0xAAAAAA);
            }
        }

        // Called last so the buttons draw over the fill and the text.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderBlurredBackground(float partialTick) { }
}
