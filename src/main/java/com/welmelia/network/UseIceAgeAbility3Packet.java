/*
 * Runs the Ice Age class's Glacial Blast on the server and later clears the light blocks it leaves
 * behind. handle passes the same check chain as the other abilities, then scans a sphere around
 * the caster for snow. If snow is found, each snow position gets its own explosion; if not, a
 * temporary grid of light blocks is placed and nearby hostile mobs and players are burned. Both
 * branches set the same cooldown. Light fields are queued in the static PENDING_LIGHT_FIELDS list,
 * and tickLightBlocks has to be called for each level every tick so that expired fields are
 * removed.
 */
package com.welmelia.network;

import com.welmelia.WelmeliaMod;
import com.welmelia.ModGameRules;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.event.ClassAbilityHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ice Age Ability 3: Glacial Blast. Detonates every snow block within 25 blocks (power 6, the
 * caster is the source and so unharmed); with no snow around, lights a 50-block field for 10 s
 * that burns hostile mobs and other players.
 */
public record UseIceAgeAbility3Packet() implements CustomPacketPayload {

    public static final Type<UseIceAgeAbility3Packet> TYPE =
            new Type<>(WelmeliaMod.id("use_ice_age_ability3"));

    public static final StreamCodec<FriendlyByteBuf, UseIceAgeAbility3Packet> STREAM_CODEC =
            StreamCodec.unit(new UseIceAgeAbility3Packet());

    /**
     * This radius applies per block through a squared-distance test, so the search covers a
     * sphere, not the whole cube.
     */
    private static final int SNOW_RADIUS = 25;
    private static final float EXPLOSION_POWER = 6.0f;
    private static final int LIGHT_RADIUS = 50;
    /**
     * Offsets step from -50 to 50 in fives, giving 21 per axis and 441 grid points. Of these, 317
     * fall inside the 50-block circle.
     */
    private static final int LIGHT_SPACING = 5;
    private static final long LIGHT_DURATION_TICKS = 200L; // 10 seconds
    /**
     * This is the base value before the cooldown-percent game rule scales it.
     */
    private static final long BASE_COOLDOWN_TICKS = 1500L; // 75 seconds

    /** Light blocks placed by a light field, removed by tickLightBlocks once expired. */
    private record LightField(ResourceKey<Level> dimension, List<BlockPos> positions, long expiryTime) {}

    /**
     * The list is static and shared by all casters and levels; each entry carries its dimension
     * key so tickLightBlocks can pick out one level's fields.
     */
    private static final List<LightField> PENDING_LIGHT_FIELDS = new ArrayList<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UseIceAgeAbility3Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            // Check if player is stunned
            if (cap.isStunned() && player.level().getGameTime() < cap.getStunEndTime()) return;

            if (cap.getPlayerClass() != PlayerClass.ICE_AGE) return;

            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility3Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 3 is locked! Complete 'Diamonds!' advancement to unlock."));
                return;
            }

            // Still on cooldown: dropped silently
            long currentTime = player.level().getGameTime();
            // The cooldown is an absolute tick, so any tick before it drops the request.
            if (currentTime < cap.getAbility3Cooldown()) return;

            ServerLevel level = player.serverLevel();
            // The scan reads 51³ = 132,651 positions on the server thread during the cast.
            List<BlockPos> snowBlocks = findSnow(level, player.blockPosition());
            // Explosions happen only when at least one snow position is found. The light field is
            // the fallback, and either branch is followed by the same cooldown.
            if (!snowBlocks.isEmpty()) {
                detonateSnow(player, level, snowBlocks);
            } else {
                createLightField(player, level, currentTime);
            }

            int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
            cap.setAbility3Cooldown(currentTime + ModGameRules.calculateAdjustedCooldown(BASE_COOLDOWN_TICKS, cooldownPercent));

            ModNetworking.sendToPlayer(new SyncCooldownPacket(
                    cap.getAbilityCooldown(),
                    cap.getAbility2Cooldown(),
                    cap.getAbility3Cooldown(),
                    cap.getAbility4Cooldown(),
                    cap.getDashCooldown()
            ), player);
        });
    }

    private static List<BlockPos> findSnow(ServerLevel level, BlockPos center) {
        List<BlockPos> found = new ArrayList<>();
        for (int x = -SNOW_RADIUS; x <= SNOW_RADIUS; x++) {
            for (int y = -SNOW_RADIUS; y <= SNOW_RADIUS; y++) {
                for (int z = -SNOW_RADIUS; z <= SNOW_RADIUS; z++) {
                    // Comparing squared distance with 625 avoids a square root. For example, (15,
                    // 20, 0) gives 625 and is kept, while (18, 18, 0) gives 648 and is skipped.
                    if (x * x + y * y + z * z > SNOW_RADIUS * SNOW_RADIUS) continue;
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Both thin snow layers and full snow blocks count as detonation points.
                    if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)) {
                        found.add(pos);
                    }
                }
            }
        }
        return found;
    }

    private static void detonateSnow(ServerPlayer player, ServerLevel level, List<BlockPos> snowBlocks) {
        // Everything the blasts can reach is registered first, so kills are credited to the caster
        double reach = SNOW_RADIUS + EXPLOSION_POWER * 2;
        // Passing the player as the excluded entity keeps the caster out of the damage
        // registration.
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(reach))) {
            if (entity instanceof LivingEntity target) {
                ClassAbilityHandler.registerAbilityDamage(player, target);
            }
        }

        boolean canDestroyBlocks = level.getGameRules().getBoolean(ModGameRules.ABILITY_BLOCK_DESTRUCTION);
        // With NONE, no blocks are broken, including the snow itself, so the same snow can be
        // blasted again on a later cast.
        Level.ExplosionInteraction interaction = canDestroyBlocks ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE;
        // The player is the explosion source, which the explosion itself never damages
        for (BlockPos pos : snowBlocks) {
            // Each snow position gets a separate explosion centred in its block, so a snowy area
            // can set off hundreds of explosions in one tick.
            level.explode(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, EXPLOSION_POWER, interaction);
        }
    }

    private static void createLightField(ServerPlayer player, ServerLevel level, long currentTime) {
        // A grid of light blocks two blocks above the player's feet level, only where there is air
        List<BlockPos> placed = new ArrayList<>();
        BlockPos center = player.blockPosition().above(2);
        for (int x = -LIGHT_RADIUS; x <= LIGHT_RADIUS; x += LIGHT_SPACING) {
            for (int z = -LIGHT_RADIUS; z <= LIGHT_RADIUS; z += LIGHT_SPACING) {
                // Keeps the grid inside a circle. For example, (35, 35) gives 2450 and is kept,
                // while (40, 35) gives 2825 and is skipped.
                if (x * x + z * z > LIGHT_RADIUS * LIGHT_RADIUS) continue;
                BlockPos pos = center.offset(x, 0, z);
                // Only air is replaced, and only replaced positions are recorded, so expiry never
                // touches blocks that were already there.
                if (level.getBlockState(pos).isAir()) {
                    // Flag 3 updates neighbouring blocks and sends the change to clients.
                    level.setBlock(pos, Blocks.LIGHT.defaultBlockState(), 3); // Light level 15 by default
                    placed.add(pos);
                }
            }
        }
        // The field is queued even when no light block was placed; it expires 200 ticks after the
        // cast.
        PENDING_LIGHT_FIELDS.add(new LightField(level.dimension(), placed, currentTime + LIGHT_DURATION_TICKS));

        // 8 fire damage and 8 s of fire to hostile mobs and players other than the caster
        for (LivingEntity target : ClassAbilityHandler.nearby(player, LIGHT_RADIUS)) {
            if (target instanceof Enemy || target instanceof Player) {
                ClassAbilityHandler.registerAbilityDamage(player, target);
                // The damage source names the caster as attacker, alongside the registration just
                // above.
                target.hurt(level.damageSources().source(DamageTypes.ON_FIRE, player), 8.0f);
                // 160 ticks keeps the target burning for 8 s.
                target.setRemainingFireTicks(160);
                level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 1.0, target.getZ(),
                        10, 0.3, 0.5, 0.3, 0.02);
            }
        }

        // Sixty end-rod particles mark the cast around the caster, spread 3 blocks sideways and 2
        // vertically.
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                60, 3.0, 2.0, 3.0, 0.1);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0F, 1.5F);
    }

    /**
     * Called every server tick for each level: removes the expired light fields of that level,
     * restoring only positions that are still light blocks.
     */
    public static void tickLightBlocks(ServerLevel level, long gameTime) {
        Iterator<LightField> iterator = PENDING_LIGHT_FIELDS.iterator();
        while (iterator.hasNext()) {
            LightField field = iterator.next();
            // Fields from other dimensions are skipped here and handled when their own level is
            // ticked.
            if (field.dimension().equals(level.dimension()) && gameTime >= field.expiryTime()) {
                for (BlockPos pos : field.positions()) {
                    // A position where the light block has since been replaced is left alone, so
                    // the new block survives.
                    if (level.getBlockState(pos).is(Blocks.LIGHT)) {
                        level.removeBlock(pos, false);
                    }
                }
                // Removing through the iterator lets expired fields be dropped during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }
}
