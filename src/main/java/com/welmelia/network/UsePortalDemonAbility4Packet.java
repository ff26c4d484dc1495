/*
 * Switches a Portal Demon between body forms 1 to 4, stepping forward or, when shift was held,
 * backward. The handler runs on the main thread and checks stun, class, the advancement lock and
 * the cooldown. It then steps around the four forms, skipping those the player data marks
 * excluded. The new form is stored and shown with particles, a pitched sound and a chat line. It
 * is sent to the player and to every player tracking them, after which the ability 4 cooldown is
 * cleared and all cooldowns are synced.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The single field selects the cycling direction.
 */
public record UsePortalDemonAbility4Packet(boolean shiftHeld) implements CustomPacketPayload {

    public static final Type<UsePortalDemonAbility4Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_portal_demon_ability4"));

    /**
     * shiftHeld is written and read as one boolean, and the record is rebuilt through its
     * constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, UsePortalDemonAbility4Packet> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, UsePortalDemonAbility4Packet::shiftHeld,
                    UsePortalDemonAbility4Packet::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UsePortalDemonAbility4Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

                // Check if player is stunned
                if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) {
                    // The stun blocks only while the current tick is before the stored end tick.
                    return; // Stunned - cannot use ability
                }

                // Verify player is Portal Demon
                if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                    // Check if ability is usable based on advancement requirement
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();
                    long cooldownEnd = cap.getAbility4Cooldown();

                    if (currentTime < cooldownEnd) {
                        // On cooldown - show remaining time
                        long remaining = cooldownEnd - currentTime;
                        // Cooldown ends are game ticks, so dividing by 20 gives seconds; for
                        // example, 50 ticks left prints 2.5s.
                        float seconds = remaining / 20.0f;
                        player.sendSystemMessage(Component.literal(
                                String.format("§cBody Manipulation on cooldown! %.1fs remaining", seconds)
                        ));
                        return;
                    }

                    // Cycle through forms (1-4 only - Normal, Small, Big, Empowerment)
                    // Ghost form (5) is NOT included in rotation
                    int currentForm = cap.getBodyForm();
                    if (currentForm == 5) {
                        // Cycling from Ghost Form starts as if from Normal, so forward lands on 2
                        // and backward on 4.
                        currentForm = 1; // Reset ghost to normal when using ability
                    }

                    int newForm = currentForm;
                    int attempts = 0;
                    // From a start in 1 to 4, four steps around the ring return to the start, so
                    // four attempts try every other form once.
                    int maxAttempts = 4; // Try all 4 forms max

                    // Cycle forward/backward based on shift key - skip excluded forms
                    if (packet.shiftHeld) {
                        // Cycle backwards: 1->4->3->2->1
                        do {
                            // Wraps 1 down to 4; the do-while always moves at least once, so the
                            // first step never keeps the current form.
                            newForm--;
                            if (newForm < 1) newForm = 4;
                            attempts++;
                        } while (cap.isFormExcluded(newForm) && attempts < maxAttempts);
                    } else {
                        // Cycle forward: 1->2->3->4->1
                        do {
                            // Wraps 4 up to 1. Example: from 3 with form 4 excluded, the loop
                            // steps to 4, then to 1, and stops after two attempts.
                            newForm++;
                            if (newForm > 4) newForm = 1;
                            attempts++;
                        } while (cap.isFormExcluded(newForm) && attempts < maxAttempts);
                    }

                    // Check if we found an allowed form
                    if (attempts >= maxAttempts) {
                        // Four attempts means the loop stopped only on the step back to the
                        // starting form, so no other form is allowed; the form and cooldown stay
                        // unchanged.
                        player.sendSystemMessage(Component.literal("§cAll other forms are excluded! Enable at least one form to cycle."));
                        return;
                    }

                    // The form is stored first, and the particles, sound, name and sync packets
                    // all use newForm.
                    cap.setBodyForm(newForm);

                    // The sound pitch below is 1.0 plus 0.1 per form number, so Big (3) plays at
                    // 1.3.
                    ServerLevel level = (ServerLevel) player.level();

                    // Spawn particle effect based on form
                    spawnFormChangeParticles(level, player, newForm);

                    // Play transformation sound
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F + (newForm * 0.1F));

                    // Display form name
                    String formName = getFormName(newForm);
                    // §6 and §e are chat colour codes, gold for the prefix and yellow for the form
                    // name.
                    player.sendSystemMessage(Component.literal("§6Body Manipulation: §e" + formName));

                    // Reset cooldown immediately after form change to allow instant switching
                    cap.setAbility4Cooldown(0);

                    // Sync form to client (for this player's HUD)
                    ModNetworking.sendToPlayer(new SyncBodyFormPacket(null, newForm), player);

                    // Sync form to all tracking players
                    ModNetworking.sendToAllTracking(
                            new SyncBodyFormPacket(player.getUUID(), newForm),
                            player
                    );

                    // Sync cooldown to client (reset to 0)
                    ModNetworking.sendToPlayer(new SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                    ), player);
                }
            }
        });
    }

    /**
     * Maps form numbers 1 to 5 to display names; any other value gives Unknown.
     */
    private static String getFormName(int form) {
        return switch (form) {
            case 1 -> "Normal";
            case 2 -> "Small";
            case 3 -> "Big";
            case 4 -> "Empowerment";
            case 5 -> "Ghost";
            default -> "Unknown";
        };
    }

    /**
     * Picks a particle type by form, falling back to POOF outside 1 to 5. It sends 5 particles at
     * each of 20 points on a radius-1 ring one block above the feet, 100 in all.
     */
    private static void spawnFormChangeParticles(ServerLevel level, ServerPlayer player, int form) {
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        // Spawn particles based on form
        ParticleOptions particleType = switch (form) {
            case 1 -> ParticleTypes.CLOUD;
            case 2 -> ParticleTypes.HAPPY_VILLAGER;
            case 3 -> ParticleTypes.ANGRY_VILLAGER;
            case 4 -> ParticleTypes.ENCHANT;
            case 5 -> ParticleTypes.PORTAL;
            default -> ParticleTypes.POOF;
        };

        // Spawn particle burst around player
        for (int i = 0; i < 20; i++) {
            // i / 20.0 is the fraction of a full turn, so points are 18 degrees apart; i = 5 gives
            // offsetX 0 and offsetZ 1.
            double angle = (i / 20.0) * 2.0 * Math.PI;
            double radius = 1.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            // The spread of 0.2, 0.3 and 0.2 scatters each point's five particles around it, with
            // speed 0.05.
            level.sendParticles(particleType, x + offsetX, y + 1.0, z + offsetZ,
                    5, 0.2, 0.3, 0.2, 0.05);
        }
    }
}
