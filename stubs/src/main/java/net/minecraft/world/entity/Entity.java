// Stand-in for the host (Minecraft/NeoForge): base entity: position, rotation, motion, plain physics, tags, removal, attachments, NBT.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class Entity extends AttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    public double xo, yo, zo;
    public float walkDist, walkDistO;
    public boolean hurtMarked;
    private int airSupply = 300;
    private int ticksFrozen;
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision;
    public float fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean invisible;
    private final Set<String> tags = new HashSet<>();
    @Nullable private RemovalReason removalReason;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private AABB bb;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    @Nullable private java.util.Collection<net.minecraft.world.entity.item.ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        this.bb = this.dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }

    // ---- position and rotation ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockZ() { return Mth.floor(z); }

    /** The horizontal direction the entity faces. */
    public net.minecraft.core.Direction getDirection() {
        int i = Mth.floor(yRot / 90.0 + 0.5) & 3;
        return switch (i) {
            case 0 -> net.minecraft.core.Direction.SOUTH;
            case 1 -> net.minecraft.core.Direction.WEST;
            case 2 -> net.minecraft.core.Direction.NORTH;
            default -> net.minecraft.core.Direction.EAST;
        };
    }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90.0F, 90.0F); }
    /**
     * Returns the body yaw and ignores set values; Minecraft's base Entity returns 0 here, and
     * only living entities track a separate head yaw.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) { }
    /**
     * partialTick is ignored, where Minecraft interpolates from the previous rotation or position;
     * the same holds for getViewXRot, getEyePosition and getViewVector.
     */
    public float getViewYRot(float partialTick) { return yRot; }
    public float getViewXRot(float partialTick) { return xRot; }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public AABB getBoundingBox() { return bb; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }

    /** New size from getDimensions(pose), passed through NeoForge's EntityEvent.Size. */
    public void refreshDimensions() {
        EntityEvent.Size event = new EntityEvent.Size(this, getPose(), getDimensions(getPose()));
        NeoForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float f1 = -yRot * ((float) Math.PI / 180F);
        float f2 = Mth.cos(f1);
        float f3 = Mth.sin(f1);
        float f4 = Mth.cos(f);
        float f5 = Mth.sin(f);
        return new Vec3(f3 * f4, -f5, f2 * f4);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setOldPosAndRot() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion and physics ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { this.deltaMovement = deltaMovement.add(x, y, z); }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { this.fallDistance = 0; }
    /**
     * Minecraft's base Entity defaults to 0.0 gravity; 0.08 is the value living entities use.
     */
    protected double getDefaultGravity() { return 0.08; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    /**
     * Moves the entity and applies gravity with 0.98 drag itself, whereas Minecraft's base
     * Entity.tick only runs baseTick and leaves motion to subclasses.
     */
    public void tick() {
        baseTick();
        if (!noPhysics) {
            Vec3 motion = getDeltaMovement();
            move(motion);
            setDeltaMovement(getDeltaMovement().add(0, -getGravity(), 0).scale(0.98));
        }
    }

    /**
     * Only fire is handled: water never puts the fire out here, unlike Minecraft, and lava,
     * freezing and portals do nothing.
     */
    public void baseTick() {
        setOldPosAndRot();
        walkDistO = walkDist;
        tickCount++;
        if (remainingFireTicks > 0) {
            if (isFireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !level.isClientSide) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
    }

    /** Plain movement through the block map: blocked by solid blocks, lands on their tops. */
    public void move(Vec3 motion) {
        double nx = x + motion.x, ny = y + motion.y, nz = z + motion.z;
        horizontalCollision = false;
        if (!noPhysics && level != null) {
            if (isSolidAt(nx, y + 0.01, z) || isSolidAt(nx, y + getBbHeight() * 0.9, z)) {
                nx = x;
                horizontalCollision = true;
                deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
            }
            if (isSolidAt(nx, y + 0.01, nz) || isSolidAt(nx, y + getBbHeight() * 0.9, nz)) {
                nz = z;
                horizontalCollision = true;
                deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
            }
            boolean landed = false;
            if (motion.y <= 0) {
                int from = Mth.floor(y - 1.0E-4);
                int to = Mth.floor(ny);
                for (int by = from; by >= to; by--) {
                    if (isSolidAt(nx, by + 0.5, nz)) {
                        ny = by + 1;
                        landed = true;
                        break;
                    }
                }
            } else if (isSolidAt(nx, ny + getBbHeight(), nz)) {
                ny = y;
                deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
            }
            if (landed) {
                double fell = fallDistance;
                fallDistance = 0;
                if (!onGround && fell > 0) checkFallDamage(fell);
                deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
            } else if (motion.y < 0) {
                fallDistance -= (float) motion.y;
            }
            onGround = landed;
        }
        walkDist += (float) Math.sqrt((nx - x) * (nx - x) + (nz - z) * (nz - z)) * 0.6F;
        setPos(nx, ny, nz);
    }

    protected void checkFallDamage(double fallen) {
        causeFallDamage((float) fallen, 1.0F, damageSources().fall());
    }

    private boolean isSolidAt(double px, double py, double pz) {
        BlockState state = level.getBlockState(BlockPos.containing(px, py, pz));
        return state.isSolid();
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Only a water block at the feet counts, so waterlogged blocks do not; isInWaterRainOrBubble
     * ignores rain and bubble columns, and isUnderWater, isSwimming and isSprinting always give
     * false.
     */
    public boolean isInWater() { return level.getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.WATER); }
    public boolean isInWaterRainOrBubble() { return isInWater(); }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public boolean isInLava() { return level.getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.LAVA); }
    public boolean isUnderWater() { return false; }
    public boolean isSwimming() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSprinting() { return false; }
    public boolean isPassenger() { return vehicle != null; }

    // ---- fire ----
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return !isFireImmune() && remainingFireTicks > 0; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isFireImmune() { return fireImmune(); }

    // ---- visibility and state ----
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    /**
     * Teams are not checked, so teammates allowed to see friendly invisibles still cannot see this
     * entity.
     */
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        return isInvisible() && !player.isSpectator();
    }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean onClimbable() { return false; }
    /** Removed, or invulnerable (kill and void damage get through), or fire damage on a fire immune entity. */
    public boolean isInvulnerableTo(DamageSource source) {
        // Fixed type lists replace Minecraft's damage type tags, and two Minecraft cases are
        // absent: damage from a creative player getting through invulnerability, and fall-immune
        // entity types ignoring fall damage.
        boolean bypasses = source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
        boolean fire = source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA)
                || source.is(DamageTypes.HOT_FLOOR) || source.is(DamageTypes.FIREBALL)
                || source.is(DamageTypes.UNATTRIBUTED_FIREBALL);
        return isRemoved() || (invulnerable && !bypasses) || (fire && fireImmune());
    }

    public boolean hurt(DamageSource source, float amount) {
        // Returns true whenever the entity is not invulnerable and leaves hurtMarked unset;
        // Minecraft's base Entity marks itself hurt and returns false.
        return !isInvulnerableTo(source);
    }

    // ---- removal ----
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }
    }

    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /**
     * Only the first reason is recorded; riding, passengers and removal callbacks are not handled
     * as in Minecraft.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }

    // ---- drops and sounds ----
    @Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x, y + yOffset, z, stack);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** NeoForge: while set, spawnAtLocation collects the drops here instead of adding them to the level. */
    @Nullable
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(
            @Nullable java.util.Collection<net.minecraft.world.entity.item.ItemEntity> value) {
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Plays even for silent entities and always on the neutral channel; Minecraft skips silent
        // entities and uses getSoundSource.
        level.playSound(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }

    /** Chat to this entity; only players show it (ServerPlayer records it). */
    public void sendSystemMessage(Component message) {
    }

    public int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    // ---- tracking (the server calls these when a player starts or stops seeing the entity) ----
    public void startSeenByPlayer(ServerPlayer player) { }
    public void stopSeenByPlayer(ServerPlayer player) { }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", newDoubleList(x, y, z));
        tag.put("Motion", newDoubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // The name is saved as plain text and loaded back as a literal, so styling is lost;
        // Minecraft stores it as a JSON component.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rot.size() == 2) {
            setYRot(rot.getFloat(0));
            setXRot(rot.getFloat(1));
        }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        ticksFrozen = tag.getInt("TicksFrozen");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName", Tag.TAG_STRING)) customName = Component.literal(tag.getString("CustomName"));
        noGravity = tag.getBoolean("NoGravity");
        // Tags are cleared even when the tag has no Tags list, whereas Minecraft only replaces
        // them when the list is present.
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) {
            deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        }
        readAdditionalSaveData(tag);
    }

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
