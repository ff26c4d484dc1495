// Stand-in for the host (Minecraft/NeoForge): player: profile, inventory (equipment lives there), abilities, food (ticked on the server), ender chest, attack, dig speed, display name event, NBT.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/**
 * Reduces many Minecraft player rules; each difference is noted where it occurs.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private Component displayName;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    /** A left click on an entity, plain vanilla: ATTACK_DAMAGE as a player attack (knockback comes with the hit), then the last hurt mob. */
    public void attack(Entity target) {
        if (!target.isAttackable()) return;
        // Uses the full attribute; Minecraft scales damage by attack cooldown, adds critical,
        // sweep and enchantment effects, and posts NeoForge's attack event.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        double knockback = isSprinting() ? 1.0 : 0.0;
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            if (knockback > 0 && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
            }
            setLastHurtMob(target);
        }
    }

    /** Mining speed by hand: Haste, Mining Fatigue, BLOCK_BREAK_SPEED, slower off the ground (no tools here). */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // Starts at 1 whatever is held; Minecraft starts from the held item's speed, slows mining
        // under water and posts NeoForge's break-speed event.
        float speed = 1.0F;
        MobEffectInstance haste = getEffect(MobEffects.DIG_SPEED);
        if (haste != null) speed *= 1.0F + (haste.getAmplifier() + 1) * 0.2F;
        MobEffectInstance fatigue = getEffect(MobEffects.DIG_SLOWDOWN);
        if (fatigue != null) speed *= switch (fatigue.getAmplifier()) {
            case 0 -> 0.3F;
            case 1 -> 0.09F;
            case 2 -> 0.0027F;
            default -> 8.1E-4F;
        };
        speed *= (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }

    /**
     * Fixed at false; Minecraft's player answers from the current game mode.
     */
    public boolean isCreative() { return false; }
    @Override public boolean isSpectator() { return false; }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** The name with what PlayerEvent.NameFormat listeners make of it: asked once, kept until refreshDisplayName(). */
    @Override
    public Component getDisplayName() {
        if (displayName == null) refreshDisplayName();
        return displayName;
    }

    public void refreshDisplayName() {
        displayName = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
    }

    /** Messages are shown by the ServerPlayer / LocalPlayer overrides. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public void giveExperienceLevels(int levels) {
        // Unlike Minecraft, this posts no level-change event and never resets totalExperience when
        // levels would go below zero.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) experienceProgress = 0.0F;
    }

    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        totalExperience = Math.max(0, totalExperience + amount);
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + f / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Throws the stack in front of the player as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored and there is no pickup delay or random spread, all of
        // which Minecraft's drop applies.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    // ---- damage and death ----
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        if (super.isInvulnerableTo(source)) return true;
        // Minecraft's version also makes the player immune when the drowning, fall, fire or freeze
        // damage game rule is off.
        return abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (abilities.mayfly) return false;
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) foodData.tick(this);
        // Minecraft also chooses swimming, sleeping, gliding and spin-attack poses and checks that
        // the pose fits the space.
        setPose(isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING);
    }

    @Override
    public double getGravity() {
        return abilities.flying ? 0.0 : super.getGravity();
    }

    @Override
    protected void dropEquipment() {
        // Unlike Minecraft, vanishing-cursed items are not destroyed first.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    @Override
    public boolean shouldDropExperience() {
        // Fixed at false; a Minecraft player drops experience orbs on death unless keepInventory
        // is on.
        return false;
    }

    // ---- NBT ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
        tag.put("EnderItems", enderChestInventory.createTag(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setUUID(gameProfile.getId());
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
        if (tag.contains("EnderItems", Tag.TAG_LIST)) {
            enderChestInventory.fromTag(tag.getList("EnderItems", Tag.TAG_COMPOUND), registryAccess());
        }
    }
}
