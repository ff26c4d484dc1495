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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload with no fields, sent from client to server to cast Lich Zen ability 2; every check and
 * effect runs on the server.
 */
public record UseLichZenAbility2Packet() implements CustomPacketPayload {

    public static final Type<UseLichZenAbility2Packet> TYPE = new Type<>(
            WelmeliaMod.id("use_lich_zen_ability2"));

    /**
     * The packet carries no data, so the codec writes nothing and always decodes to the same
     * instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UseLichZenAbility2Packet> STREAM_CODEC =
            StreamCodec.unit(new UseLichZenAbility2Packet());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Store summoned phantom data for despawn handling
    public static final Map<UUID, List<SummonData>> SUMMONED_PHANTOMS = new HashMap<>();

    /**
     * One tracked summon: which phantom it is and the game tick at which it is due to despawn.
     */
    public static class SummonData {
        public final UUID phantomUUID;
        public final long despawnTime;

        public SummonData(UUID phantomUUID, long despawnTime) {
            this.phantomUUID = phantomUUID;
            this.despawnTime = despawnTime;
        }
    }

    /**
     * Order of checks: class, Self Contact III, unlock, then cooldown; a failed check sends a
     * message (or nothing, for the wrong class or on cooldown) and leaves the cooldown unchanged.
     */
    public static void handle(UseLichZenAbility2Packet packet, IPayloadContext context) {
        // Deferred to the main server thread so the level and player data are not touched from the
        // network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

            if (cap.getPlayerClass() != PlayerClass.LICH_ZEN) return;

            // Self Contact III blocks this ability completely
            if (cap.isLichZenSelfContactActive(3)) {
                player.sendSystemMessage(Component.literal("§cSelf Contact III: Ability 2 is disabled!"));
                return;
            }

            // Check if ability is unlocked (based on advancement)
            boolean requireAdvancements = player.level().getGameRules().getBoolean(ModGameRules.REQUIRE_ADVANCEMENTS_FOR_ABILITIES);
            if (!ModGameRules.isAbilityUsable(cap.isAbility2Unlocked(), requireAdvancements)) {
                player.sendSystemMessage(Component.literal("§cAbility 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
                return;
            }

            // Cooldowns are stored as absolute game-tick end times, so the ability is ready once
            // the current tick reaches the stored value.
            long currentTime = player.level().getGameTime();
            long cooldownEnd = cap.getAbility2Cooldown();

            if (currentTime >= cooldownEnd) {
                int soulCount = cap.getSoulCount();

                // Summon phantoms
                summonPhantoms(player, soulCount);

                // Lich Zen levitates while casting
                player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 8 * 20, 1, false, true));

                // Set 25 second cooldown (adjusted by gamerule)
                int cooldownPercent = player.level().getGameRules().getInt(ModGameRules.ABILITY_COOLDOWN_PERCENT);
                // Base cooldown in ticks at 20 ticks per second; the gamerule percent then scales
                // it.
                long baseCooldown = 25 * 20; // 500 ticks (25 seconds)
                long adjustedCooldown = ModGameRules.calculateAdjustedCooldown(baseCooldown, cooldownPercent);
                // Ready time is written after summoning, so a cast on cooldown summons nothing and
                // does not extend it.
                cap.setAbility2Cooldown(currentTime + adjustedCooldown);

                // Sync cooldown to client
                ModNetworking.sendToPlayer(new SyncCooldownPacket(
                        cap.getAbilityCooldown(),
                        cap.getAbility2Cooldown(),
                        cap.getAbility3Cooldown(),
                        cap.getAbility4Cooldown(),
                        cap.getDashCooldown()
                ), player);
            }
        });
    }

    /**
     * Spawns the phantoms in a ring above the caster, gives them owner-aware targeting, and
     * records each for timed despawn.
     */
    private static void summonPhantoms(ServerPlayer player, int soulCount) {
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();
        // Every phantom from one cast shares this despawn tick: 600 ticks after summoning.
        long despawnTime = currentTime + (30 * 20); // 30 seconds

        // The per-player list is created on first use and appended to on every cast, so casts
        // accumulate entries.
        List<SummonData> summonList = SUMMONED_PHANTOMS.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        // Number of phantoms based on soul count
        // Base: 6 phantoms, +2 phantoms every 25 souls
        int numPhantoms = 6 + (2 * (soulCount / 25));

        // Integer division makes souls count in whole steps: 0 to 24 souls give 6 phantoms, 50
        // give 10, 100 give 14.
        for (int i = 0; i < numPhantoms; i++) {
            // Spawn phantoms in a circle around the player
            double angle = ((double) i / numPhantoms) * 2 * Math.PI;
            double radius = 3.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = 5.0; // High up above the player

            Phantom phantom = new Phantom(EntityType.PHANTOM, level);
            phantom.setPos(
                    player.getX() + offsetX,
                    player.getY() + offsetY,
                    player.getZ() + offsetZ
            );

            // Tag as Lich Zen minion
            phantom.addTag("LichZenMinion");
            // The owner UUID is stored in a tag so other code can match a phantom to its caster
            // from the entity alone.
            phantom.addTag("LichZenOwner:" + player.getUUID().toString());

            // Prevent despawning
            phantom.setPersistenceRequired();

            // If soul count >= 100, give Fire Resistance
            if (soulCount >= 100) {
                // Integer.MAX_VALUE duration keeps the effect for the phantom's whole life.
                phantom.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE,
                        Integer.MAX_VALUE, 0, false, false));
            }

            // Clear all existing target goals
            phantom.targetSelector.getAvailableGoals().clear();

            // Priority 1: Defend Lich Zen from attackers
            phantom.targetSelector.addGoal(1, new DefendOwnerGoal(phantom, player.getUUID()));

            // Priority 2: Copy Lich Zen's attack targets
            phantom.targetSelector.addGoal(2, new CopyOwnerTargetGoal(phantom, player.getUUID()));

            // Priority 3: Attack hostile mobs nearby
            phantom.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                    phantom,
                    Mob.class,
                    10, // random interval
                    true, // must see target
                    false, // must reach target
                    (target) -> target instanceof Enemy && target != player && !target.getTags().contains("LichZenMinion")
            ));

            // Priority 4: Attack OTHER players (not Lich Zen, not contracted to Lich Zen)
            phantom.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                    phantom,
                    Player.class,
                    10, // random interval
                    true, // must see target
                    false, // must reach target
                    (target) -> {
                        // The caster is never a target; only server players are considered.
                        if (target.getUUID().equals(player.getUUID()) || !(target instanceof ServerPlayer targetPlayer)) return false;

                        // Skip creative and spectator players
                        if (targetPlayer.isCreative() || targetPlayer.isSpectator()) return false;

                        // Check if target has a contract with Lich Zen
                        PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);

                        // If no contract, attack
                        if (!targetCap.hasContract()) return true;

                        // If contract is broken, attack
                        if (targetCap.hasContractBroken()) return true;

                        // If contract is with someone else (not Lich Zen), attack
                        UUID contractedWith = targetCap.getContractWith();
                        // A null partner counts as not contracted to this caster, so that player
                        // is attacked.
                        if (contractedWith == null || !contractedWith.equals(player.getUUID())) {
                            return true;
                        }

                        // Contract with Lich Zen - don't attack
                        return false;
                    }
            ));

            // Apply Self Contact II buffs if active
            PlayerClassData lichCap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The caster's data is read again for each phantom, though it is the same data loaded
            // by the caller.
            if (lichCap.isLichZenSelfContactActive(2)) {
                phantom.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, 3, false, false)); // Strength 4
                phantom.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, Integer.MAX_VALUE, 0, false, false));
                phantom.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 1, false, false));
            }

            // Spawn the phantom
            level.addFreshEntity(phantom);

            // Add to despawn tracking
            summonList.add(new SummonData(phantom.getUUID(), despawnTime));

            // Spawn particles
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    phantom.getX(), phantom.getY(), phantom.getZ(),
                    15, 0.3, 0.3, 0.3, 0.05);

            level.sendParticles(ParticleTypes.SMOKE,
                    phantom.getX(), phantom.getY(), phantom.getZ(),
                    10, 0.2, 0.2, 0.2, 0.02);
        }

        // Play summon sound
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.7f);

        // Create summoning circle particles around player
        for (int i = 0; i < 40; i++) {
            // 40 points on a 2-block ring at chest height, giving one particle every 9 degrees.
            double angle = (i / 40.0) * 2 * Math.PI;
            double radius = 2.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    player.getX() + offsetX, player.getY() + 1.5, player.getZ() + offsetZ,
                    1, 0.1, 0.2, 0.1, 0.03);
        }
    }
}
