/*
 * Client-side screen that lists the contracts passed in from a ContractListDataPacket and gives
 * each row a set of action buttons, most of which send one packet to the server and then close the
 * screen. init() builds the buttons and their hover tooltips, while render() draws the row text
 * using the same origin and the same 45-pixel row step, so the two methods must stay in step.
 * Confirmation for terminating a contract or spawning a Giant is held in two UUID fields, and
 * rebuildWidgets() re-runs init() so the chosen row swaps its buttons for Confirm and Cancel. The
 * legend's collapsed state is read by render() and flipped by mouseClicked(), which use the same
 * box geometry.
 */
package com.welmelia.client.gui;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.network.ContractListDataPacket;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.OfferSecondContractPacket;
import com.welmelia.network.OpenContractedPlayerInventoryPacket;
import com.welmelia.network.SpawnWardenFromContractPacket;
import com.welmelia.network.StunContractedPlayerPacket;
import com.welmelia.network.TeleportContractedPlayerToLichPacket;
import com.welmelia.network.TeleportToContractedPlayerPacket;
import com.welmelia.network.TerminateContractPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen that displays a detailed list of all active contracts.
 * Each entry shows: Player name, contract type, buff, online status
 * Buttons: Giant, Inventory, Summon (2nd contract), Offer 2nd contract, Teleport to player, Stun, Terminate contract
 * Bottom-left: Collapsible button icon legend
 */
public class LichZenContractListScreen extends Screen {
    /**
     * Row order on screen follows this list's order; the screen only reads it and keeps the
     * caller's list as given.
     */
    private final List<ContractListDataPacket.ContractEntry> contracts;
    /**
     * UUID of the row currently asking to confirm termination, or null; it survives
     * rebuildWidgets() because it is a field, and a row matching both fields takes the termination
     * branch first.
     */
    private UUID confirmingTermination = null;
    /**
     * UUID of the row currently asking to confirm a Giant spawn, or null; it is set only from an
     * active Giant button and cleared by that row's Cancel.
     */
    private UUID confirmingGiant = null;
    /**
     * Kept across rebuildWidgets() calls, so the legend stays collapsed or expanded while rows
     * switch into and out of confirmation.
     */
    private boolean legendVisible = true;

    /**
     * Legend box sizes in pixels, shared by render() for drawing and by mouseClicked() for
     * hit-testing.
     */
    private static final int LEGEND_WIDTH = 140;
    private static final int LEGEND_HEIGHT_EXPANDED = 95;
    private static final int LEGEND_HEIGHT_COLLAPSED = 12;

    /**
     * Hover rectangle in screen coordinates, paired with the lines shown for it; the rectangle is
     * copied from the matching button's bounds.
     */
    private record TooltipEntry(int x, int y, int w, int h, List<Component> lines) {}
    /**
     * Filled in init() in button order, so when rectangles overlap the earliest one wins in
     * render()'s search.
     */
    private final List<TooltipEntry> tooltips = new ArrayList<>();
    /**
     * Index into tooltips of the rectangle under the mouse on the last frame, where -1 means none;
     * a change restarts the hover timer.
     */
    private int lastHoveredTooltipIndex = -1;
    private long hoverStartMs = 0;
    /**
     * Milliseconds the mouse must rest on one button before its tooltip appears.
     */
    private static final long TOOLTIP_DELAY_MS = 600;

    public LichZenContractListScreen(List<ContractListDataPacket.ContractEntry> contracts) {
        super(Component.literal("Contract Management"));
        this.contracts = contracts;
    }

    @Override
    protected void init() {
        super.init();
        // Emptied first because rebuildWidgets() calls init() again, and without this every
        // rebuild would append a second copy of each rectangle.
        tooltips.clear();

        // Same origin that render() computes; buttons sit at startY + 40 + yOffset, inside the
        // row's text band from +35 to +48.
        int centerX = this.width / 2;
        int startY = this.height / 2 - 100;

        // With no contracts there are no rows and no tooltips, only a Close button 60 pixels below
        // the title.
        if (contracts.isEmpty()) {
            // Just close button
            addRenderableWidget(Button.builder(Component.literal("§eClose"), btn -> onClose())
                .bounds(centerX - 50, startY + 60, 100, 20)
                .build());
            return;
        }

        int yOffset = 0;
        for (ContractListDataPacket.ContractEntry entry : contracts) {
            // Captured as a final local so each button lambda acts on its own row's player.
            final UUID targetPlayerUUID = entry.playerUUID;

            // A row in confirmation shows only Confirm and Cancel in place of all its normal
            // action buttons.
            if (confirmingTermination != null && confirmingTermination.equals(targetPlayerUUID)) {
                addRenderableWidget(Button.builder(Component.literal("§aConfirm Terminate"), btn -> {
                    // The screen closes right after sending, so the confirmation fields are
                    // dropped with it.
                    ModNetworking.sendToServer(new TerminateContractPacket(targetPlayerUUID));
                    onClose();
                }).bounds(centerX + 60, startY + 40 + yOffset, 80, 18).build());

                addRenderableWidget(Button.builder(Component.literal("§cCancel"), btn -> {
                    confirmingTermination = null;
                    // rebuildWidgets() clears the widgets and runs init() again, which draws this
                    // row with its normal buttons.
                    rebuildWidgets();
                }).bounds(centerX + 145, startY + 40 + yOffset, 55, 18).build());
            } else if (confirmingGiant != null && confirmingGiant.equals(targetPlayerUUID)) {
                addRenderableWidget(Button.builder(Component.literal("§4CONFIRM GIANT"), btn -> {
                    ModNetworking.sendToServer(new SpawnWardenFromContractPacket(targetPlayerUUID));
                    onClose();
                }).bounds(centerX + 60, startY + 40 + yOffset, 90, 18).build());

                addRenderableWidget(Button.builder(Component.literal("§cCancel"), btn -> {
                    confirmingGiant = null;
                    rebuildWidgets();
                }).bounds(centerX + 155, startY + 40 + yOffset, 45, 18).build());
            } else {
                // Horizontal cursor for the action buttons: each button adds its width plus a
                // 2-pixel gap. With a second contract, Giant, Inventory and Summon take 22 + 22 +
                // 27 = 71, so Teleport starts at centerX + 131, Stun at +168 and Terminate at
                // +190, which ends at +210.
                int unifiedX = centerX + 60;

                // === Second-contract actions (Giant, Inventory, Summon) ===
                if (entry.hasSecondContract) {
                    // Online state is read once, when init() runs, so the button does not update
                    // until the screen is rebuilt or reopened.
                    boolean canGiant = entry.isOnline;
                    String giantText = entry.isOnline ? "§4▲" : "§8▲";
                    // The check inside the lambda repeats the active flag; an inactive button
                    // already ignores clicks.
                    Button giantBtn = Button.builder(Component.literal(giantText), btn -> {
                        if (canGiant) {
                            confirmingGiant = targetPlayerUUID;
                            rebuildWidgets();
                        }
                    }).bounds(unifiedX, startY + 40 + yOffset, 20, 18).build();
                    // Offline players get a greyed, inactive button whose glyph is dimmed with the
                    // §8 colour code.
                    giantBtn.active = canGiant;
                    addRenderableWidget(giantBtn);
                    tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 20, 18, List.of(
                        Component.literal("§4§lSpawn Giant"),
                        Component.literal("§7Spawns a powerful Giant that"),
                        Component.literal("§7attacks the contracted player."),
                        Component.literal("§8Requires 2nd contract & player online.")
                    )));
                    unifiedX += 22;

                    boolean canInventory = entry.isOnline;
                    String invText = entry.isOnline ? "§6⌂" : "§8⌂";
                    // Opening the remote inventory sends the packet and closes this screen,
                    // leaving any reply to the server side.
                    Button invBtn = Button.builder(Component.literal(invText), btn -> {
                        if (canInventory) {
                            ModNetworking.sendToServer(new OpenContractedPlayerInventoryPacket(targetPlayerUUID));
                            onClose();
                        }
                    }).bounds(unifiedX, startY + 40 + yOffset, 20, 18).build();
                    invBtn.active = canInventory;
                    addRenderableWidget(invBtn);
                    tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 20, 18, List.of(
                        Component.literal("§6§lOpen Inventory"),
                        Component.literal("§7Opens the contracted player's"),
                        Component.literal("§7inventory remotely."),
                        Component.literal("§8Requires 2nd contract & player online.")
                    )));
                    unifiedX += 22;

                    // The cooldown belongs to the local player rather than to the contract, so
                    // every row shows the same value. Summon and Teleport both read it.
                    long teleportCooldownRemaining = getTeleportCooldownRemaining();
                    boolean canSummon = entry.isOnline && teleportCooldownRemaining <= 0;
                    String summonText;
                    if (!entry.isOnline) {
                        summonText = "§8↓";
                    } else if (teleportCooldownRemaining > 0) {
                        // Remaining game ticks are divided by 20 and truncated, so 39 ticks shows
                        // "1". This label has no "s" suffix, unlike Teleport's.
                        int sec = (int) (teleportCooldownRemaining / 20);
                        summonText = "§7" + sec;
                    } else {
                        summonText = "§d↓";
                    }
                    Button summonBtn = Button.builder(Component.literal(summonText), btn -> {
                        if (canSummon) {
                            ModNetworking.sendToServer(new TeleportContractedPlayerToLichPacket(targetPlayerUUID));
                            onClose();
                        }
                    }).bounds(unifiedX, startY + 40 + yOffset, 25, 18).build();
                    summonBtn.active = canSummon;
                    addRenderableWidget(summonBtn);
                    tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 25, 18, List.of(
                        Component.literal("§d§lSummon Player"),
                        Component.literal("§7Teleports the contracted player"),
                        Component.literal("§7to your current location."),
                        Component.literal("§8Requires 2nd contract & player online.")
                    )));
                    unifiedX += 27;
                } else {
                    // A broken contract without a second contract gets no offer button, so its
                    // Teleport button starts at centerX + 60 instead of +87.
                    if (!entry.broken) {
                        boolean canOffer = entry.isOnline;
                        String offerText = entry.isOnline ? "§d+2" : "§8+2";
                        Button offerBtn = Button.builder(Component.literal(offerText), btn -> {
                            if (canOffer) {
                                ModNetworking.sendToServer(new OfferSecondContractPacket(targetPlayerUUID));
                                onClose();
                            }
                        }).bounds(unifiedX, startY + 40 + yOffset, 25, 18).build();
                        offerBtn.active = canOffer;
                        addRenderableWidget(offerBtn);
                        tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 25, 18, List.of(
                            Component.literal("§d§lOffer 2nd Contract"),
                            Component.literal("§7Sends a second contract offer"),
                            Component.literal("§7to this player."),
                            Component.literal("§8Player must be online.")
                        )));
                        unifiedX += 27;
                    }
                }

                // === Teleport to player ===
                long teleportCooldownRemaining = getTeleportCooldownRemaining();
                // The same cooldown is read again here because the Summon value above exists only
                // in the second-contract branch.
                boolean canTeleport = entry.isOnline && teleportCooldownRemaining <= 0;
                String teleportText;
                if (!entry.isOnline) {
                    teleportText = "§8⚡";
                } else if (teleportCooldownRemaining > 0) {
                    int secondsRemaining = (int) (teleportCooldownRemaining / 20);
                    teleportText = "§7" + secondsRemaining + "s";
                } else {
                    teleportText = "§b⚡";
                }
                Button teleportBtn = Button.builder(Component.literal(teleportText), btn -> {
                    if (canTeleport) {
                        ModNetworking.sendToServer(new TeleportToContractedPlayerPacket(targetPlayerUUID));
                        onClose();
                    }
                }).bounds(unifiedX, startY + 40 + yOffset, 35, 18).build();
                teleportBtn.active = canTeleport;
                addRenderableWidget(teleportBtn);
                tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 35, 18, List.of(
                    Component.literal("§b§lTeleport to Player"),
                    Component.literal("§7Teleports you to the contracted"),
                    Component.literal("§7player's current location."),
                    Component.literal("§8Player must be online. Has cooldown.")
                )));
                // 35 pixels of width plus the 2-pixel gap.
                unifiedX += 37;

                // === Stun ===
                boolean canStun = entry.isOnline;
                String stunText = entry.isOnline ? "§5☠" : "§8☠";
                Button stunBtn = Button.builder(Component.literal(stunText), btn -> {
                    if (canStun) {
                        ModNetworking.sendToServer(new StunContractedPlayerPacket(targetPlayerUUID));
                        onClose();
                    }
                }).bounds(unifiedX, startY + 40 + yOffset, 20, 18).build();
                // Stun needs only the player online and has no cooldown check here.
                stunBtn.active = canStun;
                addRenderableWidget(stunBtn);
                tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 20, 18, List.of(
                    Component.literal("§5§lStun Player"),
                    Component.literal("§7Stuns the contracted player"),
                    Component.literal("§7for 3 seconds."),
                    Component.literal("§8Player must be online.")
                )));
                unifiedX += 22;

                // === Termination ===
                addRenderableWidget(Button.builder(Component.literal("§c✖"), btn -> {
                    confirmingTermination = targetPlayerUUID;
                    rebuildWidgets();
                }).bounds(unifiedX, startY + 40 + yOffset, 20, 18).build());
                tooltips.add(new TooltipEntry(unifiedX, startY + 40 + yOffset, 20, 18, List.of(
                    Component.literal("§c§lTerminate Contract"),
                    Component.literal("§7Ends your contract with this player."),
                    Component.literal("§cRequires confirmation.")
                )));
            }

            // Each contract takes 45 pixels whether or not it is confirming; render() advances by
            // the same amount.
            yOffset += 45;
        }

        // Close button at the bottom
        addRenderableWidget(Button.builder(Component.literal("§eClose"), btn -> onClose())
            .bounds(centerX - 50, startY + 40 + yOffset + 10, 100, 20)
            .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Non-pausing dark overlay
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);

        // Must equal init()'s values, or the text rows would drift away from their buttons.
        int centerX = this.width / 2;
        int startY = this.height / 2 - 100;

        // Title
        guiGraphics.drawCenteredString(this.font, "§d§l=== CONTRACT MANAGEMENT ===", centerX, startY, 0xFFFFFF);

        if (contracts.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, "§7No active contracts", centerX, startY + 30, 0xAAAAAA);
        } else {
            int yOffset = 0;
            for (int i = 0; i < contracts.size(); i++) {
                ContractListDataPacket.ContractEntry entry = contracts.get(i);
                String buffName = getBuffName(entry.buff);
                // Tags combine in a fixed order: a broken second-contract row reads " [2ND]
                // [BROKEN]".
                String status = entry.broken ? " §c[BROKEN]" : "";
                if (entry.hasSecondContract) {
                    status = " §d[2ND]" + status;
                }

                // Both flags are computed from the same two tests, so they are true together when
                // this row is in either confirmation.
                boolean isConfirmingThis = (confirmingTermination != null && confirmingTermination.equals(entry.playerUUID)) ||
                                           (confirmingGiant != null && confirmingGiant.equals(entry.playerUUID));
                boolean isWarningThis = (confirmingTermination != null && confirmingTermination.equals(entry.playerUUID)) ||
                                        (confirmingGiant != null && confirmingGiant.equals(entry.playerUUID));

                // Contract type colors and icons
                int typeColor = getContractColor(entry.buff);
                // The contract type, icon and colour are all derived from the first buff code, not
                // from secondBuff.
                String typeIcon = getContractIcon(entry.buff);
                String contractType = getContractType(entry.buff);

                // Draw separator line between contracts
                if (i > 0) {
                    // One-pixel separator at +30, above every row except the first.
                    guiGraphics.fill(centerX - 210, startY + 30 + yOffset, centerX + 210, startY + 31 + yOffset, 0x80555555);
                }

                // Draw contract type color bars on both edges
                if (!entry.broken) {
                    // getContractColor returns plain RGB, so OR-ing in 0xFF000000 gives the bars
                    // full opacity; broken contracts get no bars.
                    guiGraphics.fill(centerX - 210, startY + 32 + yOffset, centerX - 205, startY + 62 + yOffset, 0xFF000000 | typeColor);
                    guiGraphics.fill(centerX + 205, startY + 32 + yOffset, centerX + 210, startY + 62 + yOffset, 0xFF000000 | typeColor);
                }

                // Highlight container when confirming
                if (isConfirmingThis) {
                    // Translucent red with alpha 0x40 covers the row between the two bars, marking
                    // the row awaiting confirmation.
                    guiGraphics.fill(centerX - 205, startY + 32 + yOffset, centerX + 205, startY + 62 + yOffset, 0x40FF0000);
                }

                // Contract type icon
                guiGraphics.drawString(this.font, typeIcon, centerX - 200, startY + 35 + yOffset, 0xFFFFFF);

                // Player name + status + online indicator
                String onlineIcon = entry.isOnline ? "§a●" : "§8●";
                // Section-sign codes set colour and bold inline, so the name is bold white and the
                // dot is green when online or dark grey when offline.
                String playerLine = "§f§l" + entry.playerName + status + " " + onlineIcon;
                guiGraphics.drawString(this.font, playerLine, centerX - 190, startY + 35 + yOffset, 0xFFFFFF);

                // Contract type label
                guiGraphics.drawString(this.font, "§8[" + contractType + "]", centerX - 200, startY + 48 + yOffset, 0xAAAAAA);

                // Buff info
                if (entry.hasSecondContract) {
                    // Second-contract rows show both buff names on one line, starting at centerX -
                    // 130.
                    String secondBuffName = getBuffName(entry.secondBuff);
                    String buffLine = "§6B1: §f" + buffName + " §d| B2: §f" + secondBuffName;
                    guiGraphics.drawString(this.font, buffLine, centerX - 130, startY + 48 + yOffset, 0xFFFFFF);
                } else {
                    String buffLine = "§6Buff: §f" + buffName;
                    guiGraphics.drawString(this.font, buffLine, centerX - 130, startY + 48 + yOffset, 0xFFFFFF);
                }

                // Offline indicator
                if (!entry.isOnline) {
                    // Drawn at centerX + 50, just left of the first button column at +60.
                    guiGraphics.drawString(this.font, "§8[OFFLINE]", centerX + 50, startY + 48 + yOffset, 0x555555);
                }

                // Confirmation warning
                if (isWarningThis) {
                    // The termination message is checked first, matching init()'s branch order,
                    // and is drawn at +28, above the row's text.
                    if (confirmingTermination != null && confirmingTermination.equals(entry.playerUUID)) {
                        String confirmMsg = "§c§lAre you sure you want to terminate this contract?";
                        guiGraphics.drawCenteredString(this.font, confirmMsg, centerX, startY + 28 + yOffset, 0xFF5555);
                    } else if (confirmingGiant != null && confirmingGiant.equals(entry.playerUUID)) {
                        String warnMsg = "§4§lSUMMON GIANT? This will KILL the player!";
                        guiGraphics.drawCenteredString(this.font, warnMsg, centerX, startY + 28 + yOffset, 0xFF0000);
                    }
                }

                yOffset += 45;
            }
        }

        // === BOTTOM-LEFT: Collapsible button icon legend ===
        int legendX = 10;
        // The legend is anchored to the bottom edge: expanded, its top sits 95 pixels up;
        // collapsed, only the 12-pixel title line shows.
        int legendY = legendVisible ? this.height - LEGEND_HEIGHT_EXPANDED : this.height - LEGEND_HEIGHT_COLLAPSED;
        int bgHeight = legendVisible ? LEGEND_HEIGHT_EXPANDED : LEGEND_HEIGHT_COLLAPSED;
        // The background reaches 3 pixels left of and above the text; mouseClicked() uses this
        // same box.
        guiGraphics.fill(legendX - 3, legendY - 3, legendX + LEGEND_WIDTH, legendY + bgHeight, 0x80000000);
        String toggleIcon = legendVisible ? "§7[▼]" : "§7[▶]";
        guiGraphics.drawString(this.font, "§d§lButton Legend " + toggleIcon, legendX, legendY, 0xFFFFFF);
        if (legendVisible) {
            guiGraphics.drawString(this.font, "§4▲ §7= Giant (2nd only)", legendX, legendY + 12, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§6⌂ §7= Inventory (2nd only)", legendX, legendY + 22, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§d↓ §7= Summon TO you (2nd)", legendX, legendY + 32, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§d+2 §7= Offer 2nd Contract", legendX, legendY + 42, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§b⚡ §7= Teleport TO player", legendX, legendY + 52, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§5☠ §7= Stun player (3s)", legendX, legendY + 62, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§c✖ §7= Terminate contract", legendX, legendY + 72, 0xAAAAAA);
            guiGraphics.drawString(this.font, "§8(click to hide)", legendX, legendY + 82, 0x555555);
        }

        // Render buttons
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // Tooltips
        int hoveredIndex = -1;
        // Linear search over the rectangles gathered in init(); it stops at the first hit.
        for (int i = 0; i < tooltips.size(); i++) {
            TooltipEntry t = tooltips.get(i);
            // Edges are inclusive, so a 20-pixel-wide button matches 21 columns of mouse
            // positions.
            if (mouseX >= t.x() && mouseX <= t.x() + t.w() && mouseY >= t.y() && mouseY <= t.y() + t.h()) {
                hoveredIndex = i;
                break;
            }
        }
        // Any change in target, including leaving every button (-1), restarts the delay.
        if (hoveredIndex != lastHoveredTooltipIndex) {
            lastHoveredTooltipIndex = hoveredIndex;
            hoverStartMs = System.currentTimeMillis();
        }
        // Example: resting on a button from time T shows its tooltip from T + 600 ms; moving to a
        // neighbour resets T.
        if (hoveredIndex >= 0 && System.currentTimeMillis() - hoverStartMs >= TOOLTIP_DELAY_MS) {
            // Lines are converted to visual-order text so their formatting codes render in the
            // tooltip.
            guiGraphics.renderTooltip(this.font, tooltips.get(hoveredIndex).lines().stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Recomputes render()'s legend box, so the clickable area follows the current collapsed or
        // expanded size.
        int legendX = 10;
        int legendY = legendVisible ? this.height - LEGEND_HEIGHT_EXPANDED : this.height - LEGEND_HEIGHT_COLLAPSED;
        int bgHeight = legendVisible ? LEGEND_HEIGHT_EXPANDED : LEGEND_HEIGHT_COLLAPSED;
        // A click inside the legend box is consumed here, before any widget sees it, so a button
        // under the legend does not fire.
        if (mouseX >= legendX - 3 && mouseX <= legendX + LEGEND_WIDTH && mouseY >= legendY - 3 && mouseY <= legendY + bgHeight) {
            legendVisible = !legendVisible;
            return true;
        }
        // Clicks outside the legend go to the normal widget handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Buff codes 1 to 4 have names; any other value, including 0, shows "None".
     */
    private String getBuffName(int buff) {
        return switch (buff) {
            case 1 -> "+300% Mob Loot";
            case 2 -> "Auto-Repair";
            case 3 -> "+1 Step Height";
            case 4 -> "Triple XP";
            default -> "None";
        };
    }

    /**
     * The type label uses the same buff code, with "Unknown" for values outside 1 to 4.
     */
    private String getContractType(int buff) {
        return switch (buff) {
            case 1 -> "Combat";
            case 2 -> "Repair";
            case 3 -> "Wither";
            case 4 -> "Experience";
            default -> "Unknown";
        };
    }

    /**
     * Icons carry their own colour codes, so render() draws them with a plain white base colour.
     */
    private String getContractIcon(int buff) {
        return switch (buff) {
            case 1 -> "§c⚔";
            case 2 -> "§a✦";
            case 3 -> "§8☠";
            case 4 -> "§b★";
            default -> "§7?";
        };
    }

    /**
     * RGB values with no alpha byte; the caller adds full alpha before filling.
     */
    private int getContractColor(int buff) {
        return switch (buff) {
            case 1 -> 0xAA0000;
            case 2 -> 0x00AA00;
            case 3 -> 0x555555;
            case 4 -> 0x5555FF;
            default -> 0x888888;
        };
    }

    /**
     * Returns the remaining cooldown in game ticks; the stored value is an absolute game time at
     * which the cooldown ends. Example: an end time of 1200 at game time 1000 gives 200 ticks,
     * shown as 10 seconds.
     */
    private long getTeleportCooldownRemaining() {
        Minecraft mcInstance = Minecraft.getInstance();
        // Without a player or level there is nothing to read, so the cooldown counts as over.
        if (mcInstance.player == null || mcInstance.level == null) return 0;

        long currentTime = mcInstance.level.getGameTime();
        PlayerClassData cap = mcInstance.player.getData(ModAttachmentTypes.PLAYER_CLASS);
        long cooldownEnd = cap.getContractTeleportCooldown();
        // Clamped at 0, so an end time already in the past reads as no cooldown.
        return Math.max(0, cooldownEnd - currentTime);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /**
     * Empty override, so the default background blur is not drawn and the dark fill in render() is
     * the only backdrop.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Do nothing, no blur (game keeps running)
    }
}
