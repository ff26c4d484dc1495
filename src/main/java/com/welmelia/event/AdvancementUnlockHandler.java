package com.welmelia.event;

import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncAbilityUnlocksPacket;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/**
 * Handles unlocking class abilities based on vanilla advancements.
 *
 * Advancement-to-Ability Mapping:
 *
 * minecraft:story/smelt_iron        -> Ability 1
 * minecraft:story/form_obsidian     -> Ability 2
 * minecraft:story/mine_diamond      -> Ability 3
 * minecraft:story/enter_the_nether  -> Ability 4
 * minecraft:end/kill_dragon         -> All abilities unlocked
 */
@EventBusSubscriber
public class AdvancementUnlockHandler {

    // Vanilla advancement IDs used for ability unlocks
    private static final ResourceLocation ACQUIRE_HARDWARE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "story/smelt_iron"
    );

    /**
     * The field names describe the advancements; the mapping is defined only by the path strings.
     */
    private static final ResourceLocation ICE_BUCKET = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "story/form_obsidian"
    );

    private static final ResourceLocation DIAMONDS = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "story/mine_diamond"
    );

    private static final ResourceLocation NETHER = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "story/enter_the_nether"
    );

    private static final ResourceLocation KILL_DRAGON = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "end/kill_dragon"
    );

    /**
     * Handles advancement completion to unlock abilities automatically.
     *
     * When a player earns a vanilla advancement, this checks if it's one of the mapped advancements,
     * unlocks the corresponding ability and syncs the unlock state to the client.
     *
     * @param event The advancement earned event
     */
    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // Advancement events can fire for non-server players; only a ServerPlayer has the
        // attachment data that matters here and can receive the sync packet.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The id is compared against the constants above with equals, so the namespace and path
        // must match exactly.
        ResourceLocation advancementId = event.getAdvancement().id();
        PlayerClassData playerClass = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        boolean updated = false;

        // Check for Kill Dragon advancement (unlocks ALL abilities)
        if (advancementId.equals(KILL_DRAGON)) {
            // Tracks whether this advancement actually changed anything, so a player who already
            // had all four abilities gets no message and no packet.
            boolean anyUnlocked = false;
            if (!playerClass.isAbility1Unlocked()) {
                playerClass.setAbility1Unlocked(true);
                anyUnlocked = true;
            }
            if (!playerClass.isAbility2Unlocked()) {
                playerClass.setAbility2Unlocked(true);
                anyUnlocked = true;
            }
            if (!playerClass.isAbility3Unlocked()) {
                playerClass.setAbility3Unlocked(true);
                anyUnlocked = true;
            }
            if (!playerClass.isAbility4Unlocked()) {
                playerClass.setAbility4Unlocked(true);
                anyUnlocked = true;
            }

            // The message is sent only when at least one ability was newly unlocked by the dragon
            // kill.
            if (anyUnlocked) {
                player.sendSystemMessage(Component.literal("§6§lAll abilities have been unlocked!"));
                updated = true;
            }
        }
        // Acquire Hardware unlocks Ability 1
        else if (advancementId.equals(ACQUIRE_HARDWARE) && !playerClass.isAbility1Unlocked()) {
            playerClass.setAbility1Unlocked(true);

            updated = true;
        }

        // Ice Bucket unlocks Ability 2
        else if (advancementId.equals(ICE_BUCKET) && !playerClass.isAbility2Unlocked()) {
            playerClass.setAbility2Unlocked(true);

            updated = true;
        }

        // Diamonds unlocks Ability 3
        else if (advancementId.equals(DIAMONDS) && !playerClass.isAbility3Unlocked()) {
            playerClass.setAbility3Unlocked(true);

            updated = true;
        }

        // Nether unlocks Ability 4
        else if (advancementId.equals(NETHER) && !playerClass.isAbility4Unlocked()) {
            playerClass.setAbility4Unlocked(true);
            updated = true;
        }

        // The client is synced only when an unlock flag actually changed in this call.
        if (updated) {
            // Check if advancement requirements are enabled
            boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);

            // Sync ability unlock status to client
            ModNetworking.sendToPlayer(
                    new SyncAbilityUnlocksPacket(
                            ModGameRules.isAbilityUsable(playerClass.isAbility1Unlocked(), requireAdvancements),
                            ModGameRules.isAbilityUsable(playerClass.isAbility2Unlocked(), requireAdvancements),
                            ModGameRules.isAbilityUsable(playerClass.isAbility3Unlocked(), requireAdvancements),
                            ModGameRules.isAbilityUsable(playerClass.isAbility4Unlocked(), requireAdvancements)
                    ),
                    player
            );

        }
    }
}
