/*
 * Starts the World Eater's War Mode on the server. After the class, unlock and cooldown checks, it
 * records the end tick in the class attachment and puts four attribute modifiers on the player
 * under fixed public ids. It then plays effects, sets the cooldown and syncs all cooldowns to the
 * client. Any code that ends the mode must remove modifiers by these same ids, since nothing in
 * this file takes them off.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when WORLD_EATER uses Ability 4 (War Mode).
 * 90 seconds of +30 armor, +18 armor toughness, +15 attack damage and no mining. The aura and the
 * end of War Mode (removing these modifiers) are ticked by ClassAbilityHandler.
 */
public record UseWorldEaterAbility4Packet() implements CustomPacketPayload {

    public static final Type<UseWorldEaterAbility4Packet> TYPE =
        new Type<>(WelmeliaMod.id("use_world_eater_ability4"));

    public static final StreamCodec<FriendlyByteBuf, UseWorldEaterAbility4Packet> STREAM_CODEC =
        StreamCodec.unit(new UseWorldEaterAbility4Packet());

    /**
     * Fixed modifier ids, so that ClassAbilityHandler removes exactly these when War Mode ends.
     */
    public static final ResourceLocation WAR_MODE_ARMOR_ID = WelmeliaMod.id("war_mode_armor");
    public static final ResourceLocation WAR_MODE_ARMOR_TOUGHNESS_ID = WelmeliaMod.id("war_mode_armor_toughness");
    public static final ResourceLocation WAR_MODE_ATTACK_DAMAGE_ID = WelmeliaMod.id("war_mode_attack_damage");
    /**
     * Removing this id is what gives mining back.
     */
    public static final ResourceLocation WAR_MODE_BLOCK_BREAK_SPEED_ID = WelmeliaMod.id("war_mode_block_break_speed");

    /**
     * The chat message below also states 90 seconds as fixed text, so the two must change
     * together.
     */
    private static final int DURATION_TICKS = 1800; // 90 seconds
    /**
     * Counted from activation, so before gamerule adjustment the ability returns 600 ticks (30
     * seconds) after War Mode ends.
     */
    private static final long BASE_COOLDOWN_TICKS = 2400L; // 120 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final UseWorldEaterAbility4Packet packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Verify player is WORLD_EATER
            if (cap.getPlayerClass() != PlayerClass.WORLD_EATER) return;

            // Check if ability is unlocked
            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            if (currentTime < cap.getAbility4Cooldown()) return; // Still on cooldown

            // The attachment receives an absolute end tick: a cast at tick 10,000 ends at 11,800.
            cap.activateWorldEaterWarMode(currentTime + DURATION_TICKS);

            // ADD_VALUE adds onto the total before any multipliers, so a player with 0 armor ends
            // up with 30.
            addModifier(player, Attributes.ARMOR, WAR_MODE_ARMOR_ID, 30.0, AttributeModifier.Operation.ADD_VALUE);
            addModifier(player, Attributes.ARMOR_TOUGHNESS, WAR_MODE_ARMOR_TOUGHNESS_ID, 18.0, AttributeModifier.Operation.ADD_VALUE);
            addModifier(player, Attributes.ATTACK_DAMAGE, WAR_MODE_ATTACK_DAMAGE_ID, 15.0, AttributeModifier.Operation.ADD_VALUE);
            // -1000%: the break speed ends below zero and is clamped to 0, so nothing can be mined
            addModifier(player, Attributes.BLOCK_BREAK_SPEED, WAR_MODE_BLOCK_BREAK_SPEED_ID, -10.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

            ServerLevel level = player.serverLevel();
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0f, 0.8f);
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                40, 0.8, 1.0, 0.8, 0.05);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                40, 0.8, 1.0, 0.8, 0.05);

            // Apply cooldown with game rule modifier
            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            cap.setAbility4Cooldown(currentTime + ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent));

            ModNetworking.sendToPlayer(
                new SyncCooldownPacket(cap.getAbilityCooldown(), cap.getAbility2Cooldown(), cap.getAbility3Cooldown(), cap.getAbility4Cooldown(), cap.getDashCooldown()),
                player
            );

            // Check notification setting before showing message
            if (player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS)) {
                // Shown only when the notification gamerule is on.
                player.sendSystemMessage(Component.literal(
                    "§4[WAR MODE]§r §fActivated for §e90 seconds§f!"
                ));
            }
        });
    }

    private static void addModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id,
                                    double amount, AttributeModifier.Operation operation) {
        // getAttribute gives null when the player has no instance of that attribute, and the
        // modifier is then skipped without notice.
        var instance = player.getAttribute(attribute);
        if (instance != null) {
            // Removing first lets a second cast replace the modifier, since adding one whose id is
            // already present throws.
            instance.removeModifier(id);
            // Transient modifiers are not written to the player's saved data, so they do not
            // return after a reload.
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }
}
