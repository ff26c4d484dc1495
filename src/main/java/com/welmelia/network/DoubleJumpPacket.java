package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.DoubleJumpData;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet to trigger double jump from client
 * Sends movement direction (WASD keys) for directional double jumps
 */
public record DoubleJumpPacket(
        boolean forward,
        boolean backward,
        boolean left,
        boolean right
) implements CustomPacketPayload {

    public static final Type<DoubleJumpPacket> TYPE = new Type<>(WelmeliaMod.id("double_jump"));

    /**
     * Four booleans in fixed order: forward, backward, left, right. Encode and decode share this
     * order, so reordering fields breaks older clients.
     */
    public static final StreamCodec<FriendlyByteBuf, DoubleJumpPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, DoubleJumpPacket::forward,
            ByteBufCodecs.BOOL, DoubleJumpPacket::backward,
            ByteBufCodecs.BOOL, DoubleJumpPacket::left,
            ByteBufCodecs.BOOL, DoubleJumpPacket::right,
            DoubleJumpPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the main thread via enqueueWork. The client only sends key state; the server decides
     * whether a jump is allowed, and its own values set the speed.
     */
    public static void handle(DoubleJumpPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // Double jump state is read here but changed only after canDoubleJump and the
                // landing cooldown both pass.
                DoubleJumpData cap = player.getData(ModAttachmentTypes.DOUBLE_JUMP);

                // Validate player can use double jump
                if (!canDoubleJump(player)) {
                    return;
                }
                // Game time is in ticks, so every cooldown below is a tick count.
                long currentTime = player.level().getGameTime();

                // Check cooldowns
                if (cap.isOnLandingCooldown(currentTime)) {
                    // A rejected request sends no sync packet, so the client keeps whatever
                    // prediction it made.
                    return; // Still on landing cooldown
                }

                // With zero jumps left the packet does nothing at all, with no feedback and no
                // sync.
                if (cap.getRemainingJumps() > 0) {
                    // Use a double jump
                    int remainingJumps = cap.getRemainingJumps() - 1;
                    cap.setRemainingJumps(remainingJumps);

                    // If this was the last jump, start regeneration cooldown
                    if (remainingJumps == 0) {
                        // 30 ticks at 20 ticks per second is 1.5 seconds before jumps regenerate.
                        // The cooldown starts only when the last jump is spent.
                        cap.setCooldownEnd(currentTime + 30); // 1.5 seconds
                    }
                    cap.useDoubleJump();

                    // Apply boost - stronger horizontal, weaker vertical
                    double boostStrength = 0.8D;
                    // Frenzy doubles the whole boost, so with no direction input the vertical
                    // speed becomes 1.6.
                    if (UseKrystellAbility4Packet.isFrenzyActive(player.getUUID(), currentTime)) {
                        boostStrength *= 2.0D;
                    }

                    // Convert directional input to movement vector relative to player orientation
                    float yaw = player.getYRot();
                    // Yaw is in degrees. At yaw 0 the forward vector is (0, 1) on X/Z, meaning +Z,
                    // and the right vector is (1, 0).
                    double yawRadians = Math.toRadians(yaw);

                    // Calculate forward and right vectors based on player rotation
                    double forwardX = -Math.sin(yawRadians);
                    // Yaw 90 gives forward (-1, 0), which is -X.
                    double forwardZ = Math.cos(yawRadians);
                    // This vector points to the player's left, so "left" adds it and "right"
                    // subtracts it.
                    double rightX = Math.cos(yawRadians);
                    double rightZ = Math.sin(yawRadians);

                    // Calculate movement direction based on input
                    double horizontalX = 0;
                    double horizontalZ = 0;

                    // Opposite keys cancel out. Forward plus backward gives a zero vector, which
                    // is then treated as no input.
                    if (packet.forward) {
                        horizontalX += forwardX;
                        horizontalZ += forwardZ;
                    }
                    if (packet.backward) {
                        horizontalX -= forwardX;
                        horizontalZ -= forwardZ;
                    }
                    if (packet.left) {
                        horizontalX += rightX;
                        horizontalZ += rightZ;
                    }
                    if (packet.right) {
                        horizontalX -= rightX;
                        horizontalZ -= rightZ;
                    }

                    // Normalize horizontal movement
                    double horizontalLength = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
                    if (horizontalLength > 0) {
                        horizontalX /= horizontalLength;
                        horizontalZ /= horizontalLength;
                    }

                    // Horizontal: boostStrength (full power), Vertical: weaker
                    double finalX, finalZ, finalY;

                    // An exact zero comparison is fine here, because the length is only zero when
                    // no keys are held or opposite keys fully cancel.
                    if (horizontalLength == 0) {
                        // No directional input: only vertical boost
                        finalX = 0;
                        finalZ = 0;
                        finalY = boostStrength;
                    } else {
                        // Apply boost in direction with separate vertical strength
                        finalX = horizontalX * boostStrength;
                        finalZ = horizontalZ * boostStrength;
                        // A directional jump gets half the vertical lift, for example 0.8
                        // horizontal and 0.4 up, or 1.6 and 0.8 during frenzy.
                        finalY = boostStrength * 0.5d;
                    }

                    // This replaces the current velocity instead of adding to it, so falling speed
                    // and earlier momentum are discarded.
                    player.setDeltaMovement(finalX, finalY, finalZ);
                    // hurtMarked makes the server send the new velocity to the client. Without it
                    // the client keeps its own motion.
                    player.hurtMarked = true;

                    // Spawn cloud particles for visual feedback
                    Level sLevel = player.level();
                    if (sLevel instanceof ServerLevel serverLevel) {
                        Vec3 playerPos = player.position();

                        // Create a cloud of white particles around the player's feet
                        for (int i = 0; i < 8; i++) {
                            // Eight points spaced 45 degrees apart on a circle of radius 0.3
                            // around the feet.
                            double angle = (i / 8.0D) * 2.0D * Math.PI;
                            double offsetX = Math.cos(angle) * 0.3D;
                            double offsetZ = Math.sin(angle) * 0.3D;

                            serverLevel.sendParticles(
                                    ParticleTypes.CLOUD,
                                    playerPos.x + offsetX,
                                    playerPos.y + 0.1D,
                                    playerPos.z + offsetZ,
                                    2,     // count
                                    0.1D,  // xOffset
                                    0.0D,  // yOffset
                                    0.1D,  // zOffset
                                    0.02D  // speed
                            );
                        }

                        // Also spawn a few puffs of smoke for extra effect
                        serverLevel.sendParticles(
                                ParticleTypes.POOF,
                                playerPos.x,
                                playerPos.y + 0.1D,
                                playerPos.z,
                                5,
                                0.2D, 0.0D, 0.2D,
                                0.05D
                        );
                    }

                    // Play sound
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.5F, 1.5F);

                    // Sync to client
                    ModNetworking.sendToPlayer(
                            new SyncDoubleJumpPacket(cap.getRemainingJumps(), cap.getMaxJumps(),
                                    cap.getCooldownEnd(), cap.getLandingCooldownEnd()),
                            player
                    );
                }
            }
        });
    }

    /**
     * The stun counts only while the stun flag is set and the game time is still before its end
     * tick.
     */
    private static boolean canDoubleJump(ServerPlayer player) {
        // Check stun
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        boolean isStunned = cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime();
        if (isStunned) return false;

        // Check if in air (not on ground)
        if (player.onGround()) return false;

        // Check if flying (creative)
        if (player.getAbilities().flying) return false;

        // Check if swimming or in water
        if (player.isSwimming() || player.isUnderWater()) return false;

        // Check if on ladder/vine
        if (player.onClimbable()) return false;

        // Check if riding an entity
        if (player.isPassenger()) return false;

        // Check if gliding with elytra
        if (player.isFallFlying()) return false;

        // Reached only when airborne and not flying, swimming, underwater, climbing, riding or
        // gliding.
        return true;
    }
}
