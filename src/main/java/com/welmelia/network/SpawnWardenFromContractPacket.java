/*
 * Server handling of a Lich Zen request that consumes a contracted player: the target's contracts
 * are wiped, the target is killed, and a reconfigured Giant is spawned where they stood, wearing
 * copies of their gear. handle runs on the server thread and stops with a chat message at the
 * first failed check: sender class, target online, a first contract naming this sender, then a
 * second contract. Position, level and equipment are read before the kill. configureGiant, which
 * is public and static, sets the Giant's size, stats, AI goals and tag.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client→Server: Lich Zen spawns a Giant using contracted player's equipment.
 * This kills the contracted player and breaks the contract.
 */
public record SpawnWardenFromContractPacket(UUID targetPlayerUUID) implements CustomPacketPayload {
    
    public static final Type<SpawnWardenFromContractPacket> TYPE = new Type<>(
        WelmeliaMod.id("spawn_warden_from_contract")
    );
    
    /**
     * The payload is only the target's UUID, encoded with the vanilla UUID codec.
     */
    public static final StreamCodec<FriendlyByteBuf, SpawnWardenFromContractPacket> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, SpawnWardenFromContractPacket::targetPlayerUUID,
        SpawnWardenFromContractPacket::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
    
    public static void handle(SpawnWardenFromContractPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer lichZen) {
                PlayerClassData lichCap = lichZen.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Check if Lich Zen class
                if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
                    lichZen.sendSystemMessage(Component.literal("§cOnly Lich Zen can use the Giant button!"));
                    return;
                }
                
                // Get target player
                ServerPlayer targetPlayer = lichZen.server.getPlayerList().getPlayer(packet.targetPlayerUUID);
                if (targetPlayer == null) {
                    lichZen.sendSystemMessage(Component.literal("§cTarget player is not online!"));
                    return;
                }
                
                // Verify contract exists
                PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                // The contract counts only if it is active and its partner UUID equals the
                // sender's. The null test comes first, so equals is never called on null.
                if (!targetCap.hasContract() || targetCap.getContractWith() == null || 
                    !targetCap.getContractWith().equals(lichZen.getUUID())) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a contract with you!"));
                    return;
                }
                
                // Check for second contract
                if (!targetCap.hasSecondContract()) {
                    lichZen.sendSystemMessage(Component.literal("§cThis player does not have a second contract! Giant button requires second contract."));
                    return;
                }
                
                // Get target player's position and equipment before killing
                double playerX = targetPlayer.getX();
                // Read before the kill, so the spawn point and level come from where the target
                // was standing while still alive.
                double playerY = targetPlayer.getY();
                double playerZ = targetPlayer.getZ();
                var playerLevel = targetPlayer.serverLevel();
                
                // Copy target player's equipment (for Giant to wear)
                ItemStack playerHelmet = targetPlayer.getItemBySlot(EquipmentSlot.HEAD).copy();
                // copy() gives the Giant separate stacks, so nothing the dead player drops or
                // keeps is shared with what the Giant wears.
                ItemStack playerChestplate = targetPlayer.getItemBySlot(EquipmentSlot.CHEST).copy();
                ItemStack playerLeggings = targetPlayer.getItemBySlot(EquipmentSlot.LEGS).copy();
                ItemStack playerBoots = targetPlayer.getItemBySlot(EquipmentSlot.FEET).copy();
                ItemStack playerMainhand = targetPlayer.getItemBySlot(EquipmentSlot.MAINHAND).copy();
                ItemStack playerOffhand = targetPlayer.getItemBySlot(EquipmentSlot.OFFHAND).copy();
                
                // Clear the contract from the target player FIRST (before killing)
                targetCap.setHasContract(false);
                // Every first-contract field is reset, with the buff set to 0 and the flags to
                // false. The second-contract flag and buff are reset the same way just after.
                targetCap.setContractWith(null);
                targetCap.setContractBuff(0);
                targetCap.setContractBroken(false);
                targetCap.setUndeadByContract(false);
                
                // Also clear second contract
                targetCap.setHasSecondContract(false);
                targetCap.setSecondContractBuff(0);
                
                // Send message to contracted player
                targetPlayer.sendSystemMessage(Component.literal("§4§l=== YOUR CONTRACT HAS BEEN TERMINATED ==="));
                targetPlayer.sendSystemMessage(Component.literal("§c" + lichZen.getName().getString() + " has summoned a Giant!"));
                
                // Kill the target player with magic damage, then kill() as a backup
                var magicDamage = targetPlayer.damageSources().magic();
                // Float.MAX_VALUE as the amount exceeds any finite health. If hurt still leaves
                // the player alive, for instance because the damage was cancelled, kill() is
                // called.
                targetPlayer.hurt(magicDamage, Float.MAX_VALUE);
                // Backup: if still alive, use kill()
                if (targetPlayer.isAlive()) {
                    targetPlayer.kill();
                }
                
                // Spawn the Giant at the player's position
                Giant giant = EntityType.GIANT.create(playerLevel);
                if (giant != null) {
                    // Position, configuration, equipment and drop chances are all applied before
                    // addFreshEntity, so the Giant enters the world in its final state.
                    giant.setPos(playerX, playerY, playerZ);
                    
                    // Configure the Giant with custom attributes and AI
                    configureGiant(giant);
                    
                    // Apply the player's equipment to the Giant
                    giant.setItemSlot(EquipmentSlot.HEAD, playerHelmet);
                    giant.setItemSlot(EquipmentSlot.CHEST, playerChestplate);
                    giant.setItemSlot(EquipmentSlot.LEGS, playerLeggings);
                    giant.setItemSlot(EquipmentSlot.FEET, playerBoots);
                    giant.setItemSlot(EquipmentSlot.MAINHAND, playerMainhand);
                    giant.setItemSlot(EquipmentSlot.OFFHAND, playerOffhand);
                    
                    // Set drop chances to zero so the equipment is not dropped when killed
                    giant.setDropChance(EquipmentSlot.HEAD, 0.0f);
                    giant.setDropChance(EquipmentSlot.CHEST, 0.0f);
                    giant.setDropChance(EquipmentSlot.LEGS, 0.0f);
                    giant.setDropChance(EquipmentSlot.FEET, 0.0f);
                    giant.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
                    giant.setDropChance(EquipmentSlot.OFFHAND, 0.0f);
                    
                    playerLevel.addFreshEntity(giant);
                    
                    // If Lich Zen has SelfContact 3, summon an extra Giant alongside
                    if (lichCap.isLichZenSelfContactActive(3)) {
                        // The extra Giant stands 2 blocks further along both X and Z and is
                        // configured the same way. It receives no equipment or drop-chance
                        // changes.
                        Giant giant2 = EntityType.GIANT.create(playerLevel);
                        if (giant2 != null) {
                            giant2.setPos(playerX + 2.0, playerY, playerZ + 2.0); // Spawn slightly offset
                            configureGiant(giant2);
                            playerLevel.addFreshEntity(giant2);
                        }
                    }
                    
                    lichZen.sendSystemMessage(Component.literal("§4§l=== GIANT SUMMONED ==="));
                    lichZen.sendSystemMessage(Component.literal("§cContract with §f" + targetPlayer.getName().getString() + " §cterminated!"));
                    lichZen.sendSystemMessage(Component.literal("§dA Giant wearing the player's equipment has been summoned!"));
                }
            }
        });
    }
    
    /**
     * Configure a Giant with custom attributes and AI goals
     */
    public static void configureGiant(Giant giant) {
        // Shrink the Giant to half its normal scale
        if (giant.getAttribute(Attributes.SCALE) != null) {
            // The null check skips the scale change when the entity has no SCALE attribute.
            giant.getAttribute(Attributes.SCALE).setBaseValue(0.5);
        }
        
        // Set health and damage - stronger than normal for contract giants
        giant.getAttribute(Attributes.MAX_HEALTH).setBaseValue(300.0);
        // Max health is raised to 300 first because setHealth clamps to the current maximum. In
        // the reverse order, the Giant's health would be capped at its old maximum.
        giant.setHealth(300.0f);
        giant.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(30.0);
        
        // Clear vanilla Giant goals
        giant.goalSelector.removeAllGoals(g -> true);
        // Both selectors are emptied with an always-true predicate, so none of the Giant's
        // built-in goals survive before the replacements are added.
        giant.targetSelector.removeAllGoals(g -> true);
        
        // Add custom complex goals for aggressive behavior
        giant.goalSelector.addGoal(0, new FloatGoal(giant));
        // Lower numbers are higher priority: floating in water comes first, then melee attacks,
        // with wandering and looking last, and the two priority-8 goals share a level. The false
        // argument stops the chase when the target cannot be seen.
        giant.goalSelector.addGoal(2, new MeleeAttackGoal(giant, 1.0, false));
        giant.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(giant, 1.0));
        giant.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(giant, 1.0));
        giant.goalSelector.addGoal(8, new LookAtPlayerGoal(giant, Player.class, 8.0f));
        giant.goalSelector.addGoal(8, new RandomLookAroundGoal(giant));

        // Critical: Giants attack villagers and golems
        giant.targetSelector.addGoal(1, new HurtByTargetGoal(giant));
        // Targeting order is whoever hurt it, then the nearest player, then villagers and iron
        // golems at equal priority. The true argument requires line of sight.
        giant.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(giant, Player.class, true));
        giant.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(giant, Villager.class, true));
        giant.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(giant, IronGolem.class, true));
        
        // Set movement attributes for ground pathfinding
        giant.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.46);
        // Follow range 35 sets how far, in blocks, the Giant looks for and tracks targets.
        giant.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(35.0);
        // A knockback resistance of 0.5 halves the knockback it takes.
        giant.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.5);
        
        // Add tag for contract-spawned giants
        giant.addTag("welmelia_custom_giant");
    }
}
