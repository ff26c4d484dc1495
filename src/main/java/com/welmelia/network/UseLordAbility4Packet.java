/*
 * Turns every non-player living entity within 80 blocks of a LORD_OF_THE_BURNING_SKIES player into
 * a wither skeleton minion, gated by the ability-4 unlock and cooldown. handle checks class,
 * unlock state and cooldown on the server thread, calls activateUltimateAbility, then stores and
 * syncs the cooldown. activateUltimateAbility spawns the minions and collects their UUIDs, with
 * the activation time and place, in an AbilityData. It puts that data in the static
 * ACTIVE_ABILITIES map under the player's UUID and passes its magma list to LordAbilitySavedData.
 * The wave counter and magma list keep their starting values in this code.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.LordAbilitySavedData;
import com.welmelia.data.PlayerClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UseLordAbility4Packet() implements CustomPacketPayload {

    /**
     * Holds one entry per player UUID. put replaces any entry left from an earlier activation by
     * the same player.
     */
    public static final Map<UUID, AbilityData> ACTIVE_ABILITIES = new HashMap<>();

    /**
     * Pairs a block position with a Block and the dimension id string that position belongs to.
     */
    public static class MagmaBlockData {
        public final BlockPos pos;
        public final Block originalBlock;
        public final String dimensionKey;

        public MagmaBlockData(BlockPos pos, Block originalBlock, String dimensionKey) {
            this.pos = pos;
            this.originalBlock = originalBlock;
            this.dimensionKey = dimensionKey;
        }
    }

    public static class AbilityData {
        public final List<UUID> skeletonUUIDs = new ArrayList<>();
        /**
         * Absolute game tick at which the ability ends. activateUltimateAbility sets it 1200 ticks
         * after startTime.
         */
        public final long endTime;
        public final long startTime;
        /**
         * The caster's position at activation, copied once and not updated as the player moves.
         */
        public final double playerX;
        public final double playerY;
        public final double playerZ;
        public final String dimensionKey;
        public int currentWave = 0;
        public long lastWaveTime;
        public final List<MagmaBlockData> placedMagmaBlocks = new ArrayList<>();

        public AbilityData(long endTime, long startTime, double playerX, double playerY, double playerZ, String dimensionKey) {
            this.endTime = endTime;
            this.startTime = startTime;
            this.playerX = playerX;
            this.playerY = playerY;
            this.playerZ = playerZ;
            this.dimensionKey = dimensionKey;
            // lastWaveTime starts equal to startTime, so before any wave it reads as the
            // activation tick.
            this.lastWaveTime = startTime;
        }
    }

    public static final Type<UseLordAbility4Packet> TYPE = new Type<>(WelmeliaMod.id("use_lord_ability4"));

    /**
     * No bytes are written, and every decode yields the same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLordAbility4Packet> STREAM_CODEC = StreamCodec.unit(new UseLordAbility4Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseLordAbility4Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
                if (cap.getPlayerClass() == PlayerClass.LORD_OF_THE_BURNING_SKIES) {

                    // Check if ability is unlocked
                    boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
                    // A locked attempt sends a message and returns before the cooldown is read, so
                    // it never starts a cooldown.
                    if (!ModGameRules.isAbilityUsable(cap.isAbility4Unlocked(), requireAdvancements)) {
                        player.sendSystemMessage(Component.literal("§cAbility 4 is locked! Complete 'We Need to Go Deeper' advancement to unlock."));
                        return;
                    }

                    long currentTime = player.level().getGameTime();

                    long cooldownEnd = cap.getAbility4Cooldown();

                    // A request made while on cooldown is dropped silently, with no message or
                    // sync.
                    if (currentTime >= cooldownEnd) {
                        // Use ability
                        activateUltimateAbility(player);

                        int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                        // Base cooldown is 2400 ticks, two minutes at 20 ticks per second, before
                        // the ABILITY_COOLDOWN_PERCENT gamerule is applied.
                        long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(2400, cooldownPercent);

                        cap.setAbility4Cooldown(currentTime + adjustedCooldown);

                        // Sync cooldowns to client
                        ModNetworking.sendToPlayer(new SyncCooldownPacket(
                            cap.getAbilityCooldown(),
                            cap.getAbility2Cooldown(),
                            cap.getAbility3Cooldown(),
                            cap.getAbility4Cooldown(),
                            cap.getDashCooldown()
                        ), player);
                    }
                }
            }
        });
    }

    private static void activateUltimateAbility(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();
        String dimensionKey = level.dimension().location().toString();
        // endTime is 1200 ticks (60 seconds) after now, the same length as each minion's
        // resistance effect. For example, activating at tick 5000 gives endTime 6200.
        AbilityData abilityData = new AbilityData(currentTime + 1200, currentTime, player.getX(), player.getY(), player.getZ(), dimensionKey);

        // Find all entities within 80 blocks
        AABB searchBox = new AABB(
            player.getX() - 80,
            player.getY() - 80,
            player.getZ() - 80,
            player.getX() + 80,
            player.getY() + 80,
            player.getZ() + 80
        );

        // The box reaches 80 blocks along each axis, so entities near its corners, up to about 138
        // blocks away, are included. The filter drops the caster and dead entities.
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, searchBox,
            entity -> entity != player && entity.isAlive());

        for (LivingEntity entity : entities) {
            // ServerPlayer instances are skipped, so other players are neither replaced nor
            // removed.
            if (entity instanceof ServerPlayer) continue; // Skip players

            // Create WitherSkeleton at the mob's position (even if it's already a WitherSkeleton)
            WitherSkeleton skeleton = new WitherSkeleton(EntityType.WITHER_SKELETON, level);
            // The minion copies the source mob's position and facing before it is added to the
            // level.
            skeleton.setPos(entity.getX(), entity.getY(), entity.getZ());
            skeleton.setYRot(entity.getYRot());
            skeleton.setYHeadRot(entity.getYHeadRot());

            // Add custom tag to mark as Lord minion
            skeleton.addTag("LordOfBurningSkyMinion");

            // Give it a Netherite Axe
            ItemStack netheriteAxe = new ItemStack(Items.NETHERITE_AXE);
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, netheriteAxe);
            // A drop chance of 0 keeps the axe from dropping when the minion dies.
            skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0f);

            // Give them near-total damage resistance (amplifier 249) for the ability's duration
            skeleton.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 249, false, false, true));

            // Only target Enemy mobs, excluding the player and other minions
            skeleton.targetSelector.getAvailableGoals().clear();
            // The Mob constructor has already registered the default target goals. Clearing them
            // first leaves this as the only targeting rule: priority 1, Mob targets only, random
            // interval 10, target must be visible, need not be reachable.
            skeleton.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(skeleton,
                Mob.class, 10, true, false, target -> {
                // Only Enemy mobs qualify, and any mob with the minion tag is excluded, so minions
                // never target each other.
                return target instanceof Enemy
                    && target != player
                    && !target.getTags().contains("LordOfBurningSkyMinion");
            }));

            level.addFreshEntity(skeleton);
            abilityData.skeletonUUIDs.add(skeleton.getUUID());

            // Existing WitherSkeletons are left in place; all other mobs are removed
            if (!(entity instanceof WitherSkeleton)) {
                // A mob that is already a WitherSkeleton stays, so it ends up beside a new minion
                // at the same spot. Every other mob is discarded without dying, so it leaves no
                // drops.
                entity.discard();
            }

            // Fire particles
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                20, 0.3, 0.5, 0.3, 0.05);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                15, 0.3, 0.5, 0.3, 0.05);
        }

        // The entry goes into the map only after the loop, so it already lists every minion UUID.
        ACTIVE_ABILITIES.put(player.getUUID(), abilityData);

        // Save to persistent data
        LordAbilitySavedData savedData = LordAbilitySavedData.get(level);
        // The list passed is the entry's own placedMagmaBlocks, which is still empty at this
        // point.
        savedData.storeAbilityData(player.getUUID(), 60000, dimensionKey, abilityData.placedMagmaBlocks);

        // Visual/audio effects
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.5f, 1.2f);

        // Ring of soul fire around player
        for (int i = 0; i < 50; i++) {
            // 50 points, 7.2 degrees apart, lie on a circle of radius 3 one block above the
            // player's feet. i = 0 sits 3 blocks along +x and i = 25 sits 3 blocks along -x.
            double angle = (i / 50.0) * 2 * Math.PI;
            double radius = 3;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                player.getX() + offsetX, player.getY() + 1, player.getZ() + offsetZ,
                1, 0.1, 0.3, 0.1, 0.05);
        }
    }
}
