// Stand-in for the host (Minecraft/NeoForge): mob with goal and target selectors, a target, look control and plain navigation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected PathNavigation navigation;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean baby;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        for (EquipmentSlot slot : EquipmentSlot.values()) dropChances.put(slot, 0.085F);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    /** Called once when the mob is spawned by a spawner, command or the mod; nothing to set up here. */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        // Minecraft's Mob also adds a random follow-range bonus and may set left-handedness here;
        // this stub just returns the group data.
        return spawnGroupData;
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }

    @Nullable public LivingEntity getTarget() { return target; }
    /** Fires LivingChangeTargetEvent; cancelling keeps the old target. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target,
                LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        this.target = event.getNewAboutToBeSetTarget();
    }

    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean requiresCustomPersistence() { return false; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    /**
     * Minecraft's base Mob ignores setBaby, so isBaby stays false; this stub stores the flag and
     * saves it.
     */
    public void setBaby(boolean baby) { this.baby = baby; }
    @Override public boolean isBaby() { return baby; }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }


    /** Melee hit with the ATTACK_DAMAGE attribute and a little knockback. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Minecraft also applies attack knockback and enchantment effects on a hit; this stub only
        // deals the damage.
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit) setLastHurtMob(target);
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide) serverAiStep();
    }

    protected void serverAiStep() {
        if (target != null && (!target.isAlive() || target.isRemoved())) setTarget(null);
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        lookControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    protected void dropEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.get(slot);
            // Minecraft drops each item on a random roll against its chance; here an item drops
            // only when its chance is above 1, so the 0.085 default never drops.
            if (!stack.isEmpty() && chance > 1.0F) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (baby) tag.putBoolean("IsBaby", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        baby = tag.getBoolean("IsBaby");
    }
}
