package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.ai.goal.CopyOwnerTargetGoal;
import com.welmelia.ai.goal.DefendOwnerGoal;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent when Lich Zen uses Ability 1 (Summon Skeletons).
 * Summons skeletons based on soul count.
 */
public record UseLichZenAbility1Packet() implements CustomPacketPayload {
    
    // Track summoned skeletons per player
    public static final Map<UUID, List<SummonData>> SUMMONED_SKELETONS = new HashMap<>();
    
    /**
     * One entry per summoned skeleton, holding its UUID and the game tick after which it is due to
     * leave.
     */
    public static class SummonData {
        public final UUID skeletonUUID;
        public final long despawnTime;
        
        public SummonData(UUID skeletonUUID, long despawnTime) {
            this.skeletonUUID = skeletonUUID;
            this.despawnTime = despawnTime;
        }
    }
    
    public static final CustomPacketPayload.Type<UseLichZenAbility1Packet> TYPE = 
            new CustomPacketPayload.Type<>(WelmeliaMod.id("use_lich_zen_ability1"));
    public static final StreamCodec<FriendlyByteBuf, UseLichZenAbility1Packet> STREAM_CODEC = StreamCodec.unit(new UseLichZenAbility1Packet());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(UseLichZenAbility1Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                PlayerClassData cap = serverPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                
                // Other classes get no message and no cooldown change, so a stray key press does
                // nothing.
                if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                    // Check if Self Contact III is active (disables ability 1)
                    if (cap.isLichZenSelfContactActive(3)) {
                        serverPlayer.sendSystemMessage(Component.literal("§cSelf Contact III: Ability 1 is disabled!"));
                        return;
                    }
                    
                    // Check if advancements are required and ability is unlocked
                    boolean requireAdvancements = serverPlayer.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    if (!ModGameRules.isAbilityUsable(cap.isAbility1Unlocked(), requireAdvancements)) {
                        serverPlayer.sendSystemMessage(Component.literal("§cAbility 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
                        return;
                    }
                    
                    // Cooldowns are stored as absolute game-tick deadlines, compared here with the
                    // current tick.
                    long currentTime = serverPlayer.level().getGameTime();
                    long cooldownEnd = cap.getAbilityCooldown();
                    
                    // A press during cooldown is dropped with no message and leaves the deadline
                    // unchanged.
                    if (currentTime >= cooldownEnd) {
                        // Get soul count for power scaling
                        int soulCount = cap.getSoulCount();
                        
                        // Summon skeletons (duration: ~25 seconds)
                        summonSkeletons(serverPlayer, soulCount);
                        
                        // Set cooldown scaled by the cooldown percent game rule
                        int cooldownPercent = serverPlayer.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // 400 ticks at 20 ticks per second is 20 seconds at 100 percent; the game
                        // rule scales this base.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(400L, cooldownPercent); // 20 seconds base
                        // Written before the sync below, so the client receives the new deadline.
                        cap.setAbilityCooldown(currentTime + adjustedCooldown);
                        
                        // Sync cooldown to client
                        ModNetworking.sendToPlayer(new SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                        ), serverPlayer);
                    }
                }
            }
        });
    }
    
    /**
     * Summons skeletons around the player based on soul count.
     * Higher soul count = more and stronger skeletons.
     */
    private static void summonSkeletons(ServerPlayer player, int soulCount) {
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();
        // 500 ticks at 20 ticks per second is 25 seconds; every skeleton from one cast shares this
        // deadline.
        long despawnTime = currentTime + 500; // ~25 seconds duration
        
        // Get or create skeleton list for this player
        List<SummonData> summonList = SUMMONED_SKELETONS.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        
        // Calculate skeleton count based on souls
        int numSkeletons = 2 + (soulCount / 25); // More souls = more skeletons
        
        for (int i = 0; i < numSkeletons; i++) {
            // Spawn skeletons in a ring around player
            double angle = (i / (double) numSkeletons) * 2 * Math.PI;
            double radius = 2.0; // 2 block radius
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            Skeleton skeleton = new Skeleton(EntityType.SKELETON, level);
            skeleton.setPos(player.getX() + offsetX, player.getY(), player.getZ() + offsetZ);
            
            // Set skeleton rotation to match player's look direction
            skeleton.setYRot(player.getYRot());
            skeleton.setYHeadRot(player.getYHeadRot());
            
            // Mark as summon
            skeleton.addTag("LichZenMinion");
            // The owner UUID goes into the tag so the owner can be found from the entity itself as
            // well as from the map.
            skeleton.addTag("LichZenOwner:" + player.getUUID().toString());
            
            // Give skeleton player's weapons and armor
            ItemStack playerWeapon = player.getMainHandItem().copy();
            if (!playerWeapon.isEmpty()) {
                skeleton.setItemSlot(EquipmentSlot.MAINHAND, playerWeapon);
                // A drop chance of zero stops copied gear from dropping when the skeleton dies.
                skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
            }
            
            // Copy player's armor
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack armor = player.getItemBySlot(slot).copy();
                if (!armor.isEmpty()) {
                    skeleton.setItemSlot(slot, armor);
                    skeleton.setDropChance(slot, 0.0f);
                }
            }
            
            // Make them permanent (they have a timer before despawning)
            skeleton.setPersistenceRequired();
            
            // Apply soul-based upgrades
            if (soulCount >= 100) {
                // Very powerful - make them fire resistant
                skeleton.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
            }
            
            // Clear default goals and add defense/attack behavior
            skeleton.targetSelector.getAvailableGoals().clear();
            
            // PRIORITY 1: Defend the lich zen owner (highest priority)
            skeleton.targetSelector.addGoal(1, new DefendOwnerGoal(skeleton, player.getUUID()));
            
            // PRIORITY 2: Attack what the owner is attacking
            skeleton.targetSelector.addGoal(2, new CopyOwnerTargetGoal(skeleton, player.getUUID()));
            
            // PRIORITY 3: Attack hostile mobs
            skeleton.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                skeleton,
                Mob.class,
                10,
                true,
                false,
                (target) -> {
                    // Leaves out the owner and other minions, including minions that belong to
                    // other players.
                    if (target instanceof Enemy && target != player && !target.getTags().contains("LichZenMinion")) {
                        return true;
                    }
                    return false;
                }
            ));
            
            // PRIORITY 4: Attack other players that aren't contracted with this lich zen
            skeleton.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                skeleton,
                ServerPlayer.class,
                10,
                true,
                false,
                (target) -> {
                    if (!target.getUUID().equals(player.getUUID()) && target instanceof ServerPlayer targetPlayer) {
                        // Skip creative/spectator
                        if (!targetPlayer.isCreative() && !targetPlayer.isSpectator()) {
                            PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                            
                            // If target doesn't have a contract, attack them
                            if (!targetCap.hasContract()) {
                                return true; // Attack non-contracted players
                            }
                            
                            // If target has contract but it's broken, attack them
                            if (targetCap.hasContractBroken()) {
                                return true;
                            }
                            
                            // If target has no contract partner or one with someone else, attack them
                            UUID contractedWith = targetCap.getContractWith();
                            // A missing partner or a contract with a different player both count
                            // as hostile; only this owner's partners are spared.
                            if (contractedWith == null || !contractedWith.equals(player.getUUID())) {
                                return true;
                            }
                            
                            // Don't attack players contracted with this lich zen
                            return false;
                        }
                    }
                    return false;
                }
            ));
            
            // Apply Self Contact II buff if active
            PlayerClassData lichCap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The owner's data is read again for every skeleton, so each summon checks whether
            // Self Contact II is active.
            if (lichCap.isLichZenSelfContactActive(2)) {
                // Amplifiers start at zero, so 3 means Strength IV, and the effect lasts
                // effectively for the whole life of the skeleton.
                skeleton.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, 3, false, false)); // Strength IV
                skeleton.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, Integer.MAX_VALUE, 0, false, false)); // Speed I
                skeleton.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 1, false, false)); // Resistance II
            }
            
            // The entity is set up fully before it is added, so it enters the world already
            // equipped and with its goals in place.
            level.addFreshEntity(skeleton);
            
            // Track this skeleton
            summonList.add(new SummonData(skeleton.getUUID(), despawnTime));
            
            // Spawn particles at skeleton spawn location
            level.sendParticles(ParticleTypes.SOUL,
                skeleton.getX(),
                skeleton.getY() + skeleton.getBbHeight() / 2,
                skeleton.getZ(),
                20, 0.3, 0.5, 0.3, 0.05);
            
            // Smoke at skeleton feet
            level.sendParticles(ParticleTypes.SMOKE,
                skeleton.getX(), skeleton.getY(), skeleton.getZ(),
                15, 0.2, 0.1, 0.2, 0.02);
        }
        
        // Play summoning sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.SKELETON_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.8f);
        
        // Spawn particles around player
        for (int i = 0; i < 30; i++) {
            // Thirty points spaced 12 degrees apart make a full ring 1.5 blocks from the caster at
            // chest height.
            double angle = (i / 30.0) * 2 * Math.PI;
            double radius = 1.5;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            
            level.sendParticles(ParticleTypes.SOUL,
                player.getX() + offsetX,
                player.getY() + 1.0,
                player.getZ() + offsetZ,
                1, 0.1, 0.2, 0.1, 0.02);
        }
    }
}
