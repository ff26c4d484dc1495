/*
 * Runs the World Eater's Exchange on the server in a single pass. After the class, unlock and
 * cooldown checks, every living entity in range takes 15 damage. Then, if the block destruction
 * gamerule is on, destroyBlocks clears a sphere around the player and the caster heals by the
 * number of blocks removed. The cooldown is stored as an absolute tick, all cooldowns are synced
 * to the client, and an optional chat message reports the count.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when WORLD_EATER uses Ability 2 (Exchange).
 * Destroys the blocks within 16 blocks (if block destruction is allowed), deals 15 damage to the
 * entities in range and heals 1 HP per destroyed block.
 */
public record UseWorldEaterAbility2Packet() implements CustomPacketPayload {

    public static final Type<UseWorldEaterAbility2Packet> TYPE =
        new Type<>(WelmeliaMod.id("use_world_eater_ability2"));

    public static final StreamCodec<FriendlyByteBuf, UseWorldEaterAbility2Packet> STREAM_CODEC =
        StreamCodec.unit(new UseWorldEaterAbility2Packet());

    /**
     * Shared by the entity search, the block sphere and the particle spread (8 blocks
     * horizontally, 4 vertically).
     */
    private static final int RADIUS = 16;
    private static final float DAMAGE = 15.0f;
    private static final long BASE_COOLDOWN_TICKS = 760L; // 38 seconds

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Unlike the Portal Demon and Rabbit handlers, this one checks neither a stun nor a form.
     */
    public static void handle(final UseWorldEaterAbility2Packet packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Verify player is WORLD_EATER
            if (cap.getPlayerClass() != PlayerClass.WORLD_EATER) return;

            // Check if ability is unlocked
            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                return;
            }

            // Check cooldown
            long currentTime = player.level().getGameTime();
            // The stored value is the tick from which the ability is free again.
            if (currentTime < cap.getAbility2Cooldown()) return; // Still on cooldown

            ServerLevel level = player.serverLevel();

            // Damage every living entity in range
            for (LivingEntity target : ClassAbilityHandler.nearby(player, RADIUS)) {
                // Entities are damaged before any block is removed, so the damage does not depend
                // on the destruction gamerule.
                ClassAbilityHandler.registerAbilityDamage(player, target);
                target.hurt(player.damageSources().playerAttack(player), DAMAGE);
            }

            // Destroy the blocks and heal 1 HP per block
            int blocksDestroyed = 0;
            if (level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION)) {
                // Centred on the feet block, so the sphere also takes the ground under the player
                // and the blocks overhead.
                blocksDestroyed = destroyBlocks(level, player.blockPosition());
                if (blocksDestroyed > 0) {
                    // The block count is passed straight in as HP, so 120 blocks heal 120 HP;
                    // LivingEntity.heal stops at max health.
                    player.heal(blocksDestroyed);
                }
            }

            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 2.0f, 0.5f);
            level.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0, player.getZ(),
                80, RADIUS / 2.0, RADIUS / 4.0, RADIUS / 2.0, 0.05);

            // Apply cooldown with game rule modifier
            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            // Set only after the damage and the block removal have run.
            cap.setAbility2Cooldown(currentTime + ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent));

            ModNetworking.sendToPlayer(
                new SyncCooldownPacket(cap.getAbilityCooldown(), cap.getAbility2Cooldown(), cap.getAbility3Cooldown(), cap.getAbility4Cooldown(), cap.getDashCooldown()),
                player
            );

            // Check notification setting before showing message
            if (player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS)) {
                // With destruction off the message still appears and reports 0 blocks.
                player.sendSystemMessage(Component.literal(
                    "§4[EXCHANGE]§r §fConsumed §e" + blocksDestroyed + " blocks§f!"
                ));
            }
        });
    }

    /**
     * Removes every breakable non-air block within the radius of the center and returns the count.
     */
    private static int destroyBlocks(ServerLevel level, BlockPos center) {
        int count = 0;
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int y = -RADIUS; y <= RADIUS; y++) {
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    // A sphere test on whole-block offsets: (16, 0, 0) gives 256 and stays, while
                    // (12, 12, 0) gives 288 and is skipped. The loops visit 33³ = 35,937 offsets,
                    // about 17,000 of them inside.
                    if (x * x + y * y + z * z > RADIUS * RADIUS) continue;
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Unbreakable blocks (bedrock, portals, barriers) have a negative destroy speed
                    if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0) {
                        // Flag 3 sends the change to clients and updates neighbours, and each
                        // removal counts once toward the heal.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
