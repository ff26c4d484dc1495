/*
 * Client-side screen that lists every enchantment in the current level's registry, narrows the
 * list through a search box, and sends a purchase request to the server when a row is
 * left-clicked. init loads the registry into allEnchantments, builds the search field and the
 * scrollable list, then fills the list through refreshList, and each edit of the search text runs
 * that filter again. A click on a row checks the local book counter and the player's XP level,
 * sends PurchaseEnchantmentBookPacket and decrements remainingBooks. The header and every row read
 * that counter again each frame.
 */
package com.welmelia.client.gui;

import com.welmelia.network.ModNetworking;
import com.welmelia.network.PurchaseEnchantmentBookPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LavadonEnchantmentShopScreen extends Screen {
    /**
     * Used both to gate purchases against the player's current level and in the displayed cost
     * texts; nothing here deducts levels locally.
     */
    private static final int XP_COST = 2;
    private static final int LIST_WIDTH = 220;
    private static final int LIST_ITEM_HEIGHT = 24;

    private final List<EnchantmentEntry> allEnchantments = new ArrayList<>();
    /**
     * Rebuilt from allEnchantments on every refreshList call, so it keeps the name-sorted order.
     */
    private final List<EnchantmentEntry> filteredEnchantments = new ArrayList<>();
    private EnchantmentList enchantmentList;
    private EditBox searchField;
    /**
     * Set only from the constructor argument and lowered by one per sent packet; nothing in this
     * class syncs it back from the server.
     */
    private int remainingBooks;

    public LavadonEnchantmentShopScreen(int remainingBooks) {
        super(Component.literal("Lavadon Enchantment Shop"));
        this.remainingBooks = remainingBooks;
    }

    @Override
    protected void init() {
        super.init();

        // Lade alle Verzauberungen
        loadEnchantments();

        // Centers the list horizontally, e.g. screen width 480 gives listX (480 - 220) / 2 = 130.
        int listX = (this.width - LIST_WIDTH) / 2;
        int listTop = 75;
        int listBottom = this.height - 50;

        // Suchfeld
        int searchWidth = LIST_WIDTH;
        // Placed 18 px above the list with height 16, leaving a 2 px gap before the first row.
        this.searchField = new EditBox(this.font, listX, listTop - 18, searchWidth, 16,
                Component.literal("Search enchantments..."));
        this.searchField.setHint(Component.literal("§7Search enchantments..."));
        this.searchField.setMaxLength(64);
        // The responder fires on every text change, so filtering happens live while typing.
        this.searchField.setResponder(text -> refreshList(text));
        this.addRenderableWidget(this.searchField);

        // Enchantment Liste
        this.enchantmentList = new EnchantmentList(
                this.minecraft,
                LIST_WIDTH,
                listBottom - listTop,
                listTop,
                LIST_ITEM_HEIGHT
        );
        // The constructor only takes the y position, so the horizontal position is set afterwards.
        this.enchantmentList.setX(listX);
        this.addRenderableWidget(this.enchantmentList);

        // Initial fill
        refreshList("");

        // Schließen Button
        int centerX = this.width / 2;
        Button closeButton = Button.builder(Component.literal("§cClose"), button -> onClose())
                .bounds(centerX - 40, this.height - 35, 80, 20)
                .build();
        this.addRenderableWidget(closeButton);
    }

    /**
     * Clearing first keeps entries from doubling when init runs again, for example after a window
     * resize.
     */
    private void loadEnchantments() {
        allEnchantments.clear();

        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level there is no registry to read, and the list simply stays empty.
        if (mc.level == null) return;

        Registry<Enchantment> enchantmentRegistry =
                mc.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);

        enchantmentRegistry.holders().forEach(holder -> {
            // The id is kept as the full namespaced string, e.g. "minecraft:sharpness", so
            // searches can match the namespace too.
            ResourceLocation key = holder.key().location();
            String displayName = holder.value().description().getString();
            allEnchantments.add(new EnchantmentEntry(key.toString(), displayName, holder));
        });

        // Sortiere nach Namen
        allEnchantments.sort(Comparator.comparing(e -> e.displayName));
    }

    /**
     * Matches case-insensitively as a substring of either the display name or the id; a blank or
     * whitespace-only filter keeps every entry, and "sharp" would match both "Sharpness" and
     * "minecraft:sharpness".
     */
    private void refreshList(String filter) {
        filteredEnchantments.clear();

        String lowerFilter = filter.toLowerCase().trim();

        for (EnchantmentEntry entry : allEnchantments) {
            if (lowerFilter.isEmpty() ||
                    entry.displayName.toLowerCase().contains(lowerFilter) ||
                    entry.enchantmentId.toLowerCase().contains(lowerFilter)) {
                filteredEnchantments.add(entry);
            }
        }

        // Guards against calls made before init has created the list widget.
        if (enchantmentList != null) {
            enchantmentList.replaceEntries(
                    filteredEnchantments.stream()
                            .map(entry -> new EnchantmentListEntry(entry))
                            .toList()
            );
        }
    }

    /**
     * Repeats the same checks the row click makes and returns silently when they fail, so it is
     * harmless to call directly.
     */
    private void purchaseEnchantment(EnchantmentEntry entry) {
        if (remainingBooks <= 0) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.experienceLevel < XP_COST) {
            return;
        }

        // Sende Packet an Server
        ModNetworking.sendToServer(new PurchaseEnchantmentBookPacket(entry.enchantmentId));

        // The counter drops as soon as the packet is sent, without waiting for any reply from the
        // server.
        remainingBooks--;
    }

    /**
     * The overlay and header text are drawn before super.render so the widgets appear on top of
     * them.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hintergrund
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        // Titel
        int centerX = this.width / 2;

        guiGraphics.drawCenteredString(this.font, "§6§lLavadon Enchantment Shop", centerX, 10, 0xFFFFFF);

        // Info über verbleibende Bücher
        String infoText = "§7Cost: §e" + XP_COST + " XP Levels §7| §7Remaining today: §e" + remainingBooks + "/4";
        guiGraphics.drawCenteredString(this.font, infoText, centerX, 25, 0xAAAAAA);

        guiGraphics.drawCenteredString(this.font, "§7Click an enchantment to purchase", centerX, 40, 0x888888);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the shop is open.
        return false;
    }

    /**
     * An empty override turns off the default blur behind the screen.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Kein Blur
    }

    // Hilfsklasse für Enchantment-Daten
    private record EnchantmentEntry(String enchantmentId, String displayName, Holder<Enchantment> holder) {}

    // Scrollbare Liste
    @OnlyIn(Dist.CLIENT)
    class EnchantmentList extends ObjectSelectionList<EnchantmentListEntry> {
        public EnchantmentList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        @Override
        public int getRowWidth() {
            // Rows are 200 px wide, 20 px narrower than the list, which leaves room for the
            // scrollbar.
            return LIST_WIDTH - 20;
        }

        protected int getScrollbarPosition() {
            // Puts the scrollbar 6 px inside the list's right edge, e.g. at x 344 when the list
            // starts at 130.
            return this.getX() + LIST_WIDTH - 6;
        }

        @Override
        public int addEntry(EnchantmentListEntry entry) {
            return super.addEntry(entry);
        }

        /**
         * refreshList calls this to swap in a freshly built set of rows after each filter change.
         */
        public void replaceEntries(List<EnchantmentListEntry> entries) {
            super.replaceEntries(entries);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Hintergrund der Liste
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x80000000);

            // The translucent backdrop is filled first so the rows are painted over it.
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    // Einzelner Listen-Eintrag
    @OnlyIn(Dist.CLIENT)
    class EnchantmentListEntry extends ObjectSelectionList.Entry<EnchantmentListEntry> {
        private final EnchantmentEntry entry;

        public EnchantmentListEntry(EnchantmentEntry entry) {
            this.entry = entry;
        }

        @Override
        public Component getNarration() {
            return Component.literal(entry.displayName);
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean isHovered, float partialTick) {
            Minecraft mc = Minecraft.getInstance();

            // Hintergrund
            boolean canPurchase = remainingBooks > 0 && mc.player != null && mc.player.experienceLevel >= XP_COST;
            // Unavailable rows are always grey, even while hovered; the green hover tint only
            // shows when a purchase is possible.
            int bgColor;
            if (!canPurchase) {
                bgColor = 0x40404040;
            } else if (isHovered) {
                bgColor = 0x80446644;
            } else {
                bgColor = 0x40202020;
            }

            guiGraphics.fill(left, top, left + width, top + height - 2, bgColor);

            // Text
            int textColor = canPurchase ? (isHovered ? 0x55FF55 : 0xFFFFFF) : 0x808080;
            // The label always shows level I, whatever the enchantment's maximum level is.
            String displayText = entry.displayName + " I"; // Enchantments sind immer Level I
            // Centers the text vertically in the row, e.g. row height 24 gives top + 7.
            guiGraphics.drawString(mc.font, displayText, left + 5, top + (height - 10) / 2, textColor);

            // Kosten rechts anzeigen
            String costText = "§e" + XP_COST + " Lvl";
            int costWidth = mc.font.width(costText);
            // Measures the cost text so it is right-aligned with a 10 px margin from the row's
            // right edge.
            guiGraphics.drawString(mc.font, costText, left + width - costWidth - 10, top + (height - 10) / 2, 0xFFFF55);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only the left mouse button (0) can start a purchase.
            if (button == 0) { // Linksklick
                Minecraft mc = Minecraft.getInstance();
                // Uses the same condition as render, so a row drawn as greyed out cannot be
                // bought.
                boolean canPurchase = remainingBooks > 0 && mc.player != null && mc.player.experienceLevel >= XP_COST;

                if (canPurchase) {
                    purchaseEnchantment(entry);

                    // Visuelles Feedback
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.UI_BUTTON_CLICK, 1.0F));

                    // Returning true consumes the click; when nothing can be bought, false leaves
                    // the click unhandled by this entry.
                    return true;
                }
            }
            return false;
        }
    }
}
