/*
 * Applies each class's passive rules and advances timed ability state on the server. Every player
 * tick first expires or drives the timers kept in the player's PlayerClassData and in the ability
 * packet classes' static maps. It then recomputes all class attribute modifiers and runs that
 * class's passives. The server tick separately advances the kick, wall-hit and temporary-block
 * lists and prunes the hit records. The damage, death, drop, effect, targeting, block, item and
 * size handlers read the same data, and ABILITY_HITS lets ability damage count as the player's
 * kill; all static collections are shared by every player and held only in memory.
 */
package com.welmelia.event;

import com.welmelia.ModGameRules;
import com.welmelia.WelmeliaMod;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.LordAbilitySavedData;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncCarrotRushPacket;
import com.welmelia.network.SyncSilentStunPacket;
import com.welmelia.network.SyncSoulCountPacket;
import com.welmelia.network.SyncStunPacket;
import com.welmelia.network.SyncWarpPacket;
import com.welmelia.network.UseIceAgeAbility1Packet;
import com.welmelia.network.UseIceAgeAbility2Packet;
import com.welmelia.network.UseIceAgeAbility4Packet;
import com.welmelia.network.UseKrystellAbility3Packet;
import com.welmelia.network.UseKrystellAbility4Packet;
import com.welmelia.network.UseLichZenAbility1Packet;
import com.welmelia.network.UseLichZenAbility2Packet;
import com.welmelia.network.UseLordAbility2Packet;
import com.welmelia.network.UseLordAbility4Packet;
import com.welmelia.network.UseRabbitAbility3Packet;
import com.welmelia.network.UseSelfDestructAbilityPacket;
import com.welmelia.network.UseWorldEaterAbility4Packet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The class passives (PlayerClass.getDescription, ClassInfoScreen) and the timed state that the
 * ability payloads set: ticking it, ending it and the static calls the payloads make. Registered
 * as an instance on the game bus and runs on both sides; everything except the hitbox size and
 * the item-use speeds acts on the server only. Attribute modifiers use fixed welmelia: ids and
 * are recomputed every player tick, so a class change takes them away by itself.
 */
public class ClassAbilityHandler {

    // Ability hits by target: the player is credited with a kill that follows within 5 s
    private record AbilityHit(UUID attacker, long time) {}
    /**
     * One entry per target, written by registerAbilityDamage. A later ability hit overwrites it,
     * so the last ability user is credited. killer() reads the map, and onServerTick prunes it
     * every 200 ticks.
     */
    private static final Map<UUID, AbilityHit> ABILITY_HITS = new HashMap<>();
    /**
     * In ticks. It is compared with >, so a death exactly 100 ticks after the hit still counts.
     */
    private static final long ABILITY_KILL_WINDOW = 100;

    // Last tick two players hurt each other, keyed by the pair (either order)
    private static final Map<String, Long> PVP_HITS = new HashMap<>();

    // Rabbit Kick: targets flying after a kick, watched for a wall
    private record KickCheck(UUID playerUUID, LivingEntity target, Vec3 direction, long endTime) {}
    /**
     * Holds the target entity itself. onServerTick walks the list every tick and drops an entry
     * when the target dies, hits a wall or runs out of time.
     */
    private static final List<KickCheck> KICK_CHECKS = new ArrayList<>();

    // Water and lava turned solid under walking players; put back 5 s later
    private record TempBlock(ServerLevel level, BlockPos pos, BlockState original, Block placed, long revertTime) {}
    /**
     * One list for every level. Each entry keeps the state it replaced, which onServerTick
     * restores once revertTime has passed and no player stands on the block.
     */
    private static final List<TempBlock> TEMP_BLOCKS = new ArrayList<>();

    // Portal Demon Emergency Escape: next tick it may trigger again (45 s cooldown)
    private static final Map<UUID, Long> ESCAPE_COOLDOWNS = new HashMap<>();

    // Set while a Time Dragon's effect is re-added with its changed duration, or restored by Reversal
    public static boolean adjustingEffect = false;

    /* ======================================================================================
     * Static calls made by the ability payloads
     * ====================================================================================== */

    /**
     * Called before an ability hurts target, so that its death in the next 5 s counts as a kill
     * by attacker (loot, XP, souls, contract bonuses).
     */
    public static void registerAbilityDamage(Player attacker, Entity target) {
        // put replaces any earlier hit on this target; the time is the hitter's level game time.
        ABILITY_HITS.put(target.getUUID(), new AbilityHit(attacker.getUUID(), attacker.level().getGameTime()));
    }

    /**
     * A Lich Zen cannot offer a contract to a player they fought in the last 20 s.
     */
    public static boolean canOfferContract(UUID lich, UUID target, long gameTime) {
        // pairKey gives the same key for either order, so a hit in either direction blocks the
        // offer.
        Long lastHit = PVP_HITS.get(pairKey(lich, target));
        // 400 ticks is 20 s. null means no recorded hit, or one already pruned; onServerTick
        // prunes only entries older than 400 ticks, so pruning never ends the window early.
        return lastHit == null || gameTime - lastHit >= 400;
    }

    /**
     * Lucky Rush halves the Rabbit's cooldowns.
     */
    public static double getCarrotRushCooldownMultiplier(ServerPlayer player) {
        // The rush counts only while its flag is set and now is before its end time.
        return luckyRush(player.getData(ModAttachmentTypes.PLAYER_CLASS), player.level().getGameTime()) ? 0.5 : 1.0;
    }

    /**
     * Lucky Rush: 90 s of Saturation I, Strength II, Haste III, +1 step height (applyModifiers),
     * half cooldowns, no carrots and unlimited totem saves.
     */
    public static void triggerLuckyRush(ServerPlayer player, PlayerClassData cap) {
        // 1800 ticks is 90 s. The value is an absolute game time that tickTimedState compares
        // against to end the rush.
        long endTime = player.level().getGameTime() + 1800;
        cap.setCarrotRushActive(true);
        cap.setCarrotRushEndTime(endTime);
        // Amplifiers count from 0: 0 is Saturation I, 1 is Strength II, 2 is Haste III. All three
        // run out on the same tick the rush ends.
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 1800, 0));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 1));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 1800, 2));
        // Tells the client the rush is on and when it ends.
        ModNetworking.sendToPlayer(new SyncCarrotRushPacket(true, endTime), player);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.5F);
        player.sendSystemMessage(Component.literal("§6§lLUCKY RUSH!§r §fCooldowns halved and totem saves for §e90 seconds§f!"));
    }

    /**
     * Keeps a kicked target flying along direction for the given ticks; hitting a wall makes it
     * explode for 8 damage to the entities around it.
     */
    public static void scheduleKickCollisionCheck(ServerPlayer player, LivingEntity target, Vec3 direction, int ticks) {
        // The end time is in the target's level time, which onServerTick checks the entry against.
        KICK_CHECKS.add(new KickCheck(player.getUUID(), target, direction, target.level().getGameTime() + ticks));
    }

    /**
     * Takes away the Lich Zen's soul bonuses (speed, health, break speed) at once, after a class
     * change or a soul reset: the class modifiers are recomputed from the player's data now
     * rather than on their next tick.
     */
    public static void removeAllLichZenBuffs(ServerPlayer player) {
        // applyModifiers reads the player's current class. Once that is no longer Lich Zen, the
        // soul count is taken as 0 and every soul-based modifier is removed.
        applyModifiers(player, player.getData(ModAttachmentTypes.PLAYER_CLASS), player.level().getGameTime());
    }

    /**
     * Ends every contract with this Lich Zen: online contractors now, offline ones in their saved data.
     */
    public static void breakAllContractsForLichZen(ServerPlayer lich) {
        // Saved files are handled first, with no contractor, so every player file is checked; the
        // loop below then clears the online players' live data.
        endOfflineContracts(lich.server, lich.getUUID(), null);
        int ended = 0;
        for (ServerPlayer other : lich.server.getPlayerList().getPlayers()) {
            PlayerClassData otherCap = other.getData(ModAttachmentTypes.PLAYER_CLASS);
            // The Lich's UUID is on the left, so a contractor whose partner is null never matches.
            if (lich.getUUID().equals(otherCap.getContractWith())) {
                clearContract(otherCap);
                other.sendSystemMessage(Component.literal("§d§l[CONTRACT TERMINATED]§r §f"
                        + lich.getName().getString() + " is no longer a Lich Zen. Your contract has ended."));
                ended++;
            }
        }
        // Only online contracts are counted here; endOfflineContracts reports no count.
        lich.sendSystemMessage(Component.literal("§d§l[CONTRACTS ENDED]§r §f" + ended
                + " online contract(s) ended; offline contractors are released when they log in."));
    }

    /**
     * Ends the contracts with lich in the saved data of offline players (only contractor's when not
     * null, as TerminateContractPacket does), so they log in released, after a restart too.
     */
    public static void endOfflineContracts(MinecraftServer server, UUID lich, UUID contractor) {
        // listFiles gives null when the folder cannot be listed, and that case is treated as no
        // files below.
        File[] files = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile().listFiles((dir, name) -> name.endsWith(".dat"));
        for (File file : files == null ? new File[0] : files) {
            // Player files are named by UUID, so when a contractor is given only that one file is
            // opened.
            if (contractor != null && !file.getName().equals(contractor + ".dat")) {
                continue;
            }
            try {
                // Reads the whole compressed player tag with no size limit on the read.
                CompoundTag playerData = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
                // The attachment sits under neoforge:attachments as welmelia:player_class. It is
                // decoded into a fresh PlayerClassData so that clearContract can work on it.
                CompoundTag attachments = playerData.getCompound("neoforge:attachments");
                PlayerClassData data = new PlayerClassData();
                data.deserializeNBT(server.registryAccess(), attachments.getCompound("welmelia:player_class"));
                // A file is rewritten only when its contract names this Lich; every other file is
                // left as it was read.
                if (lich.equals(data.getContractWith())) {
                    clearContract(data);
                    // The cleared data replaces the old attachment tag, and the whole player tag
                    // is written back to the same file.
                    attachments.put("welmelia:player_class", data.serializeNBT(server.registryAccess()));
                    NbtIo.writeCompressed(playerData, file.toPath());
                }
            } catch (IOException e) {
                // A failure on one file is logged, and the loop goes on to the next file.
                WelmeliaMod.LOGGER.error("Could not end the contract saved in {}", file, e);
            }
        }
    }

    /**
     * After a class change away from Lavadon: takes away its armor, toughness and step height (the
     * class modifiers recomputed now) and its kept effects.
     */
    public static void removeAllLavadonBuffs(ServerPlayer player) {
        // The modifiers are recomputed from the current class first. The effects below are then
        // removed outright, whatever gave them.
        applyModifiers(player, player.getData(ModAttachmentTypes.PLAYER_CLASS), player.level().getGameTime());
        player.removeEffect(MobEffects.FIRE_RESISTANCE);
        player.removeEffect(MobEffects.SATURATION);
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
    }

    /* ======================================================================================
     * Ticks
     * ====================================================================================== */

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks stop here; all the tick work below is server state.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        long now = player.level().getGameTime();

        // Timers expire before the modifiers are recomputed, so a state that ends this tick loses
        // its modifiers on the same tick.
        tickTimedState(player, cap, now);
        applyModifiers(player, cap, now);

        switch (cap.getPlayerClass()) {
            case PORTAL_DEMON -> tickPortalDemon(player, cap, now);
            case CYBORG -> keepEffect(player, MobEffects.SATURATION, 0);
            case ICE_AGE -> tickIceAge(player, cap, now);
            case RABBIT -> {
                // Amplifier 3 is Jump Boost IV; Speed and Haste are kept at level II.
                keepEffect(player, MobEffects.JUMP, 3);
                keepEffect(player, MobEffects.MOVEMENT_SPEED, 1);
                keepEffect(player, MobEffects.DIG_SPEED, 1);
            }
            case KRYSTELL -> {
                // Krystell's food and air are topped up every tick rather than covered by effects.
                player.getFoodData().setFoodLevel(20);
                player.setAirSupply(player.getMaxAirSupply());
            }
            case LICH_ZEN -> tickLichZen(player, cap, now);
            case LAVADON -> tickLavadon(player, cap, now);
            case TIME_DRAGON -> tickTimeDragon(player, now);
            case VOID_LORD -> tickVoidLord(player, cap, now);
            case WORLD_EATER -> tickWorldEater(player, cap, now);
            case LORD_OF_THE_BURNING_SKIES -> {
                keepEffect(player, MobEffects.FIRE_RESISTANCE, 0);
                keepEffect(player, MobEffects.DAMAGE_RESISTANCE, 1);
                keepEffect(player, MobEffects.SATURATION, 0);
                // Speed IV while on magma, held only as long as the player stands on it
                // (briefEffect).
                if (standsOn(player, Blocks.MAGMA_BLOCK)) {
                    briefEffect(player, MobEffects.MOVEMENT_SPEED, 3);
                }
                if (cap.isLordLavaWalkEnabled()) {
                    // While the toggle is on, water under the Lord becomes stone and lava becomes
                    // magma block.
                    walkOnLiquid(player, Blocks.STONE, Blocks.MAGMA_BLOCK);
                }
            }
            default -> { }
        }

        // Undead by contract: burns in sunlight unless a helmet covers the head
        if (now % 20 == 0 && cap.isUndeadByContract() && cap.getPlayerClass() != PlayerClass.LICH_ZEN
                && player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            // Lich Zen is left out here because tickLichZen burns it by its own soul rule. This
            // runs once a second and keeps fire at 8 s or more, so an undead contractor burns
            // without a break.
            burnInSunlight(player);
        }

        // Contract auto-repair: +3 durability per second, doubled by Pact Amplify
        if (now % 20 == 0 && cap.hasContract()) {
            // contractLevel gives 1 per contract holding buff 2, or 2 while Pact Amplify doubles
            // it. Repair is therefore 3, 6, 9 or 12, and 0 without that buff.
            int repair = 3 * contractLevel(cap, 2, now);
            if (repair > 0) {
                // Any damaged stack in the inventory is repaired.
                repairItems(player, repair, stack -> true);
            }
        }

        // The hitbox follows class, form and disguise (EntityEvent.Size below)
        if (now % 20 == 0) {
            // refreshDimensions re-runs onEntitySize. Because it runs once a second, a new size
            // can take up to 20 ticks to apply.
            player.refreshDimensions();
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Overworld time drives only the Krystell and pruning checks here; the kick and block
        // entries compare against their own level's time.
        long now = server.overworld().getGameTime();

        // Rabbit Kick: keep the target flying; a wall hit explodes for 8 damage
        KICK_CHECKS.removeIf(check -> {
            // The lambda returns true to remove the entry.
            LivingEntity target = check.target();
            // Ends when the target dies or once its level time passes the end.
            if (!target.isAlive() || target.level().getGameTime() > check.endTime()) {
                return true;
            }
            // horizontalCollision is set when the last move was stopped sideways, which counts as
            // hitting a wall.
            if (target.horizontalCollision) {
                // getPlayer returns null if the kicker has left; kickImpact still hurts but then
                // credits no one.
                kickImpact(server.getPlayerList().getPlayer(check.playerUUID()), target);
                return true;
            }
            // Horizontal speed is reset to 0.8 times the kick direction each tick. Vertical speed
            // is kept, so gravity still acts.
            target.setDeltaMovement(check.direction().x * 0.8, target.getDeltaMovement().y, check.direction().z * 0.8);
            // hurtMarked makes the server send the new velocity to clients.
            target.hurtMarked = true;
            return false;
        });

        // Krystell Frenzy: knocked entities that hit a wall within 1 s take 4 extra damage
        // Hurt after the sweep, since a hurt puts the target back into KNOCKED_ENTITIES (onDamagePost)
        Map<LivingEntity, ServerPlayer> wallHits = new LinkedHashMap<>();
        // Entries are keyed by the knocked entity's UUID and carry the Krystell's UUID and the
        // knock time.
        UseKrystellAbility4Packet.KNOCKED_ENTITIES.entrySet().removeIf(entry -> {
            ServerPlayer krystell = server.getPlayerList().getPlayer(entry.getValue().playerUUID);
            // An entry is dropped when the Krystell is offline or more than 20 ticks (1 s) have
            // passed. It is also dropped when the entity is not in the Krystell's level or is
            // dead.
            if (krystell == null || now - entry.getValue().knockTime > 20
                    || !(krystell.serverLevel().getEntity(entry.getKey()) instanceof LivingEntity target) || !target.isAlive()) {
                return true;
            }
            // Still in the air: the entry is kept for a later tick.
            if (!target.horizontalCollision) {
                return false;
            }
            // Collected and removed now; the hurt waits until removeIf has finished.
            wallHits.put(target, krystell);
            return true;
        });
        // LinkedHashMap keeps the order in which the wall hits were found.
        wallHits.forEach((target, krystell) -> {
            registerAbilityDamage(krystell, target);
            // Clearing invulnerableTime stops the hurt cooldown from a recent hit from swallowing
            // this damage.
            target.invulnerableTime = 0;
            target.hurt(target.damageSources().playerAttack(krystell), 4.0f);
            // The wall hit is not a knock of its own: once per knock, not every tick against the wall
            UseKrystellAbility4Packet.KNOCKED_ENTITIES.remove(target.getUUID());
        });

        // Water and lava walking: put the liquid back once nobody stands on it
        TEMP_BLOCKS.removeIf(temp -> {
            // Kept while revertTime is still ahead or any player's box touches the block space
            // above. The AABB of pos.above() is one full block.
            if (temp.level().getGameTime() < temp.revertTime()
                    || !temp.level().getEntitiesOfClass(Player.class, new AABB(temp.pos().above())).isEmpty()) {
                return false;
            }
            // Restored only if the block is still the one placed. If something else has replaced
            // it, the entry is dropped and the block left as it is.
            if (temp.level().getBlockState(temp.pos()).is(temp.placed())) {
                temp.level().setBlockAndUpdate(temp.pos(), temp.original());
            }
            return true;
        });

        // Every 200 ticks (10 s), the hit records past their windows are pruned.
        if (now % 200 == 0) {
            ABILITY_HITS.values().removeIf(hit -> now - hit.time() > ABILITY_KILL_WINDOW);
            PVP_HITS.values().removeIf(time -> now - time > 400);
        }
    }

    /**
     * Ends (and while running, drives) the timed state the ability payloads leave on a player.
     */
    private static void tickTimedState(ServerPlayer player, PlayerClassData cap, long now) {
        // The game rule silences only the Time Delay, Warp and Void Escape messages; the other
        // messages below are always sent.
        boolean notify = player.level().getGameRules().getBoolean(ModGameRules.SHOW_CLASS_NOTIFICATIONS);

        // Lich Zen stun: frozen in place until it ends
        if (cap.isStunned()) {
            // Stun end times are absolute game times.
            if (now >= cap.getStunEndTime()) {
                cap.setStunned(false);
                cap.setStunEndTime(0);
                // Both the stun and the silent stun are cleared on the client.
                ModNetworking.sendToPlayer(new SyncStunPacket(false, 0), player);
                ModNetworking.sendToPlayer(new SyncSilentStunPacket(0), player);
                player.sendSystemMessage(Component.literal("§aYou are no longer stunned."));
            } else {
                // x and z go to 0 and y is capped at 0. A stunned player can still fall but cannot
                // move sideways or jump.
                player.setDeltaMovement(0, Math.min(0, player.getDeltaMovement().y), 0);
                player.hurtMarked = true;
            }
        }

        // Time Delay: 10% of the nullified damage arrives at the end
        if (cap.isTimeDelayActive() && now >= cap.getTimeDelayEndTime()) {
            // Example: 50 damage nullified during the delay arrives as 5 magic damage.
            float delayed = cap.getTimeDelayDamageAccumulated() * 0.1f;
            // Reset before the hurt, so onIncomingDamage no longer sees Time Delay active and lets
            // this damage through instead of banking it again.
            cap.resetTimeDelay();
            if (delayed > 0) {
                player.serverLevel().sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 1.0, 0.5, 0.5);
                player.hurt(player.damageSources().magic(), delayed);
            }
            if (notify) {
                player.sendSystemMessage(Component.literal(String.format("§e[TIME DELAY]§r §fEnded. You took §c%.1f§f delayed damage.", delayed)));
            }
        }

        // Warp: unused charges are lost
        if (cap.isWarpActive() && now >= cap.getWarpEndTime()) {
            // resetWarp clears the warp state, and the client is told the warp is over.
            cap.resetWarp();
            ModNetworking.sendToPlayer(new SyncWarpPacket(false, 0, 0), player);
            if (notify) {
                player.sendSystemMessage(Component.literal("§e[WARP]§r §fWarp has ended."));
            }
        }

        // Void Pull: entities within 30 blocks drawn to the singularity, 2 magic damage a second
        if (cap.isVoidPullActive()) {
            // An expired pull is reset; otherwise the singularity acts this tick.
            if (now >= cap.getVoidPullEndTime()) {
                cap.resetVoidPull();
            } else {
                tickVoidPull(player, cap, now);
            }
        }

        // Only the window is closed here; the escape itself fires from onDamagePost while the
        // window is open.
        if (cap.isVoidEscapeActive() && now >= cap.getVoidEscapeEndTime()) {
            cap.resetVoidEscape();
            if (notify) {
                player.sendSystemMessage(Component.literal("§5[VOID ESCAPE]§r §fVoid Escape has ended."));
            }
        }

        // World Eater Consume: a 75 degree cone pulled in for 10 s
        if (cap.isWorldEaterConsumeActive()) {
            // Same pattern as Void Pull: reset on expiry, otherwise the cone acts this tick.
            if (now >= cap.getWorldEaterConsumeEndTime()) {
                cap.resetWorldEaterConsume();
            } else {
                tickConsume(player, cap, now);
            }
        }

        // World Eater War Mode: flame and soul aura, then the modifiers go
        if (cap.isWorldEaterWarModeActive()) {
            if (now >= cap.getWorldEaterWarModeEndTime()) {
                cap.resetWorldEaterWarMode();
                // War Mode's modifiers are taken off here by the ids UseWorldEaterAbility4Packet
                // defines for them.
                removeModifier(player, Attributes.ARMOR, UseWorldEaterAbility4Packet.WAR_MODE_ARMOR_ID);
                removeModifier(player, Attributes.ARMOR_TOUGHNESS, UseWorldEaterAbility4Packet.WAR_MODE_ARMOR_TOUGHNESS_ID);
                removeModifier(player, Attributes.ATTACK_DAMAGE, UseWorldEaterAbility4Packet.WAR_MODE_ATTACK_DAMAGE_ID);
                removeModifier(player, Attributes.BLOCK_BREAK_SPEED, UseWorldEaterAbility4Packet.WAR_MODE_BLOCK_BREAK_SPEED_ID);
                player.sendSystemMessage(Component.literal("§4[WAR MODE]§r §fWar Mode has ended."));
            } else if (now % 5 == 0) {
                // Particles every 5 ticks while War Mode runs.
                aura(player, ParticleTypes.FLAME, 4);
                aura(player, ParticleTypes.SOUL_FIRE_FLAME, 4);
            }
        }

        // Ice Shield's knockback immunity
        Long shieldEnd = UseIceAgeAbility2Packet.ICE_SHIELD_END_TIMES.get(player.getUUID());
        // The map holds absolute end times. On expiry the entry and its knockback modifier are
        // removed together.
        if (shieldEnd != null && now >= shieldEnd) {
            UseIceAgeAbility2Packet.ICE_SHIELD_END_TIMES.remove(player.getUUID());
            removeModifier(player, Attributes.KNOCKBACK_RESISTANCE, UseIceAgeAbility2Packet.ICE_SHIELD_KNOCKBACK_ID);
        }

        // Pact Amplify's doubled contract buffs
        if (cap.getContractBuffDoubledEndTime() != 0 && now >= cap.getContractBuffDoubledEndTime()) {
            // 0 means not doubled. contractLevel doubles only while now is before this time, so
            // resetting it to 0 is enough.
            cap.setContractBuffDoubledEndTime(0);
            player.sendSystemMessage(Component.literal("§d[PACT AMPLIFY]§r §fYour contract buff is no longer doubled."));
        }
        if (cap.getSecondContractBuffDoubledEndTime() != 0 && now >= cap.getSecondContractBuffDoubledEndTime()) {
            // The second contract's doubling ends without a message.
            cap.setSecondContractBuffDoubledEndTime(0);
        }

        // Clears Lucky Rush and tells the client; luckyRush() already reads false from the end
        // time on.
        if (cap.isCarrotRushActive() && now >= cap.getCarrotRushEndTime()) {
            cap.setCarrotRushActive(false);
            cap.setCarrotRushEndTime(0);
            ModNetworking.sendToPlayer(new SyncCarrotRushPacket(false, 0), player);
            player.sendSystemMessage(Component.literal("§6[LUCKY RUSH]§r §fLucky Rush has ended."));
        }

        // The ability packet classes and the helpers below advance their own per-player state
        // after the timers above.
        UseKrystellAbility4Packet.updateFrenzy(player, now);
        UseLordAbility2Packet.tickScheduledStrikes(player);
        UseRabbitAbility3Packet.updateEarthquake(player, now);
        tickWrath(player, now);
        tickFrostAura(player, now);
        tickBlizzard(player, now);
        tickMinions(player, now);
    }

    /**
     * Class attribute modifiers. Each id is set to the amount the player's class and state give
     * now, and removed where that is 0.
     */
    private static void applyModifiers(ServerPlayer player, PlayerClassData cap, long now) {
        PlayerClass playerClass = cap.getPlayerClass();
        // Form and souls are read only for their own class, so values left in the data by another
        // class give 0.
        int form = playerClass == PlayerClass.PORTAL_DEMON ? cap.getBodyForm() : 0;
        int souls = playerClass == PlayerClass.LICH_ZEN ? cap.getSoulCount() : 0;
        // ADD_VALUE adds to the base value. ADD_MULTIPLIED_TOTAL multiplies the final value by 1
        // plus the amount, so 1.0 is 2x and 3.0 is 4x.
        AttributeModifier.Operation add = AttributeModifier.Operation.ADD_VALUE;
        AttributeModifier.Operation multiply = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

        // Flat armor points per class; an amount of 0 removes the modifier.
        setModifier(player, Attributes.ARMOR, "class_armor", switch (playerClass) {
            case KRYSTELL -> 20;
            case LAVADON -> 30;
            case TIME_DRAGON -> 14;
            default -> 0;
        }, add);
        setModifier(player, Attributes.ARMOR_TOUGHNESS, "class_armor_toughness", playerClass == PlayerClass.LAVADON ? 18 : 0, add);
        // Lich Zen health uses integer division of the soul count: 37 souls give 3 health, 100
        // souls give 10.
        double health = switch (playerClass) {
            case KRYSTELL -> 20;
            case LORD_OF_THE_BURNING_SKIES -> 60;
            case WORLD_EATER -> 80;
            case LICH_ZEN -> souls / 10;
            default -> 0;
        };
        setModifier(player, Attributes.MAX_HEALTH, "class_max_health", health, add);
        // Health above the new maximum is cut down to it at once, for example when a Lich loses
        // souls.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        setModifier(player, Attributes.ATTACK_DAMAGE, "class_attack_damage", playerClass == PlayerClass.KRYSTELL ? 3 : 0, add);
        // Knockback resistance 1 is full immunity.
        setModifier(player, Attributes.KNOCKBACK_RESISTANCE, "class_knockback_resistance", playerClass == PlayerClass.KRYSTELL ? 1 : 0, add);

        // Speeds: Krystell 2x, Portal Demon form 2 4x, Time Dragon 4x in water, Lich Zen +1% a soul
        double speed = playerClass == PlayerClass.KRYSTELL ? 1.0 : form == 2 ? 3.0 : souls * 0.01;
        // Example: a Lich Zen with 50 souls gets 0.5, which is 1.5x speed. Krystell's 1.0 is 2x,
        // and Portal Demon form 2's 3.0 is 4x.
        setModifier(player, Attributes.MOVEMENT_SPEED, "class_movement_speed", speed, multiply);
        // Time Dragon swims at 4x; every other class uses its land speed value for swimming as
        // well.
        setModifier(player, NeoForgeMod.SWIM_SPEED, "class_swim_speed", playerClass == PlayerClass.TIME_DRAGON ? 3.0 : speed, multiply);
        setModifier(player, Attributes.ATTACK_SPEED, "class_attack_speed", form == 2 ? 3.0 : 0, multiply);
        // World Eater's 10.0 gives 11x break speed, form 2 gets 4x, and Lich Zen gets +1% a soul.
        setModifier(player, Attributes.BLOCK_BREAK_SPEED, "class_block_break_speed",
                playerClass == PlayerClass.WORLD_EATER ? 10.0 : form == 2 ? 3.0 : souls * 0.01, multiply);
        // Form 2 adds 60 blocks to the fall distance that deals no damage.
        setModifier(player, Attributes.SAFE_FALL_DISTANCE, "class_safe_fall_distance", form == 2 ? 60 : 0, add);

        // Step height in blocks; the default arm covers Portal Demon form 3 and every class not
        // listed.
        double step = switch (playerClass) {
            case KRYSTELL -> 0.4;
            case LICH_ZEN, LAVADON -> 0.5;
            case WORLD_EATER -> 3.0;
            default -> form == 3 ? 0.5 : 0;
        };
        setModifier(player, Attributes.STEP_HEIGHT, "class_step_height", step, add);
        // This attribute carries three ids whose amounts add up. This one is contractLevel blocks
        // for buff 3, plus half a block per buff-3 contract the Lich holds. Example: two such
        // contracts with Self Contact III count 6, so 3 blocks.
        setModifier(player, Attributes.STEP_HEIGHT, "contract_step_height",
                contractLevel(cap, 3, now) + 0.5 * lichContractCount(player, 3), add);
        // +1 block only while Lucky Rush runs; it is removed on the first tick after the end time.
        setModifier(player, Attributes.STEP_HEIGHT, "lucky_rush_step_height", luckyRush(cap, now) ? 1 : 0, add);

        boolean worldEater = playerClass == PlayerClass.WORLD_EATER;
        // World Eater gets +2 blocks of block and entity reach and movement efficiency 1.
        setModifier(player, Attributes.BLOCK_INTERACTION_RANGE, "class_block_reach", worldEater ? 2 : 0, add);
        setModifier(player, Attributes.ENTITY_INTERACTION_RANGE, "class_entity_reach", worldEater ? 2 : 0, add);
        setModifier(player, Attributes.MOVEMENT_EFFICIENCY, "class_movement_efficiency", worldEater ? 1 : 0, add);
    }

    private static void tickPortalDemon(ServerPlayer player, PlayerClassData cap, long now) {
        // Saturation is kept in every form.
        keepEffect(player, MobEffects.SATURATION, 0);
        // A form's kept effects end when the form changes
        if (cap.getBodyForm() != 3) {
            // dropKeptEffect takes away only the hidden ambient instances that keepEffect gives,
            // so a potion of the same effect stays.
            dropKeptEffect(player, MobEffects.DAMAGE_RESISTANCE);
            dropKeptEffect(player, MobEffects.FIRE_RESISTANCE);
        }
        if (cap.getBodyForm() != 4) {
            dropKeptEffect(player, MobEffects.DAMAGE_BOOST);
            dropKeptEffect(player, MobEffects.JUMP);
        }
        if (cap.getBodyForm() == 3) {
            keepEffect(player, MobEffects.DAMAGE_RESISTANCE, 1);
            keepEffect(player, MobEffects.FIRE_RESISTANCE, 0);
            // Absorption IV for 600 ticks, given every 600 ticks, so it is renewed just as it runs
            // out.
            if (now % 600 == 0) {
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 3));
            }
        } else if (cap.getBodyForm() == 4) {
            keepEffect(player, MobEffects.DAMAGE_BOOST, 1);
            keepEffect(player, MobEffects.JUMP, 3);
            // Smoke every 5 ticks in form 4.
            if (now % 5 == 0) {
                aura(player, ParticleTypes.LARGE_SMOKE, 3);
            }
        }
    }

    private static void tickIceAge(ServerPlayer player, PlayerClassData cap, long now) {
        keepEffect(player, MobEffects.REGENERATION, 1);
        keepEffect(player, MobEffects.SATURATION, 0);
        // standsOn also checks the feet block, which is where snow layers and powder snow sit.
        if (standsOn(player, Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.FROSTED_ICE,
                Blocks.SNOW, Blocks.SNOW_BLOCK, Blocks.POWDER_SNOW)) {
            // briefEffect lasts 30 ticks, so Speed IV ends shortly after the player leaves ice or
            // snow.
            briefEffect(player, MobEffects.MOVEMENT_SPEED, 3);
        }
        // Air is refilled and freezing cleared every tick.
        player.setAirSupply(player.getMaxAirSupply());
        player.setTicksFrozen(0);
        if (cap.isIceAgeWaterWalkEnabled()) {
            // Water only; null leaves lava alone.
            walkOnLiquid(player, Blocks.FROSTED_ICE, null);
        }
        if (cap.isParticleAuraEnabled() && now % 5 == 0) {
            // Snowflakes every 5 ticks while the aura toggle is on.
            aura(player, ParticleTypes.SNOWFLAKE, 4);
        }
    }

    private static void tickLichZen(ServerPlayer player, PlayerClassData cap, long now) {
        // Food and air are kept full every tick.
        player.getFoodData().setFoodLevel(20);
        player.setAirSupply(player.getMaxAirSupply());
        int souls = cap.getSoulCount();
        // Needs 25 souls and the toggle: water becomes frosted ice and lava becomes obsidian.
        if (souls >= 25 && cap.isWaterLavaWalkEnabled()) {
            walkOnLiquid(player, Blocks.FROSTED_ICE, Blocks.OBSIDIAN);
        }
        // The rest of this method runs once a second.
        if (now % 20 != 0) {
            return;
        }
        // Undead: burns in direct sunlight until 75 souls
        if (souls < 75) {
            burnInSunlight(player);
        }
        // Durability contracts: +1 durability a second per contracted player
        int repair = lichContractCount(player, 2);
        // lichContractCount counts online contractors with buff 2, tripled by Self Contact III.
        // That many durability points are restored each second.
        if (repair > 0) {
            repairItems(player, repair, stack -> true);
        }
    }

    private static void burnInSunlight(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Burns only by day, out of water, rain and bubble columns, and with the eye-level block
        // open to the sky.
        if (level.isDay() && !player.isInWaterRainOrBubble()
                && level.canSeeSky(BlockPos.containing(player.getX(), player.getEyeY(), player.getZ()))) {
            // max keeps a longer fire that is already burning. 160 ticks is 8 s and it is renewed
            // every second, so the burning does not stop while the conditions hold.
            player.setRemainingFireTicks(Math.max(player.getRemainingFireTicks(), 160));
        }
    }

    private static void tickLavadon(ServerPlayer player, PlayerClassData cap, long now) {
        keepEffect(player, MobEffects.FIRE_RESISTANCE, 0);
        keepEffect(player, MobEffects.SATURATION, 0);
        // Night Vision only while in lava; it runs out on its own after the player leaves.
        if (player.isInLava()) {
            keepEffect(player, MobEffects.NIGHT_VISION, 0);
        }
        // All four golden armor pieces must be worn.
        boolean fullGold = player.getItemBySlot(EquipmentSlot.HEAD).is(Items.GOLDEN_HELMET)
                && player.getItemBySlot(EquipmentSlot.CHEST).is(Items.GOLDEN_CHESTPLATE)
                && player.getItemBySlot(EquipmentSlot.LEGS).is(Items.GOLDEN_LEGGINGS)
                && player.getItemBySlot(EquipmentSlot.FEET).is(Items.GOLDEN_BOOTS);
        if (fullGold) {
            // Resistance II while the full set is worn.
            briefEffect(player, MobEffects.DAMAGE_RESISTANCE, 1);
        }
        if (cap.isParticleAuraEnabled() && now % 5 == 0) {
            aura(player, ParticleTypes.FLAME, 4);
        }
        if (now % 20 == 0) {
            // A Lavadon takes 1 damage a second in water.
            if (player.isInWater()) {
                player.hurt(player.damageSources().generic(), 1.0f);
            }
            if (fullGold) {
                // Golden items are recognised by a description id containing golden; each gets 4
                // durability back a second.
                repairItems(player, 4, stack -> stack.getItem().getDescriptionId().contains("golden"));
            }
        }
    }

    private static void tickTimeDragon(ServerPlayer player, long now) {
        // 6x natural regeneration: 5 more hearts' halves on top of vanilla's one per 80 ticks
        if (now % 16 == 0 && player.getFoodData().getFoodLevel() >= 18 && player.isHurt()) {
            player.heal(1.0f);
        }
        // 4x climbing
        if (player.onClimbable() && player.getDeltaMovement().y > 0) {
            Vec3 motion = player.getDeltaMovement();
            // Upward speed on a climbable block is multiplied by 4 and capped at 0.8 blocks a
            // tick. For example, 0.15 becomes 0.6 and 0.25 is capped at 0.8.
            player.setDeltaMovement(motion.x, Math.min(0.8, motion.y * 4), motion.z);
            player.hurtMarked = true;
        }
    }

    private static void tickVoidLord(ServerPlayer player, PlayerClassData cap, long now) {
        keepEffect(player, MobEffects.SATURATION, 0);
        // Buffs apply at light level 4 or less, and briefEffect holds them only while it stays
        // that dark.
        if (player.serverLevel().getMaxLocalRawBrightness(player.blockPosition()) <= 4) {
            briefEffect(player, MobEffects.MOVEMENT_SPEED, 1);
            briefEffect(player, MobEffects.DIG_SPEED, 1);
            briefEffect(player, MobEffects.DAMAGE_BOOST, 0);
        }
        if (cap.isParticleAuraEnabled() && now % 5 == 0) {
            aura(player, ParticleTypes.REVERSE_PORTAL, 4);
        }
        // Void Sight: everything within 50 blocks glows
        if (cap.isVoidSightEnabled() && now % 20 == 0) {
            for (LivingEntity entity : nearby(player, 50)) {
                // Glowing for 30 ticks, renewed every 20, so it never lapses. It is ambient, with
                // no particles and no icon.
                entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 30, 0, true, false, false));
            }
        }
    }

    private static void tickWorldEater(ServerPlayer player, PlayerClassData cap, long now) {
        // Hunger V is kept at all times; starvation damage does not hurt a World Eater (isImmune).
        keepEffect(player, MobEffects.HUNGER, 4);
        // Auto-smelt the ores and raw metals in the inventory once a second
        if (cap.isWorldEaterAutoSmeltEnabled() && now % 20 == 0) {
            Inventory inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                Item result = smeltResult(stack);
                if (result != null) {
                    // The stack is replaced by the result item at the same count, so 10 raw iron
                    // become 10 iron ingots.
                    inventory.setItem(slot, new ItemStack(result, stack.getCount()));
                }
            }
        }
    }

    private static void tickVoidPull(ServerPlayer player, PlayerClassData cap, long now) {
        ServerLevel level = player.serverLevel();
        // The singularity point the ability stored.
        Vec3 center = new Vec3(cap.getVoidPullTargetX(), cap.getVoidPullTargetY(), cap.getVoidPullTargetZ());
        // Damage comes 20 ticks after the last damage tick, counted from the stored tick rather
        // than from now % 20.
        boolean damageTick = now - cap.getVoidPullLastDamageTick() >= 20;
        // The box is a 60-block cube around the point; the distance check below narrows it to a
        // 30-block sphere.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(30),
                e -> e != player && e.isAlive())) {
            Vec3 toCenter = center.subtract(entity.position());
            double distance = toCenter.length();
            if (distance > 30) {
                continue;
            }
            // Entities within half a block of the point are not moved.
            if (distance > 0.5) {
                // Up to 5 blocks a second toward the singularity
                entity.setDeltaMovement(toCenter.normalize().scale(Math.min(distance, 5.0) / 20));
                // The speed set above is min(distance, 5) / 20 blocks a tick. At 2 blocks away
                // that is 0.1 a tick; from 5 blocks on it is 0.25, or 5 blocks a second.
                entity.hurtMarked = true;
            }
            if (damageTick) {
                // Credited so that a kill by the pull counts as the Void Lord's.
                registerAbilityDamage(player, entity);
                entity.hurt(level.damageSources().magic(), 2.0f);
                level.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1, entity.getZ(), 5, 0.3, 0.5, 0.3, 0.1);
            }
        }
        if (damageTick) {
            // Stored after the loop, so every entity in range is hurt on the same tick.
            cap.setVoidPullLastDamageTick(now);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 1, center.z, 20, 1.0, 1.0, 1.0, 0.05);
        }
    }

    private static void tickConsume(ServerPlayer player, PlayerClassData cap, long now) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // Same 20-tick damage rhythm as Void Pull.
        boolean damageTick = now - cap.getWorldEaterConsumeLastDamageTick() >= 20;
        for (LivingEntity entity : nearby(player, 50)) {
            Vec3 toEntity = entity.position().subtract(player.position());
            double distance = toEntity.length();
            // Skips an entity at the player's own position, which has no direction. Also skips
            // anything more than 37.5 degrees off the look vector (cos 37.5° ≈ 0.793), giving the
            // 75-degree cone.
            if (distance <= 0 || toEntity.normalize().dot(look) < Math.cos(Math.toRadians(37.5))) {
                continue;
            }
            // Non-players within 2.5 blocks are killed outright; players are only pulled and hurt.
            if (distance <= 2.5 && !(entity instanceof Player)) {
                registerAbilityDamage(player, entity);
                entity.kill();
                continue;
            }
            // 5 blocks a second toward the World Eater
            entity.setDeltaMovement(toEntity.normalize().scale(-0.25));
            // scale(-0.25) on the unit vector pointing away from the player moves the entity 0.25
            // blocks a tick toward them.
            entity.hurtMarked = true;
            if (damageTick) {
                registerAbilityDamage(player, entity);
                // 1 damage a second, counted as a player attack.
                entity.hurt(level.damageSources().playerAttack(player), 1.0f);
                level.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getY() + 1, entity.getZ(), 3, 0.3, 0.5, 0.3, 0.02);
            }
        }
        if (damageTick) {
            cap.setWorldEaterConsumeLastDamageTick(now);
        }
    }

    /**
     * Frost Aura: Mining Fatigue and Slowness within 8 blocks, one level stronger each second up
     * to 10; taken away again when the aura ends.
     */
    private static void tickFrostAura(ServerPlayer player, long now) {
        UUID id = player.getUUID();
        // When the aura is not running, every entity it touched loses both effects and the map
        // entry is removed, so this clean-up runs only once.
        if (!UseIceAgeAbility1Packet.isFrostAuraActive(id, now)) {
            Map<UUID, Integer> affected = UseIceAgeAbility1Packet.AFFECTED_ENTITIES.remove(id);
            if (affected != null) {
                for (UUID entityId : affected.keySet()) {
                    // Only entities in the player's current level are found; others keep their
                    // effects until the 40 ticks run out.
                    if (player.serverLevel().getEntity(entityId) instanceof LivingEntity entity) {
                        entity.removeEffect(MobEffects.DIG_SLOWDOWN);
                        entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    }
                }
            }
            return;
        }
        // Strength rises once a second.
        if (now % 20 != 0) {
            return;
        }
        // A per-player map from entity to its current strength. An entity that leaves range keeps
        // its count, so it carries on from there if it comes back.
        Map<UUID, Integer> affected = UseIceAgeAbility1Packet.AFFECTED_ENTITIES.computeIfAbsent(id, k -> new HashMap<>());
        for (LivingEntity entity : nearby(player, 8)) {
            // Example: the fourth second in range gives strength 4, which is amplifier 3 or level
            // IV. From the tenth second on it stays at level X.
            int strength = Math.min(10, affected.getOrDefault(entity.getUUID(), 0) + 1);
            affected.put(entity.getUUID(), strength);
            // 40 ticks outlasts the 20-tick gap, so the effects never lapse between refreshes.
            entity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, strength - 1));
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, strength - 1));
        }
        player.serverLevel().sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1, player.getZ(), 60, 4.0, 1.0, 4.0, 0.02);
    }

    /**
     * Blizzard: 2 freeze damage a second to everything within 40 blocks for 40 s.
     */
    private static void tickBlizzard(ServerPlayer player, long now) {
        // ACTIVE_BLIZZARDS holds absolute end times.
        Long end = UseIceAgeAbility4Packet.ACTIVE_BLIZZARDS.get(player.getUUID());
        if (end == null) {
            return;
        }
        // On expiry the entry is removed and nothing more happens.
        if (now >= end) {
            UseIceAgeAbility4Packet.ACTIVE_BLIZZARDS.remove(player.getUUID());
            return;
        }
        ServerLevel level = player.serverLevel();
        if (now % 5 == 0) {
            // Every 5 ticks, 150 particles of each kind spread up to 20 blocks either way around a
            // point 4 blocks above the player.
            level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 4, player.getZ(), 150, 20.0, 4.0, 20.0, 0.05);
            level.sendParticles(ParticleTypes.WHITE_ASH, player.getX(), player.getY() + 4, player.getZ(), 150, 20.0, 4.0, 20.0, 0.05);
        }
        if (now % 20 == 0) {
            // 2 freeze damage to everything within 40 blocks, once a second, each hit credited to
            // the player.
            for (LivingEntity entity : nearby(player, 40)) {
                registerAbilityDamage(player, entity);
                entity.hurt(level.damageSources().freeze(), 2.0f);
            }
        }
    }

    /**
     * Wrath: lightning every second on hostile mobs and other players within 80 blocks, the
     * hellscape spreading 2 blocks a second, and everything put back when it ends.
     */
    private static void tickWrath(ServerPlayer player, long now) {
        // ACTIVE_ABILITIES is keyed by the Lord's UUID; no entry means no Wrath.
        UseLordAbility4Packet.AbilityData data = UseLordAbility4Packet.ACTIVE_ABILITIES.get(player.getUUID());
        if (data == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // The end is checked first, so the last tick restores the land instead of spreading
        // further.
        if (now >= data.endTime) {
            endWrath(player, data);
            return;
        }
        // Steps every 20 ticks counted from the start, not by now % 20.
        if ((now - data.startTime) % 20 != 0) {
            return;
        }
        // Targets hostile mobs and players in an 80-block box. The Lord and anything tagged
        // LordOfBurningSkyMinion are left out.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(80),
                e -> e != player && e.isAlive() && (e instanceof Enemy || e instanceof Player)
                        && !e.getTags().contains("LordOfBurningSkyMinion"))) {
            EntityType.LIGHTNING_BOLT.spawn(level, target.blockPosition(), MobSpawnType.TRIGGERED);
        }
        // Lightning follows the Lord anywhere, but blocks change only in the dimension where the
        // Wrath began.
        if (!level.dimension().location().toString().equals(data.dimensionKey)) {
            return;
        }
        // One 2-block band of the hellscape: magma veins every 30 degrees, netherrack between,
        // fire on the outer half
        data.currentWave++;
        // Wave n covers radii 2n-2 and 2n-1 around the start point: wave 1 is radii 0 and 1, wave
        // 3 is 4 and 5.
        for (int radius = 2 * data.currentWave - 2; radius < 2 * data.currentWave; radius++) {
            // About one point per block of circumference, at least one: radius 0 gives 1 point,
            // radius 5 gives ceil(31.4) = 32.
            int points = Math.max(1, (int) Math.ceil(2 * Math.PI * radius));
            for (int i = 0; i < points; i++) {
                double angle = 2 * Math.PI * i / points;
                int x = (int) Math.floor(data.playerX + Math.cos(angle) * radius);
                int z = (int) Math.floor(data.playerZ + Math.sin(angle) * radius);
                // getHeight gives the first free y above the surface, so minus 1 is the top
                // motion-blocking block, with leaves ignored.
                BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
                BlockState state = level.getBlockState(ground);
                // Skips air, unbreakable blocks, block entities and blocks already converted, so
                // each column is recorded only once.
                if (state.isAir() || state.getDestroySpeed(level, ground) < 0 || level.getBlockEntity(ground) != null
                        || state.is(Blocks.OBSIDIAN) || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.NETHERRACK)) {
                    continue;
                }
                // Veins are the first 3 degrees of every 30, which makes twelve spokes around the
                // centre.
                boolean vein = Math.toDegrees(angle) % 30 < 3;
                // Recorded before the block changes so endWrath can put the original block back.
                // The list is also what the saved data receives.
                data.placedMagmaBlocks.add(new UseLordAbility4Packet.MagmaBlockData(ground.immutable(), state.getBlock(), data.dimensionKey));
                level.setBlockAndUpdate(ground, (vein ? Blocks.MAGMA_BLOCK : Blocks.NETHERRACK).defaultBlockState());
                // Beyond radius 60, 10% of changed blocks also get fire above them, recorded as
                // air.
                if (radius > 60 && level.random.nextFloat() < 0.1f && level.getBlockState(ground.above()).isAir()) {
                    data.placedMagmaBlocks.add(new UseLordAbility4Packet.MagmaBlockData(ground.above(), Blocks.AIR, data.dimensionKey));
                    level.setBlockAndUpdate(ground.above(), Blocks.FIRE.defaultBlockState());
                }
            }
        }
        // The full list is written to the saved data after every wave.
        LordAbilitySavedData.get(level).updateAbilityBlocks(player.getUUID(), data.placedMagmaBlocks);
    }

    private static void endWrath(ServerPlayer player, UseLordAbility4Packet.AbilityData data) {
        for (ServerLevel level : player.server.getAllLevels()) {
            if (level.dimension().location().toString().equals(data.dimensionKey)) {
                // Restored newest first, so fire placed above a block is handled before the block
                // under it.
                for (int i = data.placedMagmaBlocks.size() - 1; i >= 0; i--) {
                    UseLordAbility4Packet.MagmaBlockData placed = data.placedMagmaBlocks.get(i);
                    BlockState state = level.getBlockState(placed.pos);
                    // A block changed since is left alone. Only magma, netherrack and fire are
                    // replaced, each by the default state of the original block.
                    if (state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.NETHERRACK) || state.is(Blocks.FIRE)) {
                        level.setBlockAndUpdate(placed.pos, placed.originalBlock.defaultBlockState());
                    }
                }
            }
            // Skeletons are looked up and discarded in every level.
            for (UUID skeletonId : data.skeletonUUIDs) {
                Entity skeleton = level.getEntity(skeletonId);
                if (skeleton != null) {
                    skeleton.discard();
                }
            }
        }
        // Both the saved data and the in-memory entry are removed.
        LordAbilitySavedData.get(player.serverLevel()).removeAbilityData(player.getUUID());
        UseLordAbility4Packet.ACTIVE_ABILITIES.remove(player.getUUID());
        player.sendSystemMessage(Component.literal("§6[WRATH]§r §fWrath has ended. The land returns to normal."));
    }

    /**
     * Lich Zen skeletons and phantoms leave when their time is up.
     */
    private static void tickMinions(ServerPlayer player, long now) {
        List<UseLichZenAbility1Packet.SummonData> skeletons = UseLichZenAbility1Packet.SUMMONED_SKELETONS.get(player.getUUID());
        if (skeletons != null) {
            // despawnIfDue returns true to drop the entry from the list.
            skeletons.removeIf(summon -> despawnIfDue(player, summon.skeletonUUID, summon.despawnTime, now));
        }
        List<UseLichZenAbility2Packet.SummonData> phantoms = UseLichZenAbility2Packet.SUMMONED_PHANTOMS.get(player.getUUID());
        if (phantoms != null) {
            phantoms.removeIf(summon -> despawnIfDue(player, summon.phantomUUID, summon.despawnTime, now));
        }
    }

    /**
     * Looks in every level. It returns true when the minion is gone, dead, or due and now
     * discarded; it returns false only while the minion lives and its time has not come.
     */
    private static boolean despawnIfDue(ServerPlayer owner, UUID id, long despawnTime, long now) {
        for (ServerLevel level : owner.server.getAllLevels()) {
            Entity minion = level.getEntity(id);
            if (minion != null && minion.isAlive()) {
                if (now < despawnTime) {
                    return false;
                }
                level.sendParticles(ParticleTypes.SOUL, minion.getX(), minion.getY() + 1, minion.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
                minion.discard();
                return true;
            }
        }
        return true;
    }

    private static void kickImpact(ServerPlayer player, LivingEntity target) {
        ServerLevel level = (ServerLevel) target.level();
        level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1, target.getZ(), 3, 0.5, 0.5, 0.5, 0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
        // Everything within 3 blocks of the target's box is hit, the target included and the
        // kicker left out.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(3),
                e -> e != player && e.isAlive())) {
            // The kicker may be offline (null); then there is no credit, and the explosion has no
            // causing player.
            if (player != null) {
                registerAbilityDamage(player, entity);
            }
            // invulnerableTime 0 so recent hits do not block the 8 damage.
            entity.invulnerableTime = 0;
            entity.hurt(level.damageSources().explosion(target, player), 8.0f);
        }
    }

    /* ======================================================================================
     * Damage, death and drops
     * ====================================================================================== */

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        if (victim.level().isClientSide()) {
            return;
        }
        // Ghost Form deals no damage
        if (isGhost(source.getEntity())) {
            // Damage dealt by a ghost-form Portal Demon is cancelled.
            event.setCanceled(true);
            return;
        }
        // A contracted player cannot harm their Lich Zen, even after breaking the contract
        if (source.getEntity() instanceof Player attacker
                && victim.getUUID().equals(attacker.getData(ModAttachmentTypes.PLAYER_CLASS).getContractWith())) {
            // Checks only getContractWith, so this protection lasts as long as that field names
            // the Lich.
            event.setCanceled(true);
            return;
        }
        // The rest of this handler concerns a player victim.
        if (!(victim instanceof ServerPlayer player)) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        long now = player.level().getGameTime();
        // Falling out of the world and kill damage get through Ghost Form and Time Delay.
        boolean voidDamage = source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL);

        // Undead by contract: no drowning (ContractOfferScreen)
        if (isImmune(cap.getPlayerClass(), source) || (isGhost(player) && !voidDamage)
                || (cap.isUndeadByContract() && source.is(DamageTypes.DROWN))) {
            // Class immunities, ghost form and an undead contractor's drowning cancel the event
            // before anything else runs.
            event.setCanceled(true);
            return;
        }
        // Time Delay nullifies everything and keeps count
        if (cap.isTimeDelayActive() && now < cap.getTimeDelayEndTime() && !voidDamage) {
            // The incoming amount, before armor, is banked for the 10% that tickTimedState later
            // deals.
            cap.addTimeDelayDamage(event.getAmount());
            player.serverLevel().sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1, player.getZ(), 10, 0.4, 0.6, 0.4, 0.3);
            event.setCanceled(true);
            return;
        }
        if (cap.getPlayerClass() == PlayerClass.LICH_ZEN && source.is(DamageTypes.FALL)) {
            // A Lich Zen takes half fall damage.
            event.setAmount(event.getAmount() * 0.5f);
        }
        if (cap.getPlayerClass() == PlayerClass.LICH_ZEN || cap.isUndeadByContract()) {
            // Undead: +2.5 damage per Smite level (+5 with Self Contact V)
            if (source.getEntity() instanceof LivingEntity attacker) {
                ItemStack weapon = attacker.getMainHandItem();
                // The Smite level on the hitter's main-hand item, or 0 if the enchantment is not
                // in the registry.
                int smite = player.level().registryAccess().holder(Enchantments.SMITE)
                        .map(weapon::getEnchantmentLevel).orElse(0);
                // Example: Smite V adds 12.5 damage, or 25 with Self Contact V.
                event.setAmount(event.getAmount() + smite * (cap.isLichZenSelfContactActive(5) ? 5.0f : 2.5f));
            }
        }
    }

    /**
     * World Eater attacks, Krystell's Shred and a self-destruct blast ignore armor and resistance.
     */
    @SubscribeEvent
    public void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        DamageSource source = event.getSource();
        boolean fullDamage = false;
        if (source.getEntity() instanceof Player attacker) {
            PlayerClass attackerClass = classOf(attacker);
            // World Eater attacks always count; a Krystell's count only while Shred is active.
            fullDamage = attackerClass == PlayerClass.WORLD_EATER || (attackerClass == PlayerClass.KRYSTELL
                    && UseKrystellAbility3Packet.isShredActive(attacker.getUUID(), attacker.level().getGameTime()));
        }
        // Also full damage when an explosion hits an entity that the self-destruct ability has
        // marked.
        if (isExplosion(source) && UseSelfDestructAbilityPacket.isSelfDestructEntity(victim.getUUID())) {
            fullDamage = true;
        }
        // Only raises the damage back to its original amount; it never lowers it.
        if (fullDamage && event.getNewDamage() < event.getOriginalDamage()) {
            event.setNewDamage(event.getOriginalDamage());
        }
    }

    /**
     * Reactions to damage that landed: marks, fire, lightning, retribution, reflection, escapes.
     */
    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        long now = victim.level().getGameTime();
        DamageSource source = event.getSource();

        // Reactions to a player hitting someone else; a player hurting themselves is skipped.
        if (source.getEntity() instanceof ServerPlayer attacker && attacker != victim) {
            switch (classOf(attacker)) {
                case CYBORG -> {
                    victim.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0));
                    victim.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0));
                }
                // At least 6 s of fire.
                case LAVADON -> victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 120));
                case LORD_OF_THE_BURNING_SKIES -> {
                    // Lightning damage does not call another bolt, so the Lord's own bolts do not
                    // chain.
                    if (!source.is(DamageTypes.LIGHTNING_BOLT)) {
                        lightning(victim);
                    }
                }
                case KRYSTELL -> {
                    // While Frenzy runs, the hit entity's knock is recorded with its position and
                    // time for the wall check in onServerTick.
                    if (UseKrystellAbility4Packet.isFrenzyActive(attacker.getUUID(), now)) {
                        UseKrystellAbility4Packet.KNOCKED_ENTITIES.put(victim.getUUID(),
                                new UseKrystellAbility4Packet.KnockedEntityData(attacker.getUUID(), victim.position(), now));
                    }
                }
                default -> { }
            }
            if (victim instanceof Player) {
                // Records the tick of a player-versus-player hit for canOfferContract.
                PVP_HITS.put(pairKey(attacker.getUUID(), victim.getUUID()), now);
            }
        }

        if (!(victim instanceof ServerPlayer player)) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Every hurt updates the victim's last damage time.
        cap.setLastDamageTime(now);
        // The living source entity other than the victim, or null; the retaliations below need
        // one.
        LivingEntity attacker = source.getEntity() instanceof LivingEntity living && living != player ? living : null;
        switch (cap.getPlayerClass()) {
            case PORTAL_DEMON -> {
                if (attacker != null) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                }
                // Checked after every hurt, so it fires the first time health ends at 4 or less
                // once the cooldown allows.
                emergencyEscape(player, now);
            }
            case RABBIT -> player.serverLevel().sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    player.getX(), player.getY() + 1, player.getZ(), 8, 0.3, 0.4, 0.3, 0.1);
            case LICH_ZEN -> {
                // Hunger on whoever hit, only at 100 souls or more.
                if (attacker != null && cap.getSoulCount() >= 100) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.HUNGER, 100, 0));
                }
            }
            case LAVADON -> {
                if (attacker != null) {
                    attacker.setRemainingFireTicks(Math.max(attacker.getRemainingFireTicks(), 120));
                }
            }
            case VOID_LORD -> {
                if (attacker != null) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                    attacker.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
                }
                // Void Escape teleports on each hit taken while its window is open.
                if (cap.isVoidEscapeActive() && now < cap.getVoidEscapeEndTime()) {
                    voidEscape(player);
                }
            }
            case WORLD_EATER -> {
                // The reflected damage is thorns, so two World Eaters hitting each other do not
                // reflect back and forth forever.
                if (attacker != null && !source.is(DamageTypes.THORNS)) {
                    // The damage taken, after armor, is reflected in full.
                    attacker.hurt(player.damageSources().thorns(player), event.getNewDamage());
                    // Knockback strength 2 pushes the hitter away from the World Eater.
                    attacker.knockback(2.0, player.getX() - attacker.getX(), player.getZ() - attacker.getZ());
                }
            }
            case LORD_OF_THE_BURNING_SKIES -> {
                if (attacker != null) {
                    lightning(attacker);
                }
            }
            default -> { }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        long now = victim.level().getGameTime();
        if (victim instanceof ServerPlayer player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Lucky Rush: unlimited totem saves
            if (cap.getPlayerClass() == PlayerClass.RABBIT && luckyRush(cap, now)) {
                // Cancelling the death keeps the player alive at 1 health.
                event.setCanceled(true);
                player.setHealth(1.0f);
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
                // Entity event 35 plays the totem of undying animation and sound on clients.
                player.serverLevel().broadcastEntityEvent(player, (byte) 35);
                return;
            }
            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                // Revives unless Self Contact IV is active or the cooldown, an absolute tick, has
                // not yet passed.
                if (!cap.isLichZenSelfContactActive(4) && now >= cap.getLichZenReviveCooldown()) {
                    event.setCanceled(true);
                    undeadRevival(player, cap, now);
                    return;
                }
                // A real death: every contractor still bound dies too.
                soulBoundDeath(player);
            }
        }

        if (victim.getTags().contains("LichZenMinion")) {
            // Minions give no XP and no kill credit; their drops are cancelled in onLivingDrops.
            victim.skipDropExperience();
            return;
        }
        // The direct player, or the last ability user within 5 s.
        ServerPlayer killer = killer(victim, event.getSource());
        if (killer == null || killer == victim) {
            return;
        }
        // An ability kill counts as the player's kill for loot and XP
        if (!(event.getSource().getEntity() instanceof Player)) {
            // setLastHurtByPlayer makes an ability kill drop player-only loot and XP.
            victim.setLastHurtByPlayer(killer);
        }
        // Lich Zen: a soul per mob killed (none with Self Contact II)
        PlayerClassData killerCap = killer.getData(ModAttachmentTypes.PLAYER_CLASS);
        // One soul per Mob killed, none for players; Self Contact II stops soul gain.
        if (killerCap.getPlayerClass() == PlayerClass.LICH_ZEN && victim instanceof Mob && !killerCap.isLichZenSelfContactActive(2)) {
            killerCap.setSoulCount(killerCap.getSoulCount() + 1);
            // The client's soul count is synced at once.
            ModNetworking.sendToPlayer(new SyncSoulCountPacket(killerCap.getSoulCount()), killer);
        }
    }

    /**
     * Minions drop nothing; mob loot is multiplied by the killer's contract buffs.
     */
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.getTags().contains("LichZenMinion")) {
            // Cancelling removes every drop from a minion.
            event.setCanceled(true);
            return;
        }
        // Player drops are never multiplied.
        if (victim instanceof Player) {
            return;
        }
        ServerPlayer killer = killer(victim, event.getSource());
        if (killer == null) {
            return;
        }
        PlayerClassData cap = killer.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Combat contract: 4x loot (8x doubled); the Lich Zen gets +100% per such contract
        int multiplier = Math.max(1, 4 * contractLevel(cap, 1, victim.level().getGameTime())) + lichContractCount(killer, 1);
        // Example: one combat contract gives 4, or 8 when doubled. A Lich with 2 combat contracts
        // and no own buff gets 1 + 2 = 3. At 1 nothing is added.
        if (multiplier <= 1) {
            return;
        }
        List<ItemEntity> extra = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            // multiplier - 1 copies of each drop, each with its own item stack.
            for (int i = 1; i < multiplier; i++) {
                extra.add(new ItemEntity(victim.level(), drop.getX(), drop.getY(), drop.getZ(), drop.getItem().copy()));
            }
        }
        event.getDrops().addAll(extra);
    }

    /**
     * Experience contract: 3x XP (6x doubled); the Lich Zen gets +50% per such contract.
     */
    @SubscribeEvent
    public void onXpChange(PlayerXpEvent.XpChange event) {
        // Losses and zero changes are left alone.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Example: 10 XP with one experience contract becomes 30, or 60 when doubled. A Lich with
        // 2 such contracts gets 1 x (1 + 1) = 2x, so 20.
        double multiplier = Math.max(1, 3 * contractLevel(cap, 4, player.level().getGameTime()))
                * (1 + 0.5 * lichContractCount(player, 4));
        // Rounded to the nearest whole point.
        event.setAmount((int) Math.round(event.getAmount() * multiplier));
    }

    /* ======================================================================================
     * Effects, knockback, targets and mob behaviour
     * ====================================================================================== */

    @SubscribeEvent
    public void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) {
            return;
        }
        PlayerClass playerClass = classOf(player);
        MobEffectInstance instance = event.getEffectInstance();
        Holder<MobEffect> effect = instance.getEffect();
        // Undead contractors are immune to Wither.
        boolean undeadWither = effect.equals(MobEffects.WITHER) && player.getData(ModAttachmentTypes.PLAYER_CLASS).isUndeadByContract();
        // Krystell refuses every effect, beneficial ones included.
        if (playerClass == PlayerClass.KRYSTELL || immuneEffects(playerClass).contains(effect) || undeadWither) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // Time Dragon: harmful effects last half as long, beneficial ones half as long again
        MobEffectCategory category = effect.value().getCategory();
        // adjustingEffect stops the re-added copy from being changed again when this event fires
        // for it. Effects with no duration and neutral effects are left alone.
        if (playerClass == PlayerClass.TIME_DRAGON && !adjustingEffect && instance.getDuration() > 0
                && category != MobEffectCategory.NEUTRAL) {
            // Example: Regeneration for 600 ticks becomes 900; Poison for 200 ticks becomes 100.
            float factor = category == MobEffectCategory.BENEFICIAL ? 1.5f : 0.5f;
            // The original is refused, and the copy with the new duration is added in its place.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            adjustingEffect = true;
            try {
                // At least 1 tick, so a very short harmful effect is not cut to 0.
                player.addEffect(new MobEffectInstance(effect, Math.max(1, (int) (instance.getDuration() * factor)),
                        instance.getAmplifier(), instance.isAmbient(), instance.isVisible(), instance.showIcon()));
            } finally {
                // finally clears the flag even if addEffect throws.
                adjustingEffect = false;
            }
        }
    }

    @SubscribeEvent
    public void onKnockBack(LivingKnockBackEvent event) {
        LivingEntity target = event.getEntity();
        if (isGhost(target)) {
            // A ghost-form player takes 10x knockback.
            event.setStrength(event.getStrength() * 10);
        }
        // Krystell Frenzy: 4x knockback on the Krystell's hits
        if (target.getLastHurtByMob() instanceof Player attacker && classOf(attacker) == PlayerClass.KRYSTELL
                && UseKrystellAbility4Packet.isFrenzyActive(attacker.getUUID(), target.level().getGameTime())) {
            // getLastHurtByMob is the mob that last hurt the target, so the 4x applies when that
            // was a Krystell in Frenzy.
            event.setStrength(event.getStrength() * 4);
        }
    }

    /**
     * Ghost Form has no natural regeneration.
     */
    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        if (isGhost(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Mobs that leave these classes alone: all of them for Ghost Form, undead for the Lich Zen and
     * their undead contractors, piglins for the Lavadon, endermen for the Void Lord.
     */
    @SubscribeEvent
    public void onChangeTarget(LivingChangeTargetEvent event) {
        // Only a mob targeting a player is checked.
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) {
            return;
        }
        LivingEntity mob = event.getEntity();
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // Zombies, skeletons and phantoms count as undead, their subclasses included.
        boolean undead = mob instanceof Zombie || mob instanceof AbstractSkeleton || mob instanceof Phantom;
        boolean friendly = switch (cap.getPlayerClass()) {
            // Every mob leaves a ghost-form player alone.
            case PORTAL_DEMON -> cap.getBodyForm() == 5;
            case LICH_ZEN -> undead;
            case LAVADON -> mob instanceof AbstractPiglin;
            case VOID_LORD -> mob instanceof EnderMan;
            // Every other class: undead ignore the player only if the player is undead by
            // contract.
            default -> cap.isUndeadByContract() && undead;
        };
        if (friendly) {
            // Cancelling keeps the mob's previous target.
            event.setCanceled(true);
        }
    }

    /**
     * Mobs that react to these classes: wolves, foxes and cats hunt a Rabbit and creepers flee
     * it; iron golems attack a Lich Zen and their undead contractors, and villagers flee a Lich Zen.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        // The predicates read the target's class each time the goal checks, so they follow class
        // changes.
        Predicate<LivingEntity> rabbit = target -> classOf(target) == PlayerClass.RABBIT;
        Predicate<LivingEntity> lich = target -> classOf(target) == PlayerClass.LICH_ZEN;
        if (entity instanceof Wolf || entity instanceof Fox || entity instanceof Cat) {
            Mob hunter = (Mob) entity;
            // Goal priority 1, checked at random about once in 10 ticks, and it needs sight of the
            // Rabbit.
            hunter.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(hunter, Player.class, 10, true, false, rabbit));
        } else if (entity instanceof Creeper creeper) {
            // Flees a Rabbit within 6 blocks, walking at 1.0 and sprinting at 1.2.
            creeper.goalSelector.addGoal(3, new AvoidEntityGoal<>(creeper, Player.class, 6.0f, 1.0, 1.2, rabbit));
        } else if (entity instanceof IronGolem golem) {
            // Golems target Lich Zens and undead contractors.
            golem.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(golem, Player.class, 10, true, false,
                    lich.or(target -> target instanceof Player p && p.getData(ModAttachmentTypes.PLAYER_CLASS).isUndeadByContract())));
        } else if (entity instanceof Villager villager) {
            // Villagers flee a Lich Zen within 8 blocks.
            villager.goalSelector.addGoal(1, new AvoidEntityGoal<>(villager, Player.class, 8.0f, 0.6, 0.8, lich));
        }
    }

    /* ======================================================================================
     * Blocks, items and size
     * ====================================================================================== */

    /**
     * Area mining (Rabbit 3x3 same block, Krystell by mode same block, Lich Zen with Self Contact
     * IV and Portal Demon form 3 3x3, World Eater by mode); Ghost Form breaks nothing.
     */
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Ghost form cannot break blocks at all.
        if (isGhost(player)) {
            event.setCanceled(true);
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // size is the edge of the square; Krystell and World Eater use their own mode values.
        int size = switch (cap.getPlayerClass()) {
            case RABBIT -> cap.isRabbitMiningEnabled() ? 3 : 1;
            case KRYSTELL -> cap.getKrystellMiningMode();
            case LICH_ZEN -> cap.isLichZenSelfContactActive(4) ? 3 : 1;
            case PORTAL_DEMON -> cap.getBodyForm() == 3 ? 3 : 1;
            case WORLD_EATER -> cap.getWorldEaterMiningMode();
            default -> 1;
        };
        // A size of 1 or less leaves the normal single-block break.
        if (size <= 1) {
            return;
        }
        // Rabbit and Krystell break only blocks matching the centre one; the other classes break
        // any breakable block.
        boolean sameType = cap.getPlayerClass() == PlayerClass.RABBIT || cap.getPlayerClass() == PlayerClass.KRYSTELL;
        BlockPos center = event.getPos();
        Block centerBlock = event.getState().getBlock();
        // Looking more than 50 degrees up or down mines a horizontal square.
        boolean flat = Math.abs(player.getXRot()) > 50;
        // Facing along X mines the Y-Z plane; facing along Z mines the X-Y plane.
        Direction.Axis facing = player.getDirection().getAxis();
        // r = size / 2: a size of 3 gives 1 (3x3), 5 gives 2 (5x5).
        int r = size / 2;
        for (int a = -r; a <= r; a++) {
            for (int b = -r; b <= r; b++) {
                // The centre block is broken by the event itself.
                if (a == 0 && b == 0) {
                    continue;
                }
                BlockPos pos = flat ? center.offset(a, 0, b)
                        : facing == Direction.Axis.X ? center.offset(0, a, b) : center.offset(a, b, 0);
                BlockState state = level.getBlockState(pos);
                // Skips air, unbreakable blocks and, for same-type miners, any other kind of
                // block.
                if (state.isAir() || state.getDestroySpeed(level, pos) < 0 || (sameType && !state.is(centerBlock))) {
                    continue;
                }
                // Breaks with drops, the player as breaker.
                level.destroyBlock(pos, true, player);
            }
        }
    }

    /**
     * Rabbit: double ore drops and XP. World Eater mining-eating: mined blocks are eaten.
     */
    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        BlockState state = event.getState();
        if (cap.getPlayerClass() == PlayerClass.RABBIT
                && (state.getBlock().getDescriptionId().endsWith("_ore") || state.is(Blocks.ANCIENT_DEBRIS))) {
            // Ores (description id ending in _ore) and ancient debris get one copy of every drop,
            // so drops double.
            List<ItemEntity> copies = new ArrayList<>();
            for (ItemEntity drop : event.getDrops()) {
                copies.add(new ItemEntity(event.getLevel(), drop.getX(), drop.getY(), drop.getZ(), drop.getItem().copy()));
            }
            event.getDrops().addAll(copies);
            // The block's XP doubles too.
            event.setDroppedExperience(event.getDroppedExperience() * 2);
        } else if (cap.getPlayerClass() == PlayerClass.WORLD_EATER && cap.isMiningEatingEnabled()) {
            // Mining-eating removes the drops and gives the eating effects with 1 food.
            event.getDrops().clear();
            eat(player, 1);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Ghost form cannot place blocks.
        if (isGhost(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * World Eater right-click eating: an empty hand eats any breakable block.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Server only, main hand only, and only with that hand empty.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getHand() != InteractionHand.MAIN_HAND
                || !player.getMainHandItem().isEmpty()) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        BlockState state = level.getBlockState(event.getPos());
        // Needs the World Eater class, the toggle, and a breakable non-air block.
        if (cap.getPlayerClass() != PlayerClass.WORLD_EATER || !cap.isRightClickEatingEnabled()
                || state.isAir() || state.getDestroySpeed(level, event.getPos()) < 0) {
            return;
        }
        // Destroyed without drops.
        level.destroyBlock(event.getPos(), false);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.0F, 0.6F);
        // 4 food plus the eating effects.
        eat(player, 4);
        // Cancelling stops the block's own right-click use.
        event.setCanceled(true);
    }

    /**
     * Eating speed (Time Dragon 5x, World Eater 6x); no carrots during Lucky Rush.
     */
    @SubscribeEvent
    public void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        ItemStack stack = event.getItem();
        if (cap.getPlayerClass() == PlayerClass.RABBIT && cap.isCarrotRushActive()
                && (stack.is(Items.CARROT) || stack.is(Items.GOLDEN_CARROT))) {
            // Carrots cannot be eaten during Lucky Rush.
            event.setCanceled(true);
            return;
        }
        if (stack.has(DataComponents.FOOD)) {
            if (cap.getPlayerClass() == PlayerClass.TIME_DRAGON) {
                // Example: a 32-tick eat becomes 6 ticks by integer division, and never less than
                // 1.
                event.setDuration(Math.max(1, event.getDuration() / 5));
            } else if (cap.getPlayerClass() == PlayerClass.WORLD_EATER) {
                event.setDuration(Math.max(1, event.getDuration() / 6));
            }
        }
    }

    /**
     * Time Dragon: bows and crossbows charge twice as fast.
     */
    @SubscribeEvent
    public void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity() instanceof Player player && classOf(player) == PlayerClass.TIME_DRAGON
                && (event.getItem().is(Items.BOW) || event.getItem().is(Items.CROSSBOW))) {
            // One extra tick comes off the remaining use time each tick, so charging runs twice as
            // fast.
            event.setDuration(event.getDuration() - 1);
        }
    }

    /**
     * Rabbit: carrots give Regeneration IV for 3 s, golden carrots for 15 s. World Eater: food gives
     * Resistance II and Regeneration II for 12 s.
     */
    @SubscribeEvent
    public void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItem();
        PlayerClass playerClass = classOf(player);
        if (playerClass == PlayerClass.RABBIT && stack.is(Items.CARROT)) {
            // Regeneration IV for 60 ticks (3 s).
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 3));
        } else if (playerClass == PlayerClass.RABBIT && stack.is(Items.GOLDEN_CARROT)) {
            // Regeneration IV for 300 ticks (15 s).
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 3));
        } else if (playerClass == PlayerClass.WORLD_EATER && stack.has(DataComponents.FOOD)) {
            // eat with 0 food gives only Resistance II and Regeneration II.
            eat(player, 0);
        }
    }

    /**
     * Hitboxes at the sizes ClassInfoScreen gives; a disguised Void Lord takes the target's size.
     * Crouching is 5/6 and swimming 1/3 of the standing height, as for a normal player.
     */
    @SubscribeEvent
    public void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // A disguised Void Lord uses the target's class and form.
        float[] size = cap.getPlayerClass() == PlayerClass.VOID_LORD && cap.isVoidLordDisguiseActive()
                ? classSize(cap.getVoidLordDisguiseTargetClass(), cap.getVoidLordDisguiseBodyForm())
                : classSize(cap.getPlayerClass(), cap.getBodyForm());
        Pose pose = event.getPose();
        // null keeps the vanilla size, and sleeping and dying poses keep theirs.
        if (size == null || pose == Pose.SLEEPING || pose == Pose.DYING) {
            return;
        }
        float height = switch (pose) {
            // Example: Krystell's 3.0 becomes 2.5 crouching and 1.0 swimming.
            case CROUCHING -> size[1] * 5 / 6;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> size[1] / 3;
            default -> size[1];
        };
        // Eyes sit at 90% of the height.
        event.setNewSize(EntityDimensions.scalable(size[0], height).withEyeHeight(height * 0.9f));
    }

    /* ======================================================================================
     * Helpers
     * ====================================================================================== */

    /**
     * Width and standing height, or null for the normal player size.
     */
    private static float[] classSize(PlayerClass playerClass, int bodyForm) {
        return switch (playerClass) {
            // Form 2 is small and form 3 large; the other forms use the normal size.
            case PORTAL_DEMON -> bodyForm == 2 ? new float[] {0.5f, 1.5f} : bodyForm == 3 ? new float[] {0.83f, 2.5f} : null;
            case RABBIT -> new float[] {1.0f, 1.4f};
            case KRYSTELL -> new float[] {0.9f, 3.0f};
            case LICH_ZEN -> new float[] {0.6f, 2.5f};
            case LAVADON -> new float[] {0.7f, 2.75f};
            case WORLD_EATER -> new float[] {2.0f, 5.0f};
            default -> null;
        };
    }

    private static boolean isImmune(PlayerClass playerClass, DamageSource source) {
        // The fire group shared by Lavadon, World Eater and the Lord.
        boolean fire = source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.LAVA) || source.is(DamageTypes.HOT_FLOOR);
        return switch (playerClass) {
            case EXPLOSION_MASTER -> isExplosion(source) || source.is(DamageTypes.FIREBALL);
            case ICE_AGE -> source.is(DamageTypes.DROWN) || source.is(DamageTypes.FREEZE);
            case RABBIT -> source.is(DamageTypes.FALL);
            case KRYSTELL -> source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.DROWN);
            case LICH_ZEN -> source.is(DamageTypes.DROWN);
            case LAVADON -> fire;
            case WORLD_EATER -> fire || source.is(DamageTypes.STARVE);
            case LORD_OF_THE_BURNING_SKIES -> fire || source.is(DamageTypes.LIGHTNING_BOLT) || source.is(DamageTypes.WITHER);
            default -> false;
        };
    }

    private static List<Holder<MobEffect>> immuneEffects(PlayerClass playerClass) {
        return switch (playerClass) {
            // The effects onEffectApplicable refuses, per class.
            case PORTAL_DEMON -> List.of(MobEffects.WITHER);
            case CYBORG -> List.of(MobEffects.POISON, MobEffects.CONFUSION);
            case ICE_AGE -> List.of(MobEffects.POISON, MobEffects.WITHER, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN);
            case LICH_ZEN -> List.of(MobEffects.POISON, MobEffects.WITHER, MobEffects.CONFUSION, MobEffects.WEAKNESS, MobEffects.LEVITATION);
            case LAVADON -> List.of(MobEffects.POISON, MobEffects.WITHER, MobEffects.HUNGER, MobEffects.WEAKNESS);
            case VOID_LORD -> List.of(MobEffects.BLINDNESS, MobEffects.DARKNESS);
            case WORLD_EATER -> List.of(MobEffects.BLINDNESS, MobEffects.CONFUSION, MobEffects.POISON, MobEffects.DARKNESS, MobEffects.MOVEMENT_SPEED);
            case LORD_OF_THE_BURNING_SKIES -> List.of(MobEffects.POISON, MobEffects.WITHER);
            default -> List.of();
        };
    }

    private static boolean isExplosion(DamageSource source) {
        return source.is(DamageTypes.EXPLOSION) || source.is(DamageTypes.PLAYER_EXPLOSION);
    }

    /**
     * Non-players have class NONE.
     */
    private static PlayerClass classOf(Entity entity) {
        return entity instanceof Player player ? player.getData(ModAttachmentTypes.PLAYER_CLASS).getPlayerClass() : PlayerClass.NONE;
    }

    /**
     * Ghost form is Portal Demon body form 5.
     */
    private static boolean isGhost(Entity entity) {
        return entity instanceof Player player && classOf(player) == PlayerClass.PORTAL_DEMON
                && player.getData(ModAttachmentTypes.PLAYER_CLASS).getBodyForm() == 5;
    }

    private static boolean luckyRush(PlayerClassData cap, long now) {
        return cap.isCarrotRushActive() && now < cap.getCarrotRushEndTime();
    }

    private static String pairKey(UUID a, UUID b) {
        // Ordering the UUIDs by compareTo gives the same key for either order.
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /**
     * The player who killed victim: the damage source's player, or one whose ability hit it in
     * the last 5 s.
     */
    private static ServerPlayer killer(LivingEntity victim, DamageSource source) {
        // A direct player source wins.
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        AbilityHit hit = ABILITY_HITS.get(victim.getUUID());
        // No record, no server, or a hit older than 100 ticks means no killer.
        if (hit == null || victim.getServer() == null || victim.level().getGameTime() - hit.time() > ABILITY_KILL_WINDOW) {
            return null;
        }
        // null if the ability user is offline.
        return victim.getServer().getPlayerList().getPlayer(hit.attacker());
    }

    /**
     * How many times a contracted player holds buff (first and second contract), each counted
     * twice while Pact Amplify doubles it.
     */
    private static int contractLevel(PlayerClassData cap, int buff, long now) {
        // Counts the contractor's own buffs.
        if (!cap.hasContract()) {
            return 0;
        }
        int level = 0;
        if (cap.getContractBuff() == buff) {
            // Example: buff 4 on both contracts with the first doubled gives 2 + 1 = 3.
            level += now < cap.getContractBuffDoubledEndTime() ? 2 : 1;
        }
        if (cap.hasSecondContract() && cap.getSecondContractBuff() == buff) {
            level += now < cap.getSecondContractBuffDoubledEndTime() ? 2 : 1;
        }
        return level;
    }

    /**
     * For a Lich Zen: the online players contracted to them with buff (3x with Self Contact III).
     */
    private static int lichContractCount(ServerPlayer lich, int buff) {
        // Counted only for a Lich Zen.
        PlayerClassData lichCap = lich.getData(ModAttachmentTypes.PLAYER_CLASS);
        if (lichCap.getPlayerClass() != PlayerClass.LICH_ZEN) {
            return 0;
        }
        int count = 0;
        for (ServerPlayer other : lich.server.getPlayerList().getPlayers()) {
            PlayerClassData otherCap = other.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Both of a contractor's contracts are counted.
            if (otherCap.hasContract() && lich.getUUID().equals(otherCap.getContractWith())) {
                count += (otherCap.getContractBuff() == buff ? 1 : 0)
                        + (otherCap.hasSecondContract() && otherCap.getSecondContractBuff() == buff ? 1 : 0);
            }
        }
        // Self Contact III triples the count, so 2 becomes 6.
        return lichCap.isLichZenSelfContactActive(3) ? count * 3 : count;
    }

    private static void clearContract(PlayerClassData cap) {
        // Resets every contract field, including undead status and the Pact Amplify times.
        cap.setHasContract(false);
        cap.setContractWith(null);
        cap.setContractBuff(0);
        cap.setUndeadByContract(false);
        cap.setContractBroken(false);
        cap.setContractDebuff(0);
        cap.setHasSecondContract(false);
        cap.setSecondContractBuff(0);
        cap.setContractBuffDoubledEndTime(0);
        cap.setSecondContractBuffDoubledEndTime(0);
    }

    /**
     * Undead Revival: a free totem at 5 hearts and a trip to the respawn point (not with Self
     * Contact VI); 10 min cooldown, halved by Self Contact V and again by VI.
     */
    private static void undeadRevival(ServerPlayer player, PlayerClassData cap, long now) {
        // 10 health is 5 hearts; the caller has already cancelled the death.
        player.setHealth(10.0f);
        ServerLevel level = player.serverLevel();
        level.broadcastEntityEvent(player, (byte) 35);
        // 12000 ticks is 10 min. Self Contact V makes it 6000, VI halves it again, and both
        // together give 3000 (150 s).
        long cooldown = 12000;
        if (cap.isLichZenSelfContactActive(5)) {
            cooldown /= 2;
        }
        if (cap.isLichZenSelfContactActive(6)) {
            cooldown /= 2;
        } else {
            // Without Self Contact VI, the Lich is sent to their respawn point. The level's shared
            // spawn is used instead when that point is unset or in another dimension.
            BlockPos respawn = player.getRespawnPosition();
            if (respawn == null || player.getRespawnDimension() != level.dimension()) {
                respawn = level.getSharedSpawnPos();
            }
            player.teleportTo(respawn.getX() + 0.5, respawn.getY(), respawn.getZ() + 0.5);
        }
        // The absolute tick before which the next revival cannot happen.
        cap.setLichZenReviveCooldown(now + cooldown);
        player.sendSystemMessage(Component.literal("§5§l[UNDEAD REVIVAL]§r §fYou cheated death! Next revival in §e"
                + cooldown / 20 + "s§f."));
    }

    /**
     * A Lich Zen's true death takes every contracted player who has not broken the contract.
     */
    private static void soulBoundDeath(ServerPlayer lich) {
        for (ServerPlayer other : lich.server.getPlayerList().getPlayers()) {
            PlayerClassData otherCap = other.getData(ModAttachmentTypes.PLAYER_CLASS);
            // Broken contracts and the Lich themself are spared.
            if (other != lich && otherCap.hasContract() && !otherCap.hasContractBroken()
                    && lich.getUUID().equals(otherCap.getContractWith())) {
                other.sendSystemMessage(Component.literal("§4§l[SOUL BOUND]§r §fYour soul follows "
                        + lich.getName().getString() + " into death."));
                other.kill();
            }
        }
    }

    /**
     * Portal Demon at 4 HP or less: teleport to the highest surface within 50 blocks, 45 s
     * cooldown.
     */
    private static void emergencyEscape(ServerPlayer player, long now) {
        // Only at more than 0 and at most 4 health, and only after the cooldown.
        if (player.getHealth() > 4 || player.getHealth() <= 0 || now < ESCAPE_COOLDOWNS.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        BlockPos best = null;
        // A grid every 5 blocks over ±50 blocks: 21 x 21 columns.
        for (int dx = -50; dx <= 50; dx += 5) {
            for (int dz = -50; dz <= 50; dz += 5) {
                int x = player.getBlockX() + dx;
                int z = player.getBlockZ() + dz;
                // top is the free block above the surface, where the player would stand.
                BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                // A column outside the 50-block circle, or one over lava or air, is skipped.
                if (dx * dx + dz * dz > 2500 || level.getBlockState(top.below()).is(Blocks.LAVA)
                        || level.getBlockState(top.below()).isAir()) {
                    continue;
                }
                // The highest column wins; on a tie, the first one found stays.
                if (best == null || top.getY() > best.getY()) {
                    best = top;
                }
            }
        }
        if (best == null) {
            return;
        }
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 50, 0.5, 1.0, 0.5, 0.3);
        player.teleportTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5);
        // Fall distance is reset so the jump is not counted as a fall.
        player.resetFallDistance();
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 50, 0.5, 1.0, 0.5, 0.3);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        // 900 ticks is 45 s.
        ESCAPE_COOLDOWNS.put(player.getUUID(), now + 900);
        player.sendSystemMessage(Component.literal("§5[EMERGENCY ESCAPE]§r §fYou escaped to safety! §7(45s cooldown)"));
    }

    /**
     * Void Escape: a random jump up to 8 blocks sideways and 0-8 up, then down onto the ground below,
     * then 2 damage to everything within 4 blocks of the arrival.
     */
    private static void voidEscape(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Up to 16 random tries; if none fits, nothing happens.
        for (int attempt = 0; attempt < 16; attempt++) {
            // x and z within 8 blocks either way, and y from 0 to 8 blocks above.
            BlockPos pos = BlockPos.containing(player.getX() + player.getRandom().nextDouble() * 16 - 8,
                    player.getY() + player.getRandom().nextInt(9), player.getZ() + player.getRandom().nextDouble() * 16 - 8);
            // Moves down until the block below blocks motion or the world floor is reached.
            while (pos.getY() > level.getMinBuildHeight() && !level.getBlockState(pos.below()).blocksMotion()) {
                pos = pos.below();
            }
            // Needs air at the feet and head and a non-air block below.
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir() || level.getBlockState(pos.below()).isAir()) {
                continue;
            }
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1, player.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
            player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1, player.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.8F);
            // Hurts everything within 4 blocks of the arrival point.
            for (LivingEntity entity : nearby(player, 4)) {
                registerAbilityDamage(player, entity);
                entity.hurt(level.damageSources().playerAttack(player), 2.0f);
            }
            return;
        }
    }

    private static void lightning(Entity target) {
        if (target.level() instanceof ServerLevel level) {
            EntityType.LIGHTNING_BOLT.spawn(level, target.blockPosition(), MobSpawnType.TRIGGERED);
        }
    }

    /**
     * Block eating: food, then Resistance II and Regeneration II for 12 s.
     */
    private static void eat(Player player, int food) {
        // Food is capped at 20.
        player.getFoodData().setFoodLevel(Math.min(20, player.getFoodData().getFoodLevel() + food));
        // 240 ticks is 12 s, at level II.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 1));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 240, 1));
    }

    /**
     * Water (and lava) right under the player and open above turn into the given blocks, and
     * back 5 s later (server tick). A null block leaves that liquid alone.
     */
    private static void walkOnLiquid(ServerPlayer player, Block onWater, Block onLava) {
        ServerLevel level = player.serverLevel();
        BlockPos below = player.blockPosition().below();
        // A 5 x 5 area under the player's feet.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = below.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);
                // Source and flowing liquid both count.
                Block replacement = state.is(Blocks.WATER) ? onWater : state.is(Blocks.LAVA) ? onLava : null;
                // Only liquid with air above it is turned.
                if (replacement == null || !level.getBlockState(pos.above()).isAir()) {
                    continue;
                }
                // The block reverts after 100 ticks (5 s). A block already turned is no longer
                // liquid, so it is never added twice.
                TEMP_BLOCKS.add(new TempBlock(level, pos.immutable(), state, replacement, level.getGameTime() + 100));
                level.setBlockAndUpdate(pos, replacement.defaultBlockState());
            }
        }
    }

    private static boolean standsOn(Player player, Block... blocks) {
        // The feet block matters for thin blocks such as snow layers.
        BlockState feet = player.level().getBlockState(player.blockPosition());
        BlockState below = player.level().getBlockState(player.blockPosition().below());
        for (Block block : blocks) {
            if (feet.is(block) || below.is(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The living entities within radius of the player, the player left out.
     */
    public static List<LivingEntity> nearby(Player player, double radius) {
        // A box search, then an exact distance check, so the area is a sphere.
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && e.distanceTo(player) <= radius);
    }

    private static void aura(ServerPlayer player, ParticleOptions particle, int count) {
        player.serverLevel().sendParticles(particle, player.getX(), player.getY() + 1, player.getZ(), count, 0.5, 0.8, 0.5, 0.02);
    }

    private static void repairItems(Player player, int amount, Predicate<ItemStack> which) {
        Inventory inventory = player.getInventory();
        // The whole inventory, armor and offhand included.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isDamaged() && which.test(stack)) {
                // Damage never goes below 0.
                stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
            }
        }
    }

    private static Item smeltResult(ItemStack stack) {
        if (stack.is(Items.RAW_IRON) || stack.is(Items.IRON_ORE) || stack.is(Items.DEEPSLATE_IRON_ORE)) {
            return Items.IRON_INGOT;
        }
        if (stack.is(Items.RAW_GOLD) || stack.is(Items.GOLD_ORE) || stack.is(Items.DEEPSLATE_GOLD_ORE)) {
            return Items.GOLD_INGOT;
        }
        if (stack.is(Items.RAW_COPPER) || stack.is(Items.COPPER_ORE) || stack.is(Items.DEEPSLATE_COPPER_ORE)) {
            return Items.COPPER_INGOT;
        }
        // null for anything else.
        return stack.is(Items.ANCIENT_DEBRIS) ? Items.NETHERITE_SCRAP : null;
    }

    /**
     * A permanent effect: re-added while it runs short, never over a stronger one.
     */
    private static void keepEffect(Player player, Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null || (current.getDuration() < 220 && current.getAmplifier() <= amplifier)) {
            // 300 ticks, ambient, with hidden particles and the icon shown; those flags are what
            // dropKeptEffect looks for.
            player.addEffect(new MobEffectInstance(effect, 300, amplifier, true, false, true));
        }
    }

    /**
     * Takes away an effect that keepEffect gave (ambient and hidden), not one from a potion or beacon.
     */
    private static void dropKeptEffect(Player player, Holder<MobEffect> effect) {
        MobEffectInstance current = player.getEffect(effect);
        if (current != null && current.isAmbient() && !current.isVisible()) {
            player.removeEffect(effect);
        }
    }

    /**
     * An effect that lasts only while its condition holds (a block underfoot, darkness).
     */
    private static void briefEffect(Player player, Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        // Renewed to 30 ticks once under 10 remain, so it ends 10 to 30 ticks after the condition
        // stops.
        if (current == null || (current.getDuration() < 10 && current.getAmplifier() <= amplifier)) {
            player.addEffect(new MobEffectInstance(effect, 30, amplifier, true, false, true));
        }
    }

    /**
     * Sets the modifier welmelia:name on the attribute to amount, replacing an older amount;
     * an amount of 0 removes it.
     */
    private static void setModifier(Player player, Holder<Attribute> attribute, String name, double amount,
                                    AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        // Players without this attribute are skipped.
        if (instance == null) {
            return;
        }
        ResourceLocation id = WelmeliaMod.id(name);
        AttributeModifier current = instance.getModifier(id);
        // An unchanged amount returns early, so the modifier is not rebuilt every tick.
        if (current != null && current.amount() == amount) {
            return;
        }
        if (current != null) {
            instance.removeModifier(id);
        }
        if (amount != 0) {
            // Transient modifiers are not saved; the next tick adds them again.
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    private static void removeModifier(Player player, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attribute);
        // Removes the modifier only if it is present.
        if (instance != null && instance.getModifier(id) != null) {
            instance.removeModifier(id);
        }
    }
}
