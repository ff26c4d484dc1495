package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to use dash ability
 */
public record UseDashPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UseDashPacket> TYPE = 
        new CustomPacketPayload.Type<>(WelmeliaMod.id("use_dash"));
    
    public static final StreamCodec<FriendlyByteBuf, UseDashPacket> STREAM_CODEC = 
        StreamCodec.unit(new UseDashPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handle packet on server side
     */
    public static void handle(UseDashPacket packet, IPayloadContext context) {
        // Work is queued onto the main thread because it reads and writes player data and the
        // world, which the network thread must not touch.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                long currentTime = player.level().getGameTime();
                
                // Check if stunned
                if (cap.isStunned() && currentTime < cap.getStunEndTime()) {
                    // A stunned player's dash is dropped silently, and no cooldown is set while
                    // the stun lasts.
                    return;
                }
                
                long cooldownEnd = cap.getDashCooldown();
                
                if (currentTime >= cooldownEnd) {
                    // The dash is applied before the new cooldown is computed, so the warp check
                    // inside performDash sees warp charges before this branch reads them again for
                    // Time Dragon.
                    performDash(player, cap);
                    
                    // Set cooldown based on class
                    int baseDashCooldown = player.level().getGameRules()
                        .getInt(ModGameRules.DASH_COOLDOWN_TICKS);
                    
                    // Portal Demon: 1 second (20 ticks) shorter cooldown
                    if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                        // Clamped at zero so a small DASH_COOLDOWN_TICKS gamerule never yields a
                        // negative cooldown; 10 ticks becomes 0, not -10.
                        baseDashCooldown = Math.max(0, baseDashCooldown - 20);
                    }
                    
                    // Lord of the Burning Skies: 1 second (20 ticks) shorter cooldown
                    if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                        baseDashCooldown = Math.max(0, baseDashCooldown - 20);
                    }
                    
                    // Time Dragon: 50% base cooldown, or 2 ticks if warping
                    if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON) {
                        // Warp charges are read after performDash, which may already have spent
                        // the last one and reset warp, so the final warp dash gets the halved
                        // cooldown, not 2 ticks.
                        if (cap.isWarpActive() && cap.getWarpCharges() > 0) {
                            baseDashCooldown = 2; // Near-instant (just a cap to prevent spam)
                        } else {
                            // Integer division rounds down: a 25-tick base becomes 12.
                            baseDashCooldown = baseDashCooldown / 2;
                        }
                    }
                    
                    // World Eater: 80 ticks (4 seconds) longer dash cooldown
                    if (cap.getPlayerClass() == PlayerClass.WORLD_EATER) {
                        // This increase is not clamped and applies before the percent scaling, so
                        // with a 40-tick base it gives 120 ticks before scaling.
                        baseDashCooldown += 80;
                    }
                    
                    // Rabbit: 1 second (20 ticks) shorter dash cooldown
                    if (cap.getPlayerClass() == PlayerClass.RABBIT) {
                        baseDashCooldown = Math.max(0, baseDashCooldown - 20);
                    }
                    
                    int cooldownPercent = player.level().getGameRules()
                        .getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                    long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(
                        baseDashCooldown, cooldownPercent);
                    
                    // Stored as an absolute game-time tick; the handler compares currentTime
                    // against it, so a ready dash needs currentTime >= this value.
                    cap.setDashCooldown(currentTime + adjustedCooldown);
                    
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
     * Perform the actual dash
     */
    private static void performDash(ServerPlayer player, PlayerClassData cap) {
        Vec3 lookVec = player.getLookAngle();
        long currentTime = player.level().getGameTime();
        
        // Check if Time Dragon is using warp dash (teleport in one direction)
        if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON &&
            cap.isWarpActive() && currentTime < cap.getWarpEndTime() && cap.getWarpCharges() > 0) {
            performWarpTeleport(player, cap, lookVec);
            return;
        }
        
        // Base dash speed
        double baseDashVelocity = 1.2;
        
        // Frenzy doubles dash speed
        if (UseKrystellAbility4Packet.isFrenzyActive(
            player.getUUID(), currentTime)) {
            // Multipliers stack by multiplication: a Portal Demon in body form 2 under frenzy
            // reaches 1.2 * 2 * 4 = 9.6 before the gamerule percent.
            baseDashVelocity *= 2.0; // Double speed
        }
        
        // Portal Demon Dragon Form: 4x dash power
        if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON && cap.getBodyForm() == 2) {
            baseDashVelocity *= 4.0;
        }
        
        // Rabbit: 1.25x faster dash (25% faster)
        if (cap.getPlayerClass() == PlayerClass.RABBIT) {
            baseDashVelocity *= 1.25;
        }
        
        // Apply dash distance gamerule
        int dashDistancePercent = player.level().getGameRules()
            .getInt(ModGameRules.DASH_DISTANCE_PERCENT);
        // Percent gamerule scales velocity linearly: 150 percent turns 1.2 into 1.8; 0 percent
        // cancels the dash motion entirely.
        double dashVelocity = baseDashVelocity * (dashDistancePercent / 100.0);
        
        // Dash along the full 3D look vector
        Vec3 dashMovement = lookVec.scale(dashVelocity);
        
        // Apply dash damage for Lord of the Burning Skies
        float baseDamage = 0.0f;
        if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
            baseDamage = 4.0f; // 2 hearts base damage
        }
        
        // Add thorns damage if wearing chestplate with thorns
        ItemStack chestplate = player.getInventory().getArmor(2);
        int thornsDamage = 0;
        if (!chestplate.isEmpty()) {
            RegistryAccess registryAccess = player.level().registryAccess();
            Registry<Enchantment> enchantmentRegistry = registryAccess.registryOrThrow(Registries.ENCHANTMENT);
            // If the thorns enchantment is not present in this world's registry, thorns adds
            // nothing instead of throwing.
            Holder.Reference<Enchantment> thornsHolder = enchantmentRegistry.getHolder(Enchantments.THORNS).orElse(null);
            thornsDamage = thornsHolder != null ? EnchantmentHelper.getItemEnchantmentLevel(thornsHolder, chestplate) : 0;
        }
        // Thorns level adds one damage per level: a Lord of the Burning Skies with Thorns III
        // deals 4 + 3 = 7.
        float totalDashDamage = baseDamage + thornsDamage;
        
        if (totalDashDamage > 0) {
            // Damage is dealt from the position before the dash motion is applied, in a fixed box
            // ahead of the player.
            dealDashDamage(player, lookVec, totalDashDamage);
        }
        
        player.setDeltaMovement(dashMovement.x, dashMovement.y, dashMovement.z);
        // Setting hurtMarked makes the server send the new velocity to the client, which otherwise
        // keeps predicting its own motion.
        player.hurtMarked = true; // Force client sync
    }
    
    /**
     * Time Dragon Warp: Instant teleport in one direction
     */
    private static void performWarpTeleport(ServerPlayer player, PlayerClassData cap, Vec3 lookVec) {
        ServerLevel serverLevel = player.serverLevel();
        Vec3 startPos = player.position();
        
        // The lookVec is the actual 3D direction you're looking (including vertical)
        // This makes warp work when flying - go wherever you're looking
        
        // Teleport distance (12 blocks)
        double baseTeleportDistance = 12.0;
        
        // Apply dash distance gamerule
        int dashDistancePercent = player.level().getGameRules()
            .getInt(ModGameRules.DASH_DISTANCE_PERCENT);
        double teleportDistance = baseTeleportDistance * (dashDistancePercent / 100.0);
        
        Vec3 targetPos = startPos.add(lookVec.scale(teleportDistance));
        
        // Simple collision check - don't teleport into blocks
        BlockPos targetBlockPos = BlockPos.containing(
            targetPos.x, targetPos.y, targetPos.z);
        BlockState targetBlock = serverLevel.getBlockState(targetBlockPos);
        BlockState aboveBlock = serverLevel.getBlockState(targetBlockPos.above());
        
        // If target position or space above is blocked, back off along the path
        if (!targetBlock.isAir() || !aboveBlock.isAir()) {
            // Find the last safe position along the path
            double checkDistance = teleportDistance - 0.5;
            // Steps back in half-block increments; if no clear spot is found, targetPos falls back
            // to the starting position.
            targetPos = startPos;
            while (checkDistance > 0) {
                Vec3 checkPos = startPos.add(lookVec.scale(checkDistance));
                BlockPos checkBlockPos = BlockPos.containing(
                    checkPos.x, checkPos.y, checkPos.z);
                    
                if (serverLevel.getBlockState(checkBlockPos).isAir() && 
                    serverLevel.getBlockState(checkBlockPos.above()).isAir()) {
                    targetPos = checkPos;
                    break;
                }
                checkDistance -= 0.5;
            }
        }
        
        // Portal particle effect at start position
        for (int i = 0; i < 30; i++) {
            double offsetX = (player.getRandom().nextDouble() - 0.5) * 1.5;
            double offsetY = player.getRandom().nextDouble() * 2.0;
            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 1.5;
            
            serverLevel.sendParticles(
                ParticleTypes.PORTAL,
                startPos.x + offsetX, startPos.y + offsetY, startPos.z + offsetZ,
                1, 0, 0, 0, 0.1
            );
        }
        
        // Swirling particles
        for (int i = 0; i < 20; i++) {
            double offsetX = (player.getRandom().nextDouble() - 0.5) * 1.0;
            double offsetY = player.getRandom().nextDouble() * 2.0;
            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 1.0;
            
            serverLevel.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                startPos.x + offsetX, startPos.y + offsetY, startPos.z + offsetZ,
                1, 0, 0, 0, 0.05
            );
        }
        
        // Portal sound at start
        serverLevel.playSound(null,
            startPos.x, startPos.y, startPos.z,
            SoundEvents.ENDERMAN_TELEPORT,
            SoundSource.PLAYERS,
            1.0F, 1.2F
        );
        
        // Teleport
        player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
        
        // Reset velocity after teleport
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        
        // Portal particle effect at end position
        for (int i = 0; i < 30; i++) {
            double offsetX = (player.getRandom().nextDouble() - 0.5) * 1.5;
            double offsetY = player.getRandom().nextDouble() * 2.0;
            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 1.5;
            
            serverLevel.sendParticles(
                ParticleTypes.PORTAL,
                targetPos.x + offsetX, targetPos.y + offsetY, targetPos.z + offsetZ,
                1, 0, 0, 0, 0.1
            );
        }
        
        // End rod particles at end
        for (int i = 0; i < 15; i++) {
            double offsetX = (player.getRandom().nextDouble() - 0.5) * 1.0;
            double offsetY = player.getRandom().nextDouble() * 2.0;
            double offsetZ = (player.getRandom().nextDouble() - 0.5) * 1.0;
            
            serverLevel.sendParticles(
                ParticleTypes.END_ROD,
                targetPos.x + offsetX, targetPos.y + offsetY, targetPos.z + offsetZ,
                1, 0, 0.05, 0, 0.02
            );
        }
        
        // Portal sound at end
        serverLevel.playSound(null,
            targetPos.x, targetPos.y, targetPos.z,
            SoundEvents.ENDERMAN_TELEPORT,
            SoundSource.PLAYERS,
            1.0F, 1.5F
        );
        
        // Use one charge
        cap.useWarpCharge();
        
        // Sync warp state to client
        ModNetworking.sendToPlayer(
            new SyncWarpPacket(
                cap.isWarpActive(),
                cap.getWarpEndTime(),
                cap.getWarpCharges()
            ),
            player
        );
        
        // If all charges used, end warp
        if (cap.getWarpCharges() <= 0) {
            // Reset clears warp state on the server; the second sync below then forces the client
            // to show warp off with no charges.
            cap.resetWarp();
            
            boolean showNotifications = player.level().getGameRules()
                .getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);
            if (showNotifications) {
                player.sendSystemMessage(Component.literal(
                    "§e[WARP]§r §fAll charges used! Warp deactivated."));
            }
            
            // Sync warp off to client
            ModNetworking.sendToPlayer(
                new SyncWarpPacket(false, 0L, 0),
                player
            );
        }
    }
    
    /**
     * Deal damage to entities in the dash path
     */
    private static void dealDashDamage(ServerPlayer player, Vec3 lookVec, float damage) {
        ServerLevel level = player.serverLevel();
        Vec3 startPos = player.position();
        double dashDistance = 3.5; // How far the dash reaches
        
        // Create a bounding box along the dash path
        Vec3 endPos = startPos.add(lookVec.scale(dashDistance));
        // Padded by 1 block horizontally, 0.5 below and 2 above so entities about player height
        // near the path are caught.
        double minX = Math.min(startPos.x, endPos.x) - 1.0;
        double minY = Math.min(startPos.y, endPos.y) - 0.5;
        double minZ = Math.min(startPos.z, endPos.z) - 1.0;
        double maxX = Math.max(startPos.x, endPos.x) + 1.0;
        double maxY = Math.max(startPos.y, endPos.y) + 2.0;
        double maxZ = Math.max(startPos.z, endPos.z) + 1.0;
        
        AABB dashBox = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        
        // Get all entities in the dash path
        List<Entity> entities = 
            level.getEntities(player, dashBox);
        
        for (Entity entity : entities) {
            // Non-living entities such as items or projectiles are skipped because only living
            // entities take damage here.
            if (entity instanceof LivingEntity livingEntity) {
                // Apply damage
                livingEntity.hurt(level.damageSources().playerAttack(player), damage);
            }
        }
    }
}
