/*
 * Handles a client request for the Explosion Master's third ability on the server. The handler
 * checks class, unlock state and the ability-3 cooldown, then spawns ten invulnerable end crystals
 * along the look direction and registers each with EndCrystalTracker to explode 80 ticks later.
 * After spawning it stores the new absolute cooldown tick and sends all five cooldowns back to the
 * client. A request from another class, or during cooldown, is dropped silently; a locked ability
 * is dropped with a chat message.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.EndCrystalTracker;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to use End Crystal ability (Explosion Master ability 3)
 */
public record UseEndCrystalAbilityPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UseEndCrystalAbilityPacket> TYPE = 
        new CustomPacketPayload.Type<>(WelmeliaMod.id("use_end_crystal_ability"));
    
    /**
     * The payload has no fields, so the unit codec writes nothing and every decode yields the same
     * empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseEndCrystalAbilityPacket> STREAM_CODEC = 
        StreamCodec.unit(new UseEndCrystalAbilityPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handle packet on server side
     */
    public static void handle(UseEndCrystalAbilityPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, where touching entities and the
        // world is allowed.
        context.enqueueWork(() -> {
            // A context player that is not a ServerPlayer makes the request do nothing.
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Check if player is Explosion Master
                if (cap.getPlayerClass() != PlayerClass.EXPLOSION_MASTER) {
                    return;
                }
                
                // Check if ability is unlocked
                boolean requireAdvancements = player.level().getGameRules()
                    .getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                // The unlock flag and the gamerule both go to ModGameRules.isAbilityUsable; a
                // false result stops before the cooldown is read or changed.
                if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                    player.sendSystemMessage(Component.literal(
                        "§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                    return;
                }
                
                // Check cooldown
                long currentTime = player.level().getGameTime();
                long cooldownEnd = cap.getAbility3Cooldown();
                
                // Cooldowns are absolute game ticks, so the ability is ready on the exact tick the
                // stored value is reached.
                if (currentTime >= cooldownEnd) {
                    // Spawn 10 end crystals 5 blocks apart
                    spawnEndCrystalChain(player);
                    
                    // Set cooldown (30 seconds = 600 ticks)
                    int cooldownPercent = player.level().getGameRules()
                        .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    // The 600-tick base is scaled by the cooldown-percent gamerule, and the result
                    // is added to the current tick to give the end tick that the check above
                    // compares against.
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                        600L, cooldownPercent);
                    
                    cap.setAbility3Cooldown(currentTime + adjustedCooldown);
                    
                    // Sync cooldown to client
                    ModNetworking.sendToPlayer(
                        new SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                        ),
                        player
                    );
                }
            }
        });
    }
    
    /**
     * Spawn a chain of 10 end crystals 5 blocks apart in the direction the player is facing
     */
    private static void spawnEndCrystalChain(ServerPlayer player) {
        ServerLevel serverLevel = player.serverLevel();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.position();
        
        long currentTime = serverLevel.getGameTime();
        
        // Spawn 10 crystals 5 blocks apart
        for (int i = 1; i <= 10; i++) {
            // Crystals sit 5 to 50 blocks out along the unit look vector, pitch included. Looking
            // straight along +X from x=0 puts them at x=5, 10, …, 50.
            double distance = i * 5.0;
            Vec3 crystalPos = startPos.add(lookVec.scale(distance));
            
            EndCrystal crystal = 
                new EndCrystal(serverLevel, crystalPos.x, crystalPos.y, crystalPos.z);
            crystal.setShowBottom(false);
            // Invulnerability keeps damage from destroying a crystal before its scheduled time.
            crystal.setInvulnerable(true);
            serverLevel.addFreshEntity(crystal);
            
            // Queue explosion after 4 seconds (80 ticks)
            long explosionTime = currentTime + 80;
            // currentTime is read once before the loop, so all ten crystals share one explosion
            // tick and the caster's UUID.
            EndCrystalTracker.trackCrystal(crystal, explosionTime, player.getUUID());
        }
    }
}
