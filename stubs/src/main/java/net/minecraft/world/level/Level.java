// Stand-in for the host (Minecraft/NeoForge): a flat world (blocks in a map, stone below y=64), its entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stub world that keeps set blocks in a map over a flat default of stone below y 64 and air above,
 * holds entities in a plain list and counts sounds and entity events instead of sending them; it
 * has no chunks, light engine, heightmaps or neighbour updates, unlike the game's levels.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    /** Host: top of the default stone; everything below this y is stone unless set. */
    public static final int GROUND_Y = 64;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final WorldBorder worldBorder = new WorldBorder();
    protected final Map<BlockPos, BlockState> blocks;
    /** Host: per column (x, 0, z), one above the highest block ever set there. */
    protected final Map<BlockPos, Integer> columnTops;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private GameRules ownGameRules;
    /** Host: sounds and particles are counted, not played. */
    public long soundCount;
    public long particleCount;
    public long entityEventCount;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.blocks = new HashMap<>();
        this.columnTops = new HashMap<>();
        this.blockEntities = new HashMap<>();
    }

    /** Host: a level that views another level's blocks (the client level over the server level). */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Level blocksOf) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = blocksOf.registryAccess;
        this.blocks = blocksOf.blocks;
        this.columnTops = blocksOf.columnTops;
        this.blockEntities = blocksOf.blockEntities;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public GameRules getGameRules() {
        // Each level keeps its own rules here, where the game's levels read them from their level
        // data.
        if (ownGameRules == null) ownGameRules = new GameRules();
        return ownGameRules;
    }

    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time and moon brightness are fixed at zero here, where the game reads them
        // from the chunk and the moon phase.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    // ---- blocks ----

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isLoaded(BlockPos pos) {
        // Loaded here means inside the build height and the world border; the game instead asks
        // whether the chunk is loaded and does not test the border.
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight() && worldBorder.isWithinBounds(pos.getX(), pos.getZ());
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    private static BlockPos key(BlockPos pos) {
        return new BlockPos(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Host: the block a position holds when nothing was set there. */
    protected BlockState defaultBlockState(BlockPos pos) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= GROUND_Y) return Blocks.AIR.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : defaultBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    /**
     * The flags are ignored: no neighbour or shape updates and no client sync follow a change
     * here, all of which the game's flags control.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockPos k = key(pos);
        BlockState old = getBlockState(k);
        if (old.equals(state)) return false;
        if (state.equals(defaultBlockState(k))) blocks.remove(k);
        else blocks.put(k, state);
        columnTops.merge(new BlockPos(k.getX(), 0, k.getZ()), k.getY() + 1, Math::max);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(k);
            BlockEntity be = state.getBlock().newBlockEntity(k, state);
            if (be != null) blockEntities.put(k, be);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air and ignores isMoving, where the game puts back the fluid the block
        // held, so a waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Removes the block; with dropBlock its drops come through Block.dropResources (BlockDropsEvent, breaker = entity). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            net.minecraft.world.level.block.Block.dropResources(state, this, pos, getBlockEntity(pos), entity,
                    net.minecraft.world.item.ItemStack.EMPTY);
        }
        // Leaves air, where the game leaves the block's fluid, and sends no break level event for
        // particles and sound.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Y of the first free block above the highest blocking block in the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(GROUND_Y, columnTops.getOrDefault(new BlockPos(x, 0, z), GROUND_Y));
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            BlockState s = getBlockState(new BlockPos(x, y, z));
            if (type.isOpaque(s)) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** Day in the overworld while the day time is before dusk. */
    public boolean isDay() {
        // Day is a fixed half of the cycle here, where the game derives it from sky darkening,
        // which rain and thunder also raise.
        return dimension() == OVERWORLD && getDayTime() % 24000L < 12000L;
    }

    /** Nothing but air above the position in its column. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** Plain light: sky light (overworld only: 15 by day, 4 by night, under open sky) or the light of nearby glowing blocks, fading 1 per block. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int light = dimension() == OVERWORLD && canSeeSky(pos) ? (isDay() ? 15 : 4) : 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int emit = lightEmission(e.getValue());
            if (emit <= light) continue;
            BlockPos p = e.getKey();
            // Glow reaches through solid blocks here, as only the Manhattan distance counts, while
            // the game's light engine stops it at opaque blocks.
            int d = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
            light = Math.max(light, emit - d);
        }
        return light;
    }

    private static int lightEmission(BlockState state) {
        if (state.is(Blocks.LIGHT) || state.is(Blocks.FIRE) || state.is(Blocks.LAVA)) return 15;
        if (state.is(Blocks.MAGMA_BLOCK)) return 3;
        if (state.is(Blocks.CRYING_OBSIDIAN)) return 10;
        return 0;
    }

    /** Steps voxel by voxel from the start to the end of the ray; the first block the context stops at is hit. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = dx == 0 ? Double.MAX_VALUE : ((dx > 0 ? x + 1 - from.x : from.x - x) * tdx);
        double tmy = dy == 0 ? Double.MAX_VALUE : ((dy > 0 ? y + 1 - from.y : from.y - y) * tdy);
        double tmz = dz == 0 ? Double.MAX_VALUE : ((dz > 0 ? z + 1 - from.z : from.z - z) * tdz);
        double t = 0;
        Direction face = null;
        for (int steps = 0; steps < 100000; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Each stopping block counts as a full cube, so the hit lies on the cell boundary,
            // where the game tests the block's actual collision or outline shape.
            if (ctx.stopsAt(getBlockState(pos))) {
                Vec3 hit = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                if (face == null) return new BlockHitResult(hit, Direction.getNearest(-dx, -dy, -dz), pos, true);
                return new BlockHitResult(hit, face, pos, false);
            }
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) {
                if (tmx > 1) break;
                t = tmx; x += sx; tmx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (tmy < tmz) {
                if (tmy > 1) break;
                t = tmy; y += sy; tmy += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tmz > 1) break;
                t = tmz; z += sz; tmz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(dx, dy, dz), BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- explosions ----

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Block, TNT and griefing mob blasts all give DESTROY here, where the game consults its
        // explosion drop decay rules and can pick DESTROY_WITH_DECAY.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        if (isClientSide) return explosion;
        explosion.explode();
        List<Entity> hit = new ArrayList<>(explosion.collectEntities());
        // Only Detonate is posted; NeoForge also posts a cancellable ExplosionEvent.Start before
        // the blast, which this stub skips.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(this, explosion, hit, explosion.getToBlow()));
        explosion.finalizeExplosion(hit);
        return explosion;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (!isClientSide && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Host: takes an entity out of this level's list (dimension change, logout). */
    public void removeEntityFromWorld(Entity entity) {
        entities.remove(entity);
    }

    /** Host: every entity in the level that is not removed. */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Entity status events (e.g. 35, the totem animation) are counted, as there is no client connection to send them to. */
    public void broadcastEntityEvent(Entity entity, byte event) {
        entityEventCount++;
    }

    // ---- sounds and particles (counted) ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundCount++;
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        soundCount++;
    }
}
