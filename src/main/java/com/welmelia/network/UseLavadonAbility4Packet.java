/*
 * Handles a client request that carries only a shift flag and cycles a Lavadon player's fire mode
 * on the server. The handler runs on the server thread and checks the player's class and whether
 * the ability is usable. It then moves the mode backward when shift is held, otherwise forward,
 * and plays a sound with particles for the new mode. If the notification game rule is on, it sends
 * a coloured chat line. Finally it pushes the new mode to the player and to players tracking them.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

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
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent when a Lavadon player presses Ability 4 key (cycles fire modes).
 * Holding shift cycles backward, otherwise forward.
 */
public record UseLavadonAbility4Packet(boolean shiftHeld) implements CustomPacketPayload {
    
    /**
     * The payload id is built from the mod id, so the same id must be registered on both sides for
     * the codec below to be used.
     */
    public static final CustomPacketPayload.Type<UseLavadonAbility4Packet> TYPE = 
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_lavadon_ability4"));
    /**
     * The wire format is one boolean, the shift flag, read back through the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLavadonAbility4Packet> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, UseLavadonAbility4Packet::shiftHeld,
            UseLavadonAbility4Packet::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseLavadonAbility4Packet packet, IPayloadContext context) {
        // The work is queued onto the main server thread, because the player attachment, game
        // rules and level are read and changed here.
        context.enqueueWork(() -> {
            // Only server players are handled; any other sender makes the queued work do nothing.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                PlayerClassData cap = serverPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Players of other classes are ignored silently, with no message, sound or sync.
                if (cap.getPlayerClass() == PlayerClass.LAVADON) {
                    // Check if advancements are required and ability is unlocked
                    boolean requireAdvancements = serverPlayer.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    // When the ability is not usable, this return leaves the queued work right
                    // after the lock message. The mode, sound, particles and sync are then all
                    // skipped.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                        serverPlayer.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete advancement to unlock."));
                        return;
                    }
                    
                    // Cycle mode (shift = backward, no shift = forward)
                    int newMode = packet.shiftHeld ? cap.cycleLavadonModeBackward() : cap.cycleLavadonMode();
                    // The name is read after cycling, so it describes the new mode and not the old
                    // one.
                    String modeName = cap.getLavadonModeName();
                    
                    // Play sound feedback
                    serverPlayer.level().playSound(null, 
                        serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                        SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 1.2f);
                    
                    // Spawn mode-specific particles
                    spawnModeParticles(serverPlayer, newMode);
                    
                    // Check if notifications are enabled
                    boolean showNotifications = serverPlayer.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
                    
                    // This only gates the chat line; the sound, particles and both sync packets
                    // are sent whatever the rule says.
                    if (showNotifications) {
                        // Send message to player
                        String modeColor = switch (newMode) {
                            // Each mode maps to a colour code; any mode outside 0 to 3 is shown in
                            // white by the default branch.
                            case 0 -> "§c"; // Red
                            case 1 -> "§6"; // Gold
                            case 2 -> "§5"; // Dark purple
                            case 3 -> "§d"; // Light purple
                            default -> "§f"; // White
                        };
                        
                        // The coloured tag is reset after the class label, then the mode colour is
                        // applied just before the name.
                        serverPlayer.sendSystemMessage(
                            Component.literal("§c[LAVADON]§r §fMode switched to: " + modeColor + modeName)
                        );
                    }
                    
                    // Sync the mode change to client for overlay
                    ModNetworking.sendToPlayer(
                        new SyncLavadonModePacket(null, newMode),
                        serverPlayer
                    );
                    
                    // Send to nearby players too
                    ModNetworking.sendToAllTracking(
                        new SyncLavadonModePacket(serverPlayer.getUUID(), newMode),
                        serverPlayer
                    );
                }
            }
        });
    }
    
    /**
     * Spawns particles based on the selected mode
     */
    private static void spawnModeParticles(ServerPlayer player, int mode) {
        // The player's position is read once, so every particle in the chosen pattern is placed
        // around the same point.
        ServerLevel level = player.serverLevel();
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        
        // There is no default branch, so a mode outside 0 to 3 spawns no particles, while the
        // sound and sync still happen.
        switch (mode) {
            case 0: // Ring of flames with falling lava drips
                for (int i = 0; i < 24; i++) {
                    // Twenty-four evenly spaced points give a step of 2π/24, which is 15 degrees,
                    // on a circle of radius 1.5 at foot level.
                    double angle = (i / 24.0) * Math.PI * 2;
                    double px = x + Math.cos(angle) * 1.5;
                    double pz = z + Math.sin(angle) * 1.5;
                    level.sendParticles(ParticleTypes.FLAME, px, y + 0.1, pz, 1, 0, 0.05, 0, 0.06);
                }
                for (int i = 0; i < 16; i++) {
                    // A random angle and a radius from 0 up to 1.2 scatter the lava drips inside a
                    // disc 2.2 blocks above the feet.
                    double angle = Math.random() * Math.PI * 2;
                    double r = Math.random() * 1.2;
                    level.sendParticles(ParticleTypes.LAVA,
                        x + Math.cos(angle) * r, y + 2.2, z + Math.sin(angle) * r,
                        1, 0.1, 0, 0.1, 0);
                }
                // Six smoke particles are spread by the given offsets around chest height to fill
                // the middle of the ring.
                level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.0, z, 6, 0.3, 0.4, 0.3, 0.02);
                break;

            case 1: // Tall vertical column of fire
                for (int i = 0; i < 20; i++) {
                    // frac runs from 0 to 0.95, so the column's highest flame sits at 3.0 × 0.95 =
                    // 2.85 blocks. The random term jitters x and z by at most ±0.2.
                    double frac = i / 20.0;
                    double px = x + (Math.random() - 0.5) * 0.4;
                    double py = y + frac * 3.0;
                    double pz = z + (Math.random() - 0.5) * 0.4;
                    level.sendParticles(ParticleTypes.FLAME, px, py, pz, 1, 0.05, 0, 0.05, 0.08);
                }
                for (int i = 0; i < 16; i++) {
                    // Sixteen small flames form a ring of radius 0.9 at height 1.5, around the
                    // middle of the column.
                    double angle = (i / 16.0) * Math.PI * 2;
                    double px = x + Math.cos(angle) * 0.9;
                    double pz = z + Math.sin(angle) * 0.9;
                    level.sendParticles(ParticleTypes.SMALL_FLAME, px, y + 1.5, pz, 1, 0, 0.1, 0, 0.04);
                }
                break;

            case 2: // Soul fire burst ring
                for (int i = 0; i < 20; i++) {
                    double angle = (i / 20.0) * Math.PI * 2;
                    double px = x + Math.cos(angle) * 1.8;
                    double pz = z + Math.sin(angle) * 1.8;
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, px, y + 0.1, pz, 1, 0, 0.05, 0, 0.04);
                }
                for (int i = 0; i < 12; i++) {
                    double angle = (i / 12.0) * Math.PI * 2;
                    double px = x + Math.cos(angle) * 1.2;
                    double pz = z + Math.sin(angle) * 1.2;
                    level.sendParticles(ParticleTypes.SMOKE, px, y + 0.5, pz, 2, 0.1, 0.3, 0.1, 0.01);
                }
                level.sendParticles(ParticleTypes.SOUL, x, y + 1.0, z, 8, 0.4, 0.5, 0.4, 0.02);
                break;

            case 3: // Enchant spiral
                for (int i = 0; i < 24; i++) {
                    // Multiplying by 4π instead of 2π makes the 24 points wind twice around the
                    // player.
                    double angle = (i / 24.0) * Math.PI * 4;
                    double height = (i / 24.0) * 2.5;
                    // The radius grows from 0.8 to about 1.18, and the height reaches 2.5 × 23/24
                    // ≈ 2.40. Together these open the spiral outward as it rises.
                    double radius = 0.8 + (i / 24.0) * 0.4;
                    double px = x + Math.cos(angle) * radius;
                    double py = y + height;
                    double pz = z + Math.sin(angle) * radius;
                    level.sendParticles(ParticleTypes.ENCHANT, px, py, pz, 2, 0.05, 0.05, 0.05, 0.04);
                }
                // The crit burst is placed at 2.5, the height the spiral approaches, to cap its
                // top.
                level.sendParticles(ParticleTypes.CRIT, x, y + 2.5, z, 12, 0.5, 0.3, 0.5, 0.1);
                break;
        }
    }
}
