/*
 * Lets a Lavadon spend experience levels on an enchanted book for an enchantment ID sent by the
 * client. The handler checks, in order, that the sender is a server player, is of class LAVADON,
 * is under the daily book limit, has at least XP_COST levels, sent an ID that parses, and that
 * this ID exists in the enchantment registry. Each failed check sends a red chat line and returns
 * before anything is charged. Only after every check passes does it take the levels, record the
 * purchase on the class attachment, and give a level-1 book. It then syncs the remaining count to
 * the client with SyncLavadonBooksPacket.
 */
package com.welmelia.network;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * enchantmentId is a resource location in text form, such as "minecraft:sharpness", and is parsed
 * on the server.
 */
public record PurchaseEnchantmentBookPacket(String enchantmentId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PurchaseEnchantmentBookPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("welmelia", "purchase_enchantment_book"));

    /**
     * The payload is a single UTF-8 string, written and read through the enchantmentId accessor
     * and the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, PurchaseEnchantmentBookPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    PurchaseEnchantmentBookPacket::enchantmentId,
                    PurchaseEnchantmentBookPacket::new
            );

    /**
     * Counted in whole levels, not experience points.
     */
    private static final int XP_COST = 2; // 2 XP levels
    /**
     * The chat messages below write the 4 and the 2 as literal text rather than reading these
     * constants.
     */
    private static final int MAX_BOOKS_PER_DAY = 4;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PurchaseEnchantmentBookPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Leaves the handler when the context player is not a ServerPlayer.
            if (!(context.player() instanceof ServerPlayer player)) return;

            // Get player data
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Check if player is Lavadon
            if (cap.getPlayerClass() != PlayerClass.LAVADON) {
                // §c is the Minecraft formatting code for red text, used on every refusal message
                // here.
                player.sendSystemMessage(Component.literal("§c[LAVADON] You are not a Lavadon!"));
                return;
            }

            // Check daily book limit
            long currentDay = player.level().getDayTime() / 24000L;
            // The limit is checked before experience, so a player at the cap is told about the cap
            // even if they also lack levels.
            if (!cap.canPurchaseLavadonBook(currentDay)) {
                player.sendSystemMessage(Component.literal("§c[LAVADON] You have reached your daily limit of 4 books!"));
                return;
            }

            // Check XP levels
            if (player.experienceLevel < XP_COST) {
                player.sendSystemMessage(Component.literal("§c[LAVADON] You need at least 2 experience levels!"));
                return;
            }

            // Get enchantment by ID from packet
            ResourceLocation enchantmentKey = ResourceLocation.tryParse(packet.enchantmentId);
            if (enchantmentKey == null) {
                player.sendSystemMessage(Component.literal("§c[LAVADON] Invalid enchantment!"));
                return;
            }

            // Use holder directly - getHolder returns Optional<Reference<Enchantment>>
            Holder.Reference<Enchantment> enchantmentHolder =
                    player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(enchantmentKey).orElse(null);
            // An ID that is well formed but not registered ends here. Like every earlier check,
            // this happens before experience is taken.
            if (enchantmentHolder == null) {
                player.sendSystemMessage(Component.literal("§c[LAVADON] Enchantment not found!"));
                return;
            }

            // Deduct XP
            player.giveExperienceLevels(-XP_COST);

            // Record purchase
            cap.recordLavadonBookPurchase(currentDay);

            // Give enchanted book (always Enchantment I)
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            // EnchantmentHelper.setEnchantments chooses the data component from the item, so the
            // book gets stored enchantments and is not enchanted itself.
            ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            // Level 1 is set no matter what the enchantment's maximum level is.
            enchantments.set(enchantmentHolder, 1); // Always level 1
            EnchantmentHelper.setEnchantments(book, enchantments.toImmutable());

            // Add to inventory
            if (!player.getInventory().add(book)) {
                // Inventory full - drop at player's feet
                player.drop(book, false);
            }

            // Send updated books count to client
            int remaining = cap.getRemainingLavadonBooks(currentDay);
            // The remaining count is read after recordLavadonBookPurchase, so it already counts
            // this book. The same number goes to the client and into the chat line.
            ModNetworking.sendToPlayer(new SyncLavadonBooksPacket(remaining), player);

            // Send success message
            String enchantmentName = enchantmentHolder.value().description().getString();
            // description() is the enchantment's display component, and getString turns it into
            // plain text for the literal message.
            player.sendSystemMessage(Component.literal("§6[LAVADON] §aPurchased " + enchantmentName + " I! §7(" + remaining + " books remaining today)"));
        });
    }
}
