/*
 * Implements a boss mob whose server-side tick drives the state that the goals and renderer read.
 * Each tick it updates the boss bar, applies a one-time enrage speed bonus below half health,
 * toggles a fluid speed modifier, counts down four spell cooldowns and two animation timers, and
 * draws the shockwave ring. Four inner spell goals share those cooldown fields with the tick: each
 * fires its effect once in start, holds MOVE and LOOK for ten goal ticks, and refills its cooldown
 * in stop, which the tick then runs back down to zero. Two synced booleans expose melee and spell
 * animation state to clients. A static event handler heals nearby elementals whenever another
 * living entity dies, and cooldowns, timers and the enrage flag persist in saved NBT.
 */
package com.welmelia.entity;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Death Elemental boss mob.
 *
 * Enrages below 50 % HP: +0.15 movement speed, shorter skull and lightning
 *   cooldowns, potion spell disabled.
 * Movement speed is quadrupled while in water or lava.
 *
 * Knockback resistance = 100 %.
 * Max HP          = 1 500.
 * Melee damage    = 40 (55 on Hard).
 * Heals 3 HP when any living entity other than a Death Elemental dies within 32 blocks.
 */
public class DeathElementalEntity extends Monster {

    // ── Synced state ──────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Boolean> IS_MELEE_ATTACKING =
            SynchedEntityData.defineId(DeathElementalEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Both flags are set true by the attack and spell helpers and cleared by tick() when the
     * matching animation timer reaches zero; clients read them through isMeleeAttacking and
     * isSpellCasting.
     */
    private static final EntityDataAccessor<Boolean> IS_SPELL_CASTING =
            SynchedEntityData.defineId(DeathElementalEntity.class, EntityDataSerializers.BOOLEAN);

    // ── Attribute modifier IDs ────────────────────────────────────────────────
    private static final ResourceLocation FLUID_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("welmelia", "death_elemental_fluid_speed");
    /**
     * These IDs let tick() test for and remove its own speed modifiers by identity, so each bonus
     * is applied at most once however many ticks its condition holds.
     */
    private static final ResourceLocation ENRAGED_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("welmelia", "death_elemental_enraged_speed");

    // ── Boss bar ──────────────────────────────────────────────────────────────
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.welmelia.death_elemental"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);

    // ── Animation timers ──────────────────────────────────────────────────────
    private int meleeAnimTicks = 0;   // counts down after melee hit
    /**
     * Both timers start at 10 and drop by one per server tick; a new hit or cast while one is
     * running just resets it to 10, keeping the synced flag true.
     */
    private int spellAnimTicks = 0;   // counts down while casting

    // ── Spell cooldowns ───────────────────────────────────────────────────────
    private int spellCooldown      = 0;  // normal: 100
    /**
     * Holds the potion spell's cooldown: PotionSpellGoal checks it in canUse and sets it in stop,
     * and no other goal reads it.
     */
    private int arrowSpellCooldown = 0;  // normal: 160
    private int shockwaveSpellCooldown = 0;  // normal: 240
    private int lightningSpellCooldown = 0;  // normal: 300

    // Shockwave particle ticks (ring effect on cast)
    private int shockwaveParticleTick = 0;

    // ── Enraged flag ──────────────────────────────────────────────────────────
    private boolean isEnraged = false;

    // ══════════════════════════════════════════════════════════════════════════
    // Construction
    // ══════════════════════════════════════════════════════════════════════════

    public DeathElementalEntity(EntityType<? extends DeathElementalEntity> entityType, Level level) {
        super(entityType, level);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Attributes
    // ══════════════════════════════════════════════════════════════════════════

    public static AttributeSupplier.Builder createAttributes() {
        // Melee damage comes from fixed values in doHurtTarget, so the ATTACK_DAMAGE value here
        // does not set this mob's hit strength; MOVEMENT_SPEED 0.5 is the base that the enrage and
        // fluid modifiers build on.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,            1500.0)
                .add(Attributes.MOVEMENT_SPEED,        0.5)
                .add(Attributes.ATTACK_DAMAGE,         60.0)
                .add(Attributes.FOLLOW_RANGE,          64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE,  1.0)
                .add(Attributes.STEP_HEIGHT,           1.5);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Synced data
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both animation flags start false, so a freshly spawned elemental shows no attack or cast
        // pose until a helper sets them.
        builder.define(IS_MELEE_ATTACKING, false);
        builder.define(IS_SPELL_CASTING, false);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Goals
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    protected void registerGoals() {
        // Priority 0 – always swim
        goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 – skull spell (within 20 blocks)
        goalSelector.addGoal(1, new SkullSpellGoal());
        // Priority 2 – potion spell (within 30 blocks); disabled when enraged
        goalSelector.addGoal(2, new PotionSpellGoal());
        // Priority 3 – shockwave spell
        goalSelector.addGoal(3, new ShockwaveSpellGoal());
        // Priority 4 – lightning spell (within 30 blocks)
        goalSelector.addGoal(4, new LightningSpellGoal());
        // Priority 5 – melee attack
        goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0, false));
        // Priority 6 – wander around
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        // Priority 7 – look at nearby players
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        // Priority 8 – idle look around
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Targeting
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The 10 is the random interval between target searches, true requires line of sight, and
        // isValidPlayerTarget filters players; HurtByTargetGoal at priority 1 does not use that
        // filter, so an excluded player who hurts the boss can still become its target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                this::isValidPlayerTarget));
        // Ranks below the attacker and player goals and picks the nearest visible Mob of any kind.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Boss bar
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Each player that starts tracking the entity gets the boss bar and loses it in
        // stopSeenByPlayer, so bar visibility follows entity tracking.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Tick
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only; clients learn of it through the synced flags
        // and the boss bar.
        if (!level().isClientSide) {
            // Progress is the health fraction; for example, 750 out of 1500 gives a half-full bar.
            bossEvent.setProgress(getHealth() / getMaxHealth());

            // ── Enrage at 50 % HP ──────────────────────────────────────────────
            if (!isEnraged && getHealth() < getMaxHealth() * 0.5f) {
                // Enrage is one-way: nothing sets the flag back to false except loading a tag, so
                // healing back above 750 HP keeps the speed bonus, the shorter cooldowns and the
                // disabled potion spell.
                isEnraged = true;
                AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
                // Checking for an existing modifier with this ID avoids adding the same ID twice;
                // the ADD_VALUE modifier raises base speed from 0.5 to 0.65.
                if (speed != null && speed.getModifier(ENRAGED_SPEED_ID) == null) {
                    speed.addPermanentModifier(new AttributeModifier(
                            ENRAGED_SPEED_ID, 0.15, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // ── Fluid speed boost (x4) ─────────────────────────────────────────
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                // The modifier is added only on the tick the elemental enters water or lava and
                // removed only on the tick it leaves; being transient, it is not saved with the
                // entity.
                boolean inFluid  = isInWater() || isInLava();
                boolean hasBoost = speed.getModifier(FLUID_SPEED_ID) != null;
                if (inFluid && !hasBoost) {
                    // ADD_MULTIPLIED_BASE with 3.0 adds three times the base, so an un-enraged
                    // speed of 0.5 becomes 2.0.
                    speed.addTransientModifier(new AttributeModifier(
                            FLUID_SPEED_ID, 3.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                } else if (!inFluid && hasBoost) {
                    speed.removeModifier(FLUID_SPEED_ID);
                }
            }

            // ── Spell cooldown ticks ───────────────────────────────────────────
            if (spellCooldown > 0)            spellCooldown--;
            // Each cooldown falls by one per server tick and stops at zero; the goals' canUse
            // methods wait for zero, and their stop methods refill the values.
            if (arrowSpellCooldown > 0)       arrowSpellCooldown--;
            if (shockwaveSpellCooldown > 0)   shockwaveSpellCooldown--;
            if (lightningSpellCooldown > 0)   lightningSpellCooldown--;

            // ── Shockwave particle ring (20 ticks) ────────────────────────────
            if (shockwaveParticleTick > 0 && level() instanceof ServerLevel serverLevel) {
                // Decrementing before computing the radius spreads the ring over exactly 20 ticks:
                // the first tick gives radius 0.5 with the minimum 8 points, and the last gives
                // radius 10 with (int)(2π·10·2) = 125 points, matching the 10-block shockwave
                // damage box.
                shockwaveParticleTick--;
                double radius = (20 - shockwaveParticleTick) * 0.5;
                // About two points per block of circumference keep the spacing even as the ring
                // widens; the floor of 8 covers small radii.
                int count = Math.max(8, (int)(2 * Math.PI * radius * 2));
                for (int a = 0; a < count; a++) {
                    double angle = a * (2 * Math.PI / count);
                    double px = getX() + radius * Math.cos(angle);
                    double pz = getZ() + radius * Math.sin(angle);
                    // Each point emits one sweep particle with no spread and one crit particle
                    // with a little vertical spread, just above the elemental's feet.
                    serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                            px, getY() + 0.1, pz, 1, 0, 0, 0, 0);
                    serverLevel.sendParticles(ParticleTypes.CRIT,
                            px, getY() + 0.1, pz, 1, 0, 0.2, 0, 0.05);
                }
            }

            // ── Animation timers ──────────────────────────────────────────────
            if (meleeAnimTicks > 0) {
                // The synced flag is cleared only on the tick the timer reaches zero, so a timer
                // already at zero leaves the flag untouched.
                meleeAnimTicks--;
                if (meleeAnimTicks <= 0) {
                    entityData.set(IS_MELEE_ATTACKING, false);
                }
            }
            if (spellAnimTicks > 0) {
                spellAnimTicks--;
                if (spellAnimTicks <= 0) {
                    entityData.set(IS_SPELL_CASTING, false);
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Melee attack
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean doHurtTarget(Entity target) {
        // Damage depends only on difficulty: 55 on Hard and 40 on any other difficulty.
        float dmg = (level().getDifficulty() == Difficulty.HARD) ? 55.0f : 40.0f;
        boolean hit = target.hurt(damageSources().mobAttack(this), dmg);
        // Only a hit that target.hurt accepts starts the swing animation, so a rejected hit shows
        // no pose.
        if (hit) {
            entityData.set(IS_MELEE_ATTACKING, true);
            meleeAnimTicks = 10; // ~0.5 s swing animation
        }
        return hit;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Animation getters
    // ══════════════════════════════════════════════════════════════════════════

    public boolean isMeleeAttacking() {
        // Reads the synced value, so this also works on the client, where meleeAnimTicks is never
        // counted down.
        return entityData.get(IS_MELEE_ATTACKING);
    }

    public boolean isSpellCasting() {
        return entityData.get(IS_SPELL_CASTING);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Target selection
    // ══════════════════════════════════════════════════════════════════════════

    private boolean isValidPlayerTarget(LivingEntity entity) {
        // Only players are filtered, and any other entity is accepted. A player is skipped while
        // in the LICH_ZEN class or while holding a contract that is not broken, so breaking the
        // contract makes them a target again.
        if (entity instanceof Player player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) return false;
            if (cap.hasContract() && !cap.hasContractBroken()) return false;
        }
        return true;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Returning false means the elemental takes no fall damage from any height.
        return false;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Skull spell helper
    // ══════════════════════════════════════════════════════════════════════════

    private void shootChargedSkull(LivingEntity target, float yawOffsetDeg) {
        if (level().isClientSide) return;
        double ox = getX();
        // The skull spawns inside the elemental, half a block below eye height at its centre;
        // DeathElementalSkull skips onHitEntity when the hit entity is its owner.
        double oy = getEyeY() - 0.5;
        double oz = getZ();

        DeathElementalSkull skull = new DeathElementalSkull(ModEntities.DEATH_ELEMENTAL_SKULL.get(), level());
        skull.setOwner(this);
        skull.setDangerous(true);
        skull.setPos(ox, oy, oz);

        double dx = target.getX() - ox;
        // Aims at the target's vertical midpoint through getY(0.5) rather than at its feet.
        double dy = target.getY(0.5) - oy;
        double dz = target.getZ() - oz;

        // Apply horizontal spread offset (yaw rotation around Y axis)
        double rad = Math.toRadians(yawOffsetDeg);
        // Rotates the horizontal aim vector about the Y axis; for a target along +X at dx 10, dz
        // 0, a 30° offset gives about (8.66, 5.0), leaving dy and the horizontal length unchanged.
        double rotDx = dx * Math.cos(rad) - dz * Math.sin(rad);
        double rotDz = dx * Math.sin(rad) + dz * Math.cos(rad);

        // Speed is 1.6 with zero inaccuracy, so each skull flies exactly along its fan angle.
        skull.shoot(rotDx, dy, rotDz, 1.6F, 0.0F);
        level().addFreshEntity(skull);
    }

    private void performSkullSpell(LivingEntity target) {
        // Five skulls fan out over 60 degrees in 15-degree steps, centred on the target.
        float[] angles = { -30f, -15f, 0f, 15f, 30f };
        for (float a : angles) {
            shootChargedSkull(target, a);
        }
        entityData.set(IS_SPELL_CASTING, true);
        spellAnimTicks = 10;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Potion spell helper
    // ══════════════════════════════════════════════════════════════════════════

    private void performPotionSpell(LivingEntity target) {
        if (level().isClientSide) return;
        double tx = target.getX();
        double ty = target.getY();
        double tz = target.getZ();
        // The target position is sampled once at cast time, and every potion starts 20 blocks
        // above the target's feet.
        double spawnY = ty + 20.0;

        // Amplifiers are zero-based, so POISON at 1 is level II and slowness at 2 is level III;
        // durations are in ticks, where 200 is ten seconds.
        MobEffectInstance[] pool = {
            new MobEffectInstance(MobEffects.POISON,           200, 1),
            new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 300, 2),
            new MobEffectInstance(MobEffects.WEAKNESS,          300, 0),
            new MobEffectInstance(MobEffects.BLINDNESS,         200, 0),
            new MobEffectInstance(MobEffects.CONFUSION,         200, 0)
        };

        // Each of the six potions draws its effect independently, so the same effect can land more
        // than once; (nextDouble() - 0.5) * 8 spreads them over [-4, 4) blocks in X and Z.
        for (int i = 0; i < 6; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 8.0;
            double offsetZ = (random.nextDouble() - 0.5) * 8.0;

            MobEffectInstance chosen = pool[random.nextInt(pool.length)];
            // No base potion and no custom colour, with one custom effect, so each potion carries
            // exactly the chosen effect.
            PotionContents contents = new PotionContents(
                    Optional.empty(),
                    Optional.empty(),
                    List.of(chosen));

            ItemStack potionStack = new ItemStack(Items.LINGERING_POTION);
            potionStack.set(DataComponents.POTION_CONTENTS, contents);

            ThrownPotion potion = new ThrownPotion(EntityType.POTION, level());
            potion.setPos(tx + offsetX, spawnY, tz + offsetZ);
            potion.setItem(potionStack);
            // Fired straight down at speed 2.5 with no spread; as a lingering potion, it leaves an
            // effect cloud where it lands.
            potion.shoot(0, -1, 0, 2.5f, 0f);
            level().addFreshEntity(potion);
        }

        entityData.set(IS_SPELL_CASTING, true);
        spellAnimTicks = 10;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Shockwave spell helper
    // ══════════════════════════════════════════════════════════════════════════

    private void performShockwaveSpell() {
        if (level().isClientSide) return;

        // Hits every other living entity whose box meets the elemental's box grown by 10 blocks
        // each way, including other mobs and players excluded from targeting, for 15 damage each,
        // once per cast.
        AABB box = getBoundingBox().inflate(10.0);
        List<LivingEntity> targets = level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && e.isAlive());
        for (LivingEntity target : targets) {
            target.hurt(damageSources().mobAttack(this), 15.0f);
        }

        // Starts the 20-tick expanding ring drawn in tick().
        shockwaveParticleTick = 20;
        entityData.set(IS_SPELL_CASTING, true);
        spellAnimTicks = 10;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Lightning spell helper
    // ══════════════════════════════════════════════════════════════════════════

    private void performLightningSpell(LivingEntity target) {
        // The pattern variable both restricts this to the server and supplies the ServerLevel that
        // LightningBolt needs.
        if (!(level() instanceof ServerLevel serverLevel)) return;

        double tx = target.getX();
        double ty = target.getY();
        double tz = target.getZ();

        for (int i = 0; i < 3; i++) {
            // Three bolts land at the target's height, within [-3, 3) blocks of it in X and Z.
            double offsetX = (random.nextDouble() - 0.5) * 6.0;
            double offsetZ = (random.nextDouble() - 0.5) * 6.0;

            LightningBolt bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, serverLevel);
            bolt.moveTo(tx + offsetX, ty, tz + offsetZ);
            serverLevel.addFreshEntity(bolt);
        }

        entityData.set(IS_SPELL_CASTING, true);
        spellAnimTicks = 10;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Loot / XP
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean shouldDropExperience() {
        return true;
    }

    @Override
    protected int getBaseExperienceReward() {
        // A fixed base experience reward, with no scaling in this method.
        return 9038;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // 2-4 Netherite Ingots
        int count = 2 + random.nextInt(3);
        // nextInt(3) yields 0, 1 or 2, so one stack of 2 to 4 ingots drops per death.
        spawnAtLocation(new ItemStack(Items.NETHERITE_INGOT, count));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // NBT persistence
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Keys must match those in readAdditionalSaveData; the synced animation flags themselves
        // are not saved.
        tag.putInt("SpellCooldown",           spellCooldown);
        tag.putInt("ArrowSpellCooldown",       arrowSpellCooldown);
        tag.putInt("ShockwaveSpellCooldown",   shockwaveSpellCooldown);
        tag.putInt("LightningSpellCooldown",   lightningSpellCooldown);
        tag.putInt("MeleeAnimTicks",           meleeAnimTicks);
        tag.putInt("SpellAnimTicks",           spellAnimTicks);
        tag.putBoolean("IsEnraged",            isEnraged);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getInt and getBoolean return 0 or false for missing keys, so a tag without these entries
        // loads with every spell ready and the elemental not enraged. If health is already below
        // half, tick() enrages it again, and the modifier check prevents a second speed bonus.
        spellCooldown           = tag.getInt("SpellCooldown");
        arrowSpellCooldown      = tag.getInt("ArrowSpellCooldown");
        shockwaveSpellCooldown  = tag.getInt("ShockwaveSpellCooldown");
        lightningSpellCooldown  = tag.getInt("LightningSpellCooldown");
        meleeAnimTicks          = tag.getInt("MeleeAnimTicks");
        spellAnimTicks          = tag.getInt("SpellAnimTicks");
        isEnraged               = tag.getBoolean("IsEnraged");
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Heal-on-kill event handler
    // ══════════════════════════════════════════════════════════════════════════

    public static class EventHandler {

        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            LivingEntity dead = event.getEntity();
            // Ignore deaths of DeathElemental entities themselves
            if (dead instanceof DeathElementalEntity) return;
            Level level = dead.level();
            // Only server-side deaths heal.
            if (level.isClientSide) return;

            // Every elemental whose box meets the dead entity's box grown by 32 blocks each way
            // heals 3 HP per death, whoever caused it, so several deaths heal several times.
            AABB searchBox = dead.getBoundingBox().inflate(32.0);
            List<DeathElementalEntity> nearby = level.getEntitiesOfClass(
                    DeathElementalEntity.class, searchBox);
            for (DeathElementalEntity de : nearby) {
                // Skips elementals that the search returns but that are no longer alive.
                if (de.isAlive()) {
                    de.heal(3.0f);
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Goals (inner classes)
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Skull spell: triggers when enemy is within 20 blocks.
     * Cast time = 10 ticks. Cooldown = 100 ticks (or 65 when enraged).
     */
    private class SkullSpellGoal extends Goal {
        /**
         * Compared with distanceTo, a straight-line distance, so height differences count toward
         * the range.
         */
        private static final float RANGE = 20.0f;
        private int castTicks = 0;

        SkullSpellGoal() {
            // Claiming MOVE and LOOK keeps goals that need those flags, such as melee, strolling
            // and looking at players, from running during the cast.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Passes only at zero cooldown with a live target in range; range is not checked again
            // during the cast.
            if (spellCooldown > 0) return false;
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive()) return false;
            return distanceTo(target) <= RANGE;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal runs until its own ten-tick countdown ends, even if the target dies or
            // leaves range.
            return castTicks > 0;
        }

        @Override
        public void start() {
            // The skulls fire once, here at the start; the remaining goal ticks only keep the
            // elemental facing the target and block other goals.
            castTicks = 10;
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 30f, 30f);
                performSkullSpell(target);
            }
        }

        @Override
        public void tick() {
            castTicks--;
            // Keep look control active during cast
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 30f, 30f);
            }
        }

        @Override
        public void stop() {
            castTicks = 0;
            // The enraged cooldown is 65 instead of 100; since it is set here, the cooldown only
            // starts counting after the cast ends.
            spellCooldown = isEnraged ? 65 : 100;
        }
    }

    /**
     * Potion spell: triggers when enemy is within 30 blocks. Disabled when enraged.
     * Cast time = 10 ticks. Cooldown = 160 ticks.
     */
    private class PotionSpellGoal extends Goal {
        private static final float RANGE = 30.0f;
        private int castTicks = 0;

        PotionSpellGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Once enraged, this goal never starts again, since isEnraged is not cleared while the
            // entity runs.
            if (isEnraged) return false;
            if (arrowSpellCooldown > 0) return false;
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive()) return false;
            return distanceTo(target) <= RANGE;
        }

        @Override
        public boolean canContinueToUse() {
            return castTicks > 0;
        }

        @Override
        public void start() {
            castTicks = 10;
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 30f, 30f);
                performPotionSpell(target);
            }
        }

        @Override
        public void tick() {
            castTicks--;
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 30f, 30f);
            }
        }

        @Override
        public void stop() {
            castTicks = 0;
            // The cooldown does not change with enrage, because the goal cannot start once
            // enraged.
            arrowSpellCooldown = 160;
        }
    }

    /**
     * Shockwave spell: always available when a target exists.
     * Cast time = 10 ticks. Cooldown = 240 ticks.
     */
    private class ShockwaveSpellGoal extends Goal {
        private int castTicks = 0;

        ShockwaveSpellGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // No range check: a live target at any distance lets the shockwave fire, even if
            // nothing is inside its 10-block box.
            if (shockwaveSpellCooldown > 0) return false;
            LivingEntity target = getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return castTicks > 0;
        }

        @Override
        public void start() {
            // No look target is set here, because the shockwave hits every entity inside its box
            // regardless of facing.
            castTicks = 10;
            performShockwaveSpell();
        }

        @Override
        public void tick() {
            castTicks--;
        }

        @Override
        public void stop() {
            castTicks = 0;
            shockwaveSpellCooldown = 240;
        }
    }

    /**
     * Lightning spell: triggers when enemy is within 30 blocks.
     * Cast time = 10 ticks. Cooldown = 300 ticks (or 195 when enraged).
     */
    private class LightningSpellGoal extends Goal {
        private static final float RANGE = 30.0f;
        private int castTicks = 0;

        LightningSpellGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (lightningSpellCooldown > 0) return false;
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive()) return false;
            return distanceTo(target) <= RANGE;
        }

        @Override
        public boolean canContinueToUse() {
            return castTicks > 0;
        }

        @Override
        public void start() {
            castTicks = 10;
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 30f, 30f);
                performLightningSpell(target);
            }
        }

        @Override
        public void tick() {
            castTicks--;
            LivingEntity target = getTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 30f, 30f);
            }
        }

        @Override
        public void stop() {
            castTicks = 0;
            // The enraged cooldown is 195 instead of 300, counted from the end of the cast.
            lightningSpellCooldown = isEnraged ? 195 : 300;
        }
    }
}
