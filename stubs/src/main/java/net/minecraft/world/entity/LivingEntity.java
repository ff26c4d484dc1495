// Stand-in for the host (Minecraft/NeoForge): living entity: health, attributes, effects, equipment, item use, damage (NeoForge events), death and drops.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    private static final Set<ResourceKey<DamageType>> FIRE = Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE,
            DamageTypes.LAVA, DamageTypes.HOT_FLOOR, DamageTypes.FIREBALL, DamageTypes.UNATTRIBUTED_FIREBALL);
    private static final Set<ResourceKey<DamageType>> BYPASSES_ARMOR = Set.of(DamageTypes.ON_FIRE, DamageTypes.FALL,
            DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC, DamageTypes.GENERIC_KILL, DamageTypes.MAGIC,
            DamageTypes.INDIRECT_MAGIC, DamageTypes.WITHER, DamageTypes.SONIC_BOOM, DamageTypes.DRAGON_BREATH, DamageTypes.DROWN,
            DamageTypes.FREEZE, DamageTypes.STARVE);
    private static final Set<ResourceKey<DamageType>> BYPASSES_EFFECTS = Set.of(DamageTypes.FELL_OUT_OF_WORLD,
            DamageTypes.GENERIC_KILL);
    private static final Set<ResourceKey<DamageType>> NO_KNOCKBACK = Set.of(DamageTypes.EXPLOSION,
            DamageTypes.PLAYER_EXPLOSION, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.ON_FIRE);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    private boolean skipDropExperience;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean jumping;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    @Nullable protected Player lastHurtByPlayer;
    private float speed;
    private float lastScale = 1.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.EMPTY);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.MOVEMENT_EFFICIENCY)
                .add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getType().getDimensions().scale(getScale());
    }

    @Override
    protected double getDefaultGravity() {
        return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08;
    }

    @Override
    public double getGravity() {
        double g = super.getGravity();
        if (getDeltaMovement().y <= 0 && hasEffect(MobEffects.SLOW_FALLING)) g = Math.min(g, 0.01);
        return g;
    }

    // ---- health ----
    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        amount = NeoForge.EVENT_BUS.post(event).isCanceled() ? 0 : event.getAmount();
        if (amount <= 0) return;
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    public boolean isHurt() { return getHealth() > 0.0F && getHealth() < getMaxHealth(); }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    @Override public boolean isPickable() { return !isRemoved(); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) {
        double max = attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0;
        // Only the floor of 0 takes effect, because min(amount, max(max, amount)) is always
        // amount. Vanilla clamps to MAX_ABSORPTION, so amounts above it are kept here.
        this.absorptionAmount = (float) Math.max(0.0, Math.min(amount, Math.max(max, amount)));
    }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean canBeAffected(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance, source);
        NeoForge.EVENT_BUS.post(event);
        return event.getApplicationResult();
    }

    /**
     * NeoForge's addEffect also posts MobEffectEvent.Added, but none is posted here.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance, source)) return false;
        MobEffectInstance existing = activeEffects.get(instance.getEffect());
        if (existing == null) {
            activeEffects.put(instance.getEffect(), instance);
            onEffectAdded(instance, source);
            return true;
        }
        if (existing.update(instance)) {
            onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    /**
     * NeoForge first posts a cancellable MobEffectEvent.Remove; here the removal always goes
     * ahead.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            activeEffects.remove(instance.getEffect());
            onEffectRemoved(instance);
        }
        return true;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide) {
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
        }
        updateInvisibilityStatus();
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide) {
            instance.getEffect().value().removeAttributeModifiers(attributes);
            if (instance.getEffect().equals(MobEffects.ABSORPTION)) setAbsorptionAmount(0.0F);
            if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        }
        updateInvisibilityStatus();
    }

    protected void updateInvisibilityStatus() {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
    }

    protected void tickEffects() {
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = new ArrayList<>(activeEffects.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<Holder<MobEffect>, MobEffectInstance> e = it.next();
            MobEffectInstance instance = e.getValue();
            if (activeEffects.get(e.getKey()) != instance) continue;
            // NeoForge posts MobEffectEvent.Expired when an effect runs out, but none is posted
            // here.
            if (!instance.tick(this, () -> { })) {
                if (!level().isClientSide) {
                    activeEffects.remove(e.getKey());
                    onEffectRemoved(instance);
                }
            }
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.get(slot); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    // ---- combat memory ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    /**
     * Vanilla forgets the attacker once it dies or 100 ticks pass after this timestamp. Nothing in
     * this class clears it except a later call here.
     */
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }
    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
    }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
    }
    @Nullable public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        // Vanilla also refuses any player target on peaceful difficulty. This version has no
        // difficulty check and tests creative and spectator here instead.
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
                && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive() && !isSpectator(); }

    /**
     * Always false here, whereas vanilla reads the shared fall-flying (elytra) flag.
     */
    public boolean isFallFlying() { return false; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }

    // ---- using an item (eating): LivingEntityUseItemEvent Start, Tick each tick, Finish ----
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, stack.getItem().getUseDuration(stack, this));
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || event.getDuration() < 0) return;
        useItem = stack;
        useItemRemaining = event.getDuration();
        usedHand = hand;
    }

    /** Each tick while using: Tick (duration settable, cancel stops), Finish when the time is up. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        LivingEntityUseItemEvent.Tick event = new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            stopUsingItem();
            return;
        }
        useItemRemaining = event.getDuration();
        if (--useItemRemaining <= 0 && !level().isClientSide) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack used = useItem;
        ItemStack copy = used.copy();
        ItemStack result = used.getItem().finishUsingItem(used, level(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result);
        NeoForge.EVENT_BUS.post(event);
        if (event.getResultStack() != used) setItemInHand(usedHand, event.getResultStack());
        stopUsingItem();
    }

    /** The use key came up before the time was up (bows would shoot here; eating just stops). */
    public void releaseUsingItem() {
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    public void setJumping(boolean jumping) { this.jumping = jumping; }

    // ---- damage ----
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (FIRE.contains(source.typeKey()) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount < 0) amount = 0;

        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypes.GENERIC_KILL)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = hurtDuration;
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
            if (attacker instanceof Player player) setLastHurtByPlayer(player);
        }
        Entity direct = source.getDirectEntity();
        if (fullHit && direct != null && !NO_KNOCKBACK.contains(source.typeKey())) {
            double dx = direct.getX() - getX();
            double dz = direct.getZ() - getZ();
            knockback(0.4, dx, dz);
        }
        // Death follows at once. There is no totem check first, as in vanilla's hurt, nor any of
        // its shield blocking.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armor, resistance and absorption, then health down (LivingDamageEvent.Pre / Post around it). */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float original = amount;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        amount -= absorbed;
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(this, source, original, amount);
        NeoForge.EVENT_BUS.post(pre);
        amount = Math.max(0, pre.getNewDamage());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        if (amount > 0) setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, amount));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // Unlike vanilla's armor step, worn armor loses no durability here.
        if (BYPASSES_ARMOR.contains(source.typeKey())) return amount;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float f1 = Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F));
        return amount * (1.0F - f1 / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (BYPASSES_EFFECTS.contains(source.typeKey())) return amount;
        // Protection enchantments are not applied after resistance, unlike vanilla.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            int i = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - i) / 25.0F, 0.0F);
        }
        return amount;
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        x = event.getRatioX();
        z = event.getRatioZ();
        // When the push ratio is near zero, vanilla picks a small random direction. Here the
        // knockback is dropped instead.
        if (strength <= 0 || (x * x + z * z) < 1.0E-5) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        fallDistance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        float reduction = jump == null ? 0.0F : jump.getAmplifier() + 1;
        double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
        int damage = (int) Math.ceil((fallDistance - safe - reduction) * multiplier);
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Death: LivingDeathEvent (cancel keeps the entity), drops on the server, then removal (players stay until respawn). */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity living) living.awardKillScore(this, source);
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        // Non-players are removed at once here. Vanilla keeps them in the dying pose and removes
        // them after deathTime reaches 20, so deathTime here only grows for players.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    public void awardKillScore(Entity killed, DamageSource source) {
    }

    /** Drops go through LivingDropsEvent (NeoForge); cancelling it drops nothing. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Vanilla counts a player hit as recent only for 100 ticks. Here it counts as long as
        // lastHurtByPlayer is set, and only setLastHurtByPlayer clears it. Vanilla also rolls the
        // loot table before the custom loot, which does not happen here.
        boolean recentlyHit = lastHurtByPlayer != null;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new ArrayList<>();
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> old = captureDrops(drops);
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        captureDrops(old);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (net.minecraft.world.entity.item.ItemEntity drop : drops) level.addFreshEntity(drop);
        }
        if (shouldDropExperience() && !skipDropExperience) dropExperience(level, source.getEntity());
    }

    protected void dropEquipment() {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    public boolean isBaby() { return false; }

    public void skipDropExperience() { this.skipDropExperience = true; }

    protected int getBaseExperienceReward() { return 0; }

    public int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        return getBaseExperienceReward();
    }

    /** Experience drops only when a player hurt it (lastHurtByPlayer); orbs are not modelled: that player gets it directly. */
    protected void dropExperience(ServerLevel level, @Nullable Entity killer) {
        int xp = getExperienceReward(level, killer);
        if (xp > 0 && lastHurtByPlayer != null) lastHurtByPlayer.giveExperiencePoints(xp);
    }

    // ---- ticking ----
    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        float scale = getScale();
        if (scale != lastScale) {
            lastScale = scale;
            refreshDimensions();
        }
        if (invulnerableTime > 0) invulnerableTime--;
        tickEffects();
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x, m.y + (0.05 * (levitation.getAmplifier() + 1) - m.y) * 0.2 + getGravity(), m.z);
        }
        if (!isDeadOrDying()) {
            updatingUsingItem();
            aiStep();
        }
        super.tick();
        // horizontal drag as for walking entities: 0.91 in the air, 0.546 on the ground (Entity.tick applied 0.98)
        double drag = (onGround() ? 0.6 * 0.91 : 0.91) / 0.98;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * drag, m.y, m.z * drag);
        double moved = Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        walkAnimation.update(Math.min((float) moved * 4.0F, 1.0F), 0.4F);
        yBodyRot = getYRot();
        if (!(this instanceof Mob)) yHeadRot = getYRot();
        if (isDeadOrDying()) deathTime++;
        // The threshold is fixed at -128. Vanilla uses the level's minimum build height minus 64,
        // which equals -128 only where that height is -64.
        if (getY() < -128) hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /** Per-tick AI and movement input; Mob runs its goals here. */
    public void aiStep() {
    }

    // ---- NBT ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) list.add(instance.save());
            tag.put("active_effects", list);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            activeEffects.clear();
            ListTag list = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(list.getCompound(i));
                if (instance != null) activeEffects.put(instance.getEffect(), instance);
            }
            updateInvisibilityStatus();
        }
        if (tag.contains("Health", Tag.TAG_FLOAT)) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
