// Stand-in for the host (Minecraft/NeoForge): the host API over the loaded mod, the integrated server and the one client;
// the console (Main) and the tests act through it as a player would.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class GameHost {
    /** One player's client: what the one client shows while it acts as that player. */
    private static final class Session {
        final String name;
        final UUID uuid;
        final Map<ResourceKey<Level>, ClientLevel> levels = new LinkedHashMap<>();
        final Map<UUID, RemotePlayer> remotes = new LinkedHashMap<>();
        LocalPlayer player;
        ServerPlayer mirrored;
        Screen screen;
        AbstractContainerMenu menu;
        Map<Field, Object> clientState;

        Session(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }
    }

    private final File runDir;
    private final Minecraft minecraft;
    private final List<ModLoader.LoadedMod> mods;
    private final MinecraftServer server;
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<ServerPlayer, Set<Entity>> tracking = new IdentityHashMap<>();
    private final List<String> output = new ArrayList<>();
    private Session acting;
    private final List<Field> clientStatics = new ArrayList<>();
    private final Map<Field, Object> freshClientState = new LinkedHashMap<>();
    private boolean stopped;
    private int rightClickDelay;

    private GameHost(File runDir) {
        this.runDir = runDir.getAbsoluteFile();
        this.runDir.mkdirs();
        this.minecraft = new Minecraft(this.runDir);
        this.mods = ModLoader.load(Dist.CLIENT);
        for (ModLoader.LoadedMod mod : mods) {
            mod.post(new RegisterKeyMappingsEvent(keyMappings));
            mod.post(new RegisterGuiLayersEvent(minecraft.gui.layers));
            mod.post(new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
            mod.post(new EntityRenderersEvent.RegisterRenderers(minecraft.getEntityRenderDispatcher()));
            mod.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap()));
        }
        this.server = new MinecraftServer(this.runDir);
        NetworkRegistry.setServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        findClientStatics();
        freshClientState.putAll(readClientState());
    }

    /** Starts the host with the mod on the classpath; the run folder holds the world, config and player data. */
    public static GameHost start(File runDir) {
        return new GameHost(runDir);
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return minecraft;
    }

    public List<ModLoader.LoadedMod> mods() {
        return mods;
    }

    public List<KeyMapping> keyMappings() {
        return keyMappings;
    }

    public boolean isStopped() {
        return stopped;
    }

    // ---- players ----

    /** The server player the client acts as, or null. */
    public ServerPlayer player() {
        return acting == null ? null : server.getPlayerList().getPlayer(acting.uuid);
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) {
            throw new IllegalArgumentException("No player " + name + " online");
        }
        return p;
    }

    /** The client's own player (the LocalPlayer of the player acted as), or null. */
    public LocalPlayer localPlayer() {
        return minecraft.player;
    }

    /** A player logs in (offline-mode UUID from the name); the client acts as them if it acts as no one yet. */
    public ServerPlayer join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID uuid = server.getProfileCache().get(name).map(GameProfile::getId)
                .orElse(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        ServerPlayer player = server.getPlayerList().createPlayer(new GameProfile(uuid, name));
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        updateTracking();
        sessions.put(nameKey(name), new Session(name, uuid));
        output.add(name + " joined the game");
        if (acting == null) {
            as(name);
        } else {
            flush();
        }
        return player;
    }

    /** The client acts as this player from now on (the payloads that waited for them arrive). */
    public void as(String name) {
        Session s = sessions.get(nameKey(name));
        if (s == null) {
            throw new IllegalArgumentException("No player " + name + " online");
        }
        if (acting != null) {
            acting.screen = minecraft.screen;
            acting.clientState = readClientState();
        }
        KeyMapping.releaseAll();
        acting = s;
        writeClientState(s.clientState != null ? s.clientState : freshClientState);
        minecraft.screen = s.screen;
        syncClient();
        flush();
    }

    /** A player logs out: logout event, player data saved, removed; the client acts as another player if any. */
    public void leave(String name) {
        ServerPlayer player = player(name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        collectMessages();
        server.getPlayerList().remove(player);
        for (Entity e : tracking.getOrDefault(player, Set.of())) {
            e.stopSeenByPlayer(player);
        }
        tracking.remove(player);
        for (Set<Entity> seen : tracking.values()) {
            seen.remove(player);
        }
        NetworkRegistry.disconnect(player.getUUID());
        Session s = sessions.remove(nameKey(name));
        output.add(name + " left the game");
        if (s == acting) {
            acting = null;
            minecraft.setScreen(null);
            minecraft.player = null;
            minecraft.level = null;
            if (!sessions.isEmpty()) {
                as(sessions.values().iterator().next().name);
            }
        }
        flush();
    }

    public void op(String name) {
        server.getPlayerList().op(player(name).getGameProfile());
        output.add("Made " + name + " a server operator");
    }

    private static String nameKey(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    // ---- time ----

    /** Runs n game ticks: the client tick and a frame, then the server tick, then the server's payloads reach the client. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            clientTick();
            serverTick();
            flush();
        }
    }

    private void clientTick() {
        NetworkRegistry.deliverToClient();
        syncClient();
        minecraft.tick();
        // Only one frame is drawn per tick here. The game normally draws several frames between
        // ticks, so mod code that acts per frame runs less often than in the game.
        minecraft.renderFrame(); // the game draws frames all the time; the mod acts from some (RenderLevelStageEvent)
    }

    private void serverTick() {
        NetworkRegistry.deliverToServer();
        applyInput();
        server.tickServer();
        respawnDeadPlayers();
        updateTracking();
        collectMessages();
    }

    /** Payloads go both ways until nothing waits (servers handle packets between ticks). */
    private void flush() {
        syncClient(); // a respawn or dimension change gives the client its new player before that player's payloads
        for (int guard = 0; guard < 100; guard++) {
            NetworkRegistry.deliverToServer();
            int before = NetworkRegistry.deliveredCount();
            NetworkRegistry.deliverToClient();
            NetworkRegistry.deliverToServer();
            if (NetworkRegistry.deliveredCount() == before) {
                break;
            }
        }
        syncClient();
        collectMessages();
    }

    /** The acting player's movement keys move its server player (walk, jump, sneak). */
    private void applyInput() {
        ServerPlayer sp = player();
        LocalPlayer lp = minecraft.player;
        if (sp == null || lp == null || minecraft.screen != null) {
            return;
        }
        sp.setShiftKeyDown(lp.input.shiftKeyDown);
        Vec3 m = sp.getDeltaMovement();
        float forward = lp.input.forwardImpulse;
        float left = lp.input.leftImpulse;
        // Movement here adds input times speed straight to the server player's motion. Sneaking
        // does not slow it, and sprinting and block friction play no part. The jump sets the raw
        // JUMP_STRENGTH value, without Jump Boost or a block's jump factor. In the game, movement
        // is worked out on the client with all of these.
        if (forward != 0 || left != 0) {
            double speed = sp.getAttributeValue(Attributes.MOVEMENT_SPEED) * (sp.onGround() ? 1.0 : 0.2);
            double yaw = Math.toRadians(sp.getYRot());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            m = m.add((left * cos - forward * sin) * speed, 0, (forward * cos + left * sin) * speed);
        }
        if (lp.input.jumping && sp.onGround()) {
            m = new Vec3(m.x, sp.getAttributeValue(Attributes.JUMP_STRENGTH), m.z);
            sp.setOnGround(false);
        }
        sp.setDeltaMovement(m);
        attackAndUse(sp);
    }

    /** The attack and use mouse keys as Minecraft.handleKeybinds and MultiPlayerGameMode pass them to the server player. */
    private void attackAndUse(ServerPlayer sp) {
        KeyMapping attack = minecraft.options.keyAttack;
        KeyMapping use = minecraft.options.keyUse;
        HitResult hit = pick(sp);
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        if (sp.isUsingItem()) {
            if (!use.isDown()) {
                sp.releaseUsingItem();
            }
            while (attack.consumeClick()) { }
            while (use.consumeClick()) { }
        } else {
            while (attack.consumeClick()) {
                if (hit instanceof EntityHitResult e) {
                    sp.attack(e.getEntity());
                } else if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) {
                    sp.gameMode.startDestroyBlock(b.getBlockPos());
                }
            }
            while (use.consumeClick()) {
                startUseItem(sp, hit);
            }
        }
        if (use.isDown() && rightClickDelay == 0 && !sp.isUsingItem()) {
            startUseItem(sp, hit);
        }
        if (attack.isDown() && !sp.isUsingItem() && hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) {
            sp.gameMode.continueDestroyBlock(b.getBlockPos());
        } else {
            sp.gameMode.stopDestroyBlock();
        }
    }

    private void startUseItem(ServerPlayer sp, HitResult hit) {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK && sp.gameMode.useItemOn(hand, b)) {
                return;
            }
            if (sp.gameMode.useItem(hand)) {
                return;
            }
        }
    }

    /** What the crosshair is on: the nearest entity box or block along the look, within the player's entity or block reach. */
    private static HitResult pick(ServerPlayer sp) {
        double blockRange = sp.blockInteractionRange();
        double entityRange = sp.entityInteractionRange();
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = sp.getEyePosition();
        Vec3 view = sp.getViewVector(1.0F);
        Vec3 end = eye.add(view.scale(range));
        HitResult hit = sp.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, sp));
        Vec3 blockAt = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
        AABB around = sp.getBoundingBox().expandTowards(view.scale(range)).inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(sp.level(), sp, eye, blockAt, around,
                e -> !e.isSpectator() && e.isPickable(), 0.0);
        if (entityHit != null || hit.getType() != HitResult.Type.MISS) {
            HitResult found = entityHit != null ? entityHit : hit;
            double reach = entityHit != null ? entityRange : blockRange;
            if (found.getLocation().distanceToSqr(eye) <= reach * reach) {
                return found;
            }
        }
        return BlockHitResult.miss(end, Direction.getNearest(view.x, view.y, view.z), BlockPos.containing(end.x, end.y, end.z));
    }

    /** Dead players respawn at once (as with doImmediateRespawn): a new ServerPlayer, Clone and PlayerRespawnEvent. */
    private void respawnDeadPlayers() {
        for (ServerPlayer old : new ArrayList<>(server.getPlayerList().getPlayers())) {
            if (!old.isDeadOrDying()) {
                continue;
            }
            ServerLevel level = server.getLevel(old.getRespawnDimension());
            if (level == null) {
                level = server.overworld();
            }
            // The saved respawn point is used as it stands, with no check that a bed or anchor is
            // still there and no search for a free spot. The game checks both when a player
            // respawns.
            BlockPos pos = old.getRespawnPosition() != null ? old.getRespawnPosition() : level.getSharedSpawnPos();
            collectMessages();
            server.getPlayerList().remove(old);
            tracking.remove(old);
            for (Set<Entity> seen : tracking.values()) {
                seen.remove(old);
            }
            ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
            fresh.setRespawnPosition(old.getRespawnDimension(), old.getRespawnPosition(), 0.0F, false, false);
            fresh.setGameMode(old.gameMode());
            AttachmentHolder.copyAttachments(old, fresh, server.registryAccess(), true);
            fresh.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
            server.getPlayerList().placeNewPlayer(fresh);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
            output.add(fresh.getGameProfile().getName() + " died and respawned");
        }
    }

    /** Every player tracks the other entities of its level (no view distance here); StartTracking when one comes into view. */
    private void updateTracking() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Set<Entity> seen = tracking.computeIfAbsent(p, k -> Collections.newSetFromMap(new IdentityHashMap<>()));
            seen.removeIf(e -> {
                boolean gone = e.isRemoved() || e.level() != p.level();
                if (gone) {
                    e.stopSeenByPlayer(p);
                }
                return gone;
            });
            for (Entity e : p.level().allEntities()) {
                if (e != p && seen.add(e)) {
                    e.startSeenByPlayer(p);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                }
            }
        }
    }

    /** The client's view of the acting player: LocalPlayer (new after respawn or a dimension change) with its whole inventory, other players, entities. */
    private void syncClient() {
        if (acting == null) {
            return;
        }
        ServerPlayer sp = server.getPlayerList().getPlayer(acting.uuid);
        if (sp == null) {
            return;
        }
        ServerLevel sl = sp.serverLevel();
        ClientLevel cl = acting.levels.computeIfAbsent(sl.dimension(), d -> new ClientLevel(sl));
        if (acting.player == null || acting.mirrored != sp || acting.player.level() != cl) {
            if (acting.player != null) {
                ((ClientLevel) acting.player.level()).removeEntity(acting.player);
            }
            acting.player = new LocalPlayer(cl, sp.getGameProfile());
            acting.player.setId(sp.getId());
            acting.mirrored = sp;
            cl.addEntity(acting.player);
        }
        LocalPlayer lp = acting.player;
        mirror(sp, lp);
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            lp.getInventory().setItem(i, sp.getInventory().getItem(i).copy());
        }
        lp.creative = sp.isCreative();
        lp.spectator = sp.isSpectator();
        lp.setHealth(sp.getHealth());
        lp.setAbsorptionAmount(sp.getAbsorptionAmount());
        lp.experienceLevel = sp.experienceLevel;
        lp.setPermissionLevel(sp.getPermissionLevel());
        lp.getActiveEffectsMap().clear();
        for (MobEffectInstance e : sp.getActiveEffects()) {
            lp.getActiveEffectsMap().put(e.getEffect(), new MobEffectInstance(e));
        }
        // Other players as RemotePlayers; other entities are shown as the server has them.
        for (Entity e : new ArrayList<>(cl.allEntities())) {
            if (e != lp && !(e instanceof RemotePlayer) && (e.isRemoved() || e.level() != sl)) {
                cl.removeEntity(e);
            }
        }
        for (Entity e : sl.allEntities()) {
            if (e instanceof ServerPlayer other) {
                if (other != sp) {
                    RemotePlayer rp = acting.remotes.computeIfAbsent(other.getUUID(), u -> new RemotePlayer(cl, other.getGameProfile()));
                    rp.setId(other.getId());
                    if (rp.level() != cl) {
                        rp.setLevel(cl);
                    }
                    mirror(other, rp);
                    rp.setHealth(other.getHealth());
                    cl.addEntity(rp);
                }
            } else {
                cl.addEntity(e);
            }
        }
        for (RemotePlayer rp : acting.remotes.values()) {
            ServerPlayer other = server.getPlayerList().getPlayer(rp.getUUID());
            if (other == null || other.level() != sl) {
                cl.removeEntity(rp);
            }
        }
        minecraft.player = lp;
        minecraft.level = cl;
        syncMenu(sp, lp);
    }

    /** The server's open chest menu shows as a chest screen; when the screen goes, the menu closes on the server. */
    private void syncMenu(ServerPlayer sp, LocalPlayer lp) {
        AbstractContainerMenu open = sp.containerMenu == sp.inventoryMenu ? null : sp.containerMenu;
        boolean shown = minecraft.screen instanceof ContainerScreen cs && cs.getMenu() == acting.menu;
        if (acting.menu != null && acting.menu != open) {
            acting.menu = null;
            if (shown) {
                minecraft.setScreen(null);
            }
        } else if (acting.menu != null && !shown) {
            acting.menu = null;
            sp.closeContainer();
            open = null;
        }
        // Only a ChestMenu is given a screen here. Any other menu the server opens stays open with
        // no screen, unlike the game, which opens the matching screen for each menu type it has a
        // screen for.
        if (acting.menu == null && open instanceof ChestMenu chest) {
            acting.menu = chest;
            minecraft.setScreen(new ContainerScreen(chest, lp.getInventory(), sp.getMenuTitle()));
        }
    }

    /** The mod's client classes keep state in static fields; each player's client has its own (one client acts for all here). */
    private void findClientStatics() {
        for (ModLoader.LoadedMod mod : mods) {
            Class<?> main = mod.instance().getClass();
            String pkg = main.getPackageName() + ".client";
            try {
                java.net.URL url = main.getClassLoader().getResource(pkg.replace('.', '/'));
                if (url == null || !"file".equals(url.getProtocol())) {
                    continue;
                }
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : files.filter(x -> x.toString().endsWith(".class")).toList()) {
                        String rel = root.relativize(f).toString().replace(File.separatorChar, '.');
                        Class<?> c = Class.forName(pkg + "." + rel.substring(0, rel.length() - 6), false, main.getClassLoader());
                        for (Field field : c.getDeclaredFields()) {
                            int m = field.getModifiers();
                            // Only non-final static fields of a primitive type or String are saved
                            // and restored for each player. A static collection or other object
                            // stays shared by every session, whereas separate game clients each
                            // have their own.
                            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (field.getType().isPrimitive() || field.getType() == String.class)) {
                                field.setAccessible(true);
                                clientStatics.add(field);
                            }
                        }
                    }
                }
            } catch (Exception | LinkageError e) {
                throw new IllegalStateException("Could not read the client classes of " + mod.modId(), e);
            }
        }
    }

    private Map<Field, Object> readClientState() {
        Map<Field, Object> state = new LinkedHashMap<>();
        try {
            for (Field f : clientStatics) {
                state.put(f, f.get(null));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }

    private void writeClientState(Map<Field, Object> state) {
        try {
            for (Map.Entry<Field, Object> e : state.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void mirror(Entity from, Entity to) {
        to.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
        to.setYHeadRot(from.getYHeadRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.fallDistance = from.fallDistance;
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        if (from instanceof Player fp && to instanceof Player tp) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                tp.setItemSlot(slot, fp.getItemBySlot(slot).copy());
            }
        }
    }

    // ---- messages ----

    /** Chat and action bar lines every player got, and the client's own lines, since the last call. */
    public List<String> drainOutput() {
        collectMessages();
        List<String> out = new ArrayList<>(output);
        output.clear();
        return out;
    }

    private void collectMessages() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean own = acting != null && p.getUUID().equals(acting.uuid);
            for (ServerPlayer.Message m : p.takeMessages()) {
                String prefix = (own ? "" : "[to " + p.getGameProfile().getName() + "] ") + (m.actionBar() ? "[action bar] " : "[chat] ");
                output.add(prefix + Font.stripFormatting(m.text().getString()));
            }
        }
        for (Component c : minecraft.gui.chat) {
            output.add("[chat] " + Font.stripFormatting(c.getString()));
        }
        for (Component c : minecraft.gui.actionBar) {
            output.add("[action bar] " + Font.stripFormatting(c.getString()));
        }
        minecraft.gui.chat.clear();
        minecraft.gui.actionBar.clear();
    }

    // ---- input ----

    private KeyMapping mapping(String name) {
        KeyMapping m = KeyMapping.byName(name);
        if (m == null) {
            m = KeyMapping.byName(name.replace("ability1", "ability"));
        }
        if (m == null) {
            throw new IllegalArgumentException("No key mapping " + name);
        }
        return m;
    }

    /** A key tap: pressed, held for one tick, released. */
    public void key(String mapping) {
        hold(mapping);
        tick(1);
        release(mapping);
    }

    public void hold(String mapping) {
        requireClient();
        minecraft.pressKey(mapping(mapping));
        flush();
    }

    public void release(String mapping) {
        requireClient();
        minecraft.releaseKey(mapping(mapping));
        flush();
    }

    private void requireClient() {
        if (minecraft.player == null) {
            throw new IllegalStateException("No player: join first");
        }
    }

    // ---- screens and HUD ----

    public Screen currentScreen() {
        return minecraft.screen;
    }

    /** The open screen: title, clickable widgets, then everything drawn. */
    public String screen() {
        Screen s = minecraft.screen;
        if (s == null) {
            return "No screen open";
        }
        GuiGraphics g = new GuiGraphics(minecraft);
        minecraft.renderScreen(g);
        StringBuilder sb = new StringBuilder("Screen " + s.getClass().getSimpleName() + ": "
                + Font.stripFormatting(s.getTitle().getString()) + "\n");
        for (AbstractWidget w : widgets(s)) {
            sb.append("  [").append(Font.stripFormatting(w.getMessage().getString())).append("]")
                    .append(w.active ? "" : " (inactive)")
                    .append(" at ").append(w.getX()).append(',').append(w.getY()).append('\n');
        }
        for (GuiGraphics.Entry e : g.entries()) {
            if ("text".equals(e.kind())) {
                sb.append("  ").append(e).append('\n');
            }
        }
        return sb.toString().stripTrailing();
    }

    /** One frame without the screen (level, screen effect overlays, HUD layers): the HUD text, name tags, textures drawn, overlays. */
    public String hud() {
        requireClient();
        GuiGraphics g = minecraft.renderGame();
        StringBuilder sb = new StringBuilder("HUD:");
        for (GuiGraphics.Entry e : g.entries()) {
            if ("text".equals(e.kind())) {
                sb.append("\n  ").append(e);
            }
        }
        minecraft.getEntityRenderDispatcher().nameTags.forEach((e, tag) ->
                sb.append("\n  name tag #").append(e.getId()).append(": ").append(Font.stripFormatting(tag)));
        minecraft.getEntityRenderDispatcher().drawnWith.forEach((e, types) ->
                types.forEach(type -> sb.append("\n  drawn ").append(describe(e)).append(" with ").append(type)));
        minecraft.screenEffects.forEach(effect -> sb.append("\n  screen effect: ").append(effect));
        return sb.toString();
    }

    /** A full frame (level, HUD, open screen); returns everything drawn. */
    public List<GuiGraphics.Entry> frame() {
        return minecraft.renderFrame().entries();
    }

    private static List<AbstractWidget> widgets(Screen s) {
        List<AbstractWidget> out = new ArrayList<>();
        for (GuiEventListener l : s.children()) {
            if (l instanceof AbstractWidget w && w.visible) {
                out.add(w);
            }
        }
        return out;
    }

    /** Clicks the widget whose label is the text, else drawn text that is it, else a widget or text containing it. */
    public void click(String label) {
        Screen s = minecraft.screen;
        if (s == null) {
            throw new IllegalStateException("No screen open");
        }
        String want = label.trim().toLowerCase(Locale.ROOT);
        AbstractWidget found = null;
        boolean exact = false;
        for (AbstractWidget w : widgets(s)) {
            String text = Font.stripFormatting(w.getMessage().getString()).trim().toLowerCase(Locale.ROOT);
            if (text.equals(want)) {
                found = w;
                exact = true;
                break;
            }
            if (found == null && text.contains(want)) {
                found = w;
            }
        }
        // Screens that draw their own buttons: click the middle of the drawn text.
        GuiGraphics g = new GuiGraphics(minecraft);
        minecraft.renderScreen(g);
        GuiGraphics.Entry text = null;
        for (GuiGraphics.Entry e : g.entries()) {
            if (!exact && "text".equals(e.kind())) {
                String t = Font.stripFormatting(e.text()).trim().toLowerCase(Locale.ROOT);
                if (t.equals(want)) {
                    text = e;
                    found = null;
                    break;
                }
                if (text == null && t.contains(want)) {
                    text = e;
                }
            }
        }
        if (found != null) {
            minecraft.clickAt(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0);
            flush();
            return;
        }
        if (text == null) {
            throw new IllegalArgumentException("Nothing labelled '" + label + "' on " + s.getClass().getSimpleName());
        }
        minecraft.clickAt(text.x() + minecraft.font.width(Font.stripFormatting(text.text())) / 2.0, text.y() + 4);
        flush();
    }

    /** Clicks a place on the open screen (gui coordinates), for controls with no label of their own. */
    public void click(double x, double y) {
        shownScreen();
        minecraft.clickAt(x, y);
        flush();
    }

    /** Presses the left button at one place on the open screen, drags to another and releases there. */
    public void drag(double x1, double y1, double x2, double y2) {
        shownScreen();
        minecraft.dragAt(x1, y1, x2, y2);
        flush();
    }

    public void scroll(double amount) {
        scroll(amount, null, null);
    }

    /** Turns the mouse wheel over a place on the open screen, by default its middle (negative scrolls down). */
    public void scroll(double amount, Double x, Double y) {
        Screen s = shownScreen();
        minecraft.scrollAt(x != null ? x : s.width / 2.0, y != null ? y : s.height / 2.0, amount);
        flush();
    }

    /** The open screen as the player sees it: a frame is drawn first, as the game draws them all the time. */
    private Screen shownScreen() {
        if (minecraft.screen == null) {
            throw new IllegalStateException("No screen open");
        }
        minecraft.renderFrame();
        return minecraft.screen;
    }

    public void type(String text) {
        minecraft.typeText(text);
        flush();
    }

    public void esc() {
        minecraft.pressKeyCode(256);
        flush();
    }

    /** Opens the mod's config screen as the mod list's Config button does. */
    public void config() {
        IConfigScreenFactory factory = ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("The mod registered no config screen"));
        minecraft.setScreen(factory.createScreen(minecraft, minecraft.screen));
        flush();
    }

    // ---- chat and world actions ----

    /** Chat as the acting player (through the chat screen when no screen is open); "/..." runs a command. */
    public void chat(String text) {
        ServerPlayer p = requirePlayer();
        if (minecraft.screen == null) {
            // Typed in the chat screen: it is open for a tick, then sending closes it.
            minecraft.setScreen(new Screen(Component.literal("Chat")) { });
            clientTick();
            minecraft.setScreen(null);
        }
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), text);
        } else {
            ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(p, text, Component.literal(text)));
            if (!event.isCanceled()) {
                // The line goes out as a system message. In the game, player chat is sent as a
                // chat message of the chat type, so code that tells the two apart sees a
                // difference here.
                server.getPlayerList().broadcastSystemMessage(
                        Component.literal("<").append(p.getDisplayName()).append(Component.literal("> ")).append(event.getMessage()), false);
            }
        }
        flush();
    }

    private ServerPlayer requirePlayer() {
        ServerPlayer p = player();
        if (p == null) {
            throw new IllegalStateException("No player: join first");
        }
        return p;
    }

    public void look(float yaw, float pitch) {
        ServerPlayer p = requirePlayer();
        p.setYRot(yaw);
        p.setXRot(pitch);
        p.setYHeadRot(yaw);
        syncClient();
    }

    public void tp(double x, double y, double z, String dimension) {
        ServerPlayer p = requirePlayer();
        ServerLevel level = dimension == null ? p.serverLevel() : level(dimension);
        p.teleportTo(level, x, y, z, p.getYRot(), p.getXRot());
        p.resetFallDistance();
        updateTracking();
        flush();
    }

    private ServerLevel level(String name) {
        String id = switch (name) {
            case "overworld" -> "minecraft:overworld";
            case "nether", "the_nether" -> "minecraft:the_nether";
            case "end", "the_end" -> "minecraft:the_end";
            default -> name;
        };
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) {
            throw new IllegalArgumentException("No dimension " + name);
        }
        return level;
    }

    /** The acting player places a block (EntityPlaceEvent; cancelled placements are undone). */
    public void setblock(int x, int y, int z, String block) {
        ServerPlayer p = requirePlayer();
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block));
        if (b == null) {
            throw new IllegalArgumentException("No block " + block);
        }
        BlockPos pos = new BlockPos(x, y, z);
        ServerLevel level = p.serverLevel();
        BlockState old = level.getBlockState(pos);
        BlockState state = b.defaultBlockState();
        level.setBlock(pos, state, 3);
        if (!state.isAir()) {
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(level, pos, state, level.getBlockState(pos.below()), p);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                level.setBlock(pos, old, 3);
            }
        }
        updateTracking();
        flush();
    }

    /** Spawns an entity (id like zombie or welmelia:death_elemental) at the position or at the acting player. */
    public Entity spawn(String type, Vec3 pos) {
        ServerPlayer p = requirePlayer();
        EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(type));
        if (t == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(type))) {
            throw new IllegalArgumentException("No entity type " + type);
        }
        Entity e = t.create(p.serverLevel());
        if (e == null) {
            throw new IllegalArgumentException("Cannot create " + type);
        }
        Vec3 at = pos != null ? pos : p.position();
        e.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        p.serverLevel().addFreshEntity(e);
        updateTracking();
        flush();
        return e;
    }

    public void give(String item, int count) {
        ServerPlayer p = requirePlayer();
        p.getInventory().add(stack(item, count));
        flush();
    }

    /** Sets the acting player's food level. */
    public void food(int level) {
        requirePlayer().getFoodData().setFoodLevel(level);
        flush();
    }

    private static ItemStack stack(String item, int count) {
        ResourceLocation id = ResourceLocation.parse(item);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("No item " + item);
        }
        Item i = BuiltInRegistries.ITEM.get(id);
        return new ItemStack(i, count);
    }

    /** Puts an item in a slot (head, chest, legs, feet, mainhand, offhand), enchanted if an enchantment is named. */
    public void equip(String slot, String item, String enchantment, int level) {
        ServerPlayer p = requirePlayer();
        ItemStack stack = stack(item, 1);
        if (enchantment != null) {
            Holder<Enchantment> ench = server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                    .getHolder(ResourceLocation.parse(enchantment))
                    .orElseThrow(() -> new IllegalArgumentException("No enchantment " + enchantment));
            stack.enchant(ench, level);
        }
        p.setItemSlot(EquipmentSlot.byName(slot), stack);
        flush();
    }

    /** Hurts the acting player (damage type id, default generic; attacker by entity id). */
    public boolean hurt(float amount, String damageType, Integer attackerId) {
        ServerPlayer p = requirePlayer();
        ResourceKey<DamageType> type = ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.parse(damageType == null ? "generic" : damageType));
        Entity attacker = attackerId == null ? null : p.level().getEntity(attackerId);
        DamageSource source = p.damageSources().source(type, attacker);
        boolean hurt = p.hurt(source, amount);
        flush();
        return hurt;
    }

    /** Grants an advancement (AdvancementEarnEvent). */
    public void advance(String id) {
        ServerPlayer p = requirePlayer();
        p.getAdvancements().award(server.getAdvancements().get(ResourceLocation.parse(id)), "host");
        flush();
    }

    public void gamerule(String rule, String value) {
        GameRules.Value<?> v = server.getGameRules().getRuleByName(rule);
        if (v == null) {
            throw new IllegalArgumentException("No game rule " + rule);
        }
        v.deserialize(value);
        output.add("Gamerule " + rule + " is now set to: " + v.serialize());
    }

    // ---- state ----

    /** The acting player's state, or an entity's by id. */
    public String status(Integer entityId) {
        Entity e;
        if (entityId == null) {
            e = requirePlayer();
        } else {
            e = requirePlayer().level().getEntity(entityId);
            if (e == null) {
                throw new IllegalArgumentException("No entity " + entityId + " in this level");
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(describe(e)).append('\n');
        sb.append(String.format(Locale.ROOT, "  pos %.2f %.2f %.2f in %s, yaw %.1f pitch %.1f, motion %.2f %.2f %.2f%s%n",
                e.getX(), e.getY(), e.getZ(), e.level().dimension().location(), e.getYRot(), e.getXRot(),
                e.getDeltaMovement().x, e.getDeltaMovement().y, e.getDeltaMovement().z, e.onGround() ? ", on ground" : ""));
        if (e instanceof LivingEntity le) {
            sb.append(String.format(Locale.ROOT, "  health %.1f/%.1f, absorption %.1f, armor %d%n",
                    le.getHealth(), le.getMaxHealth(), le.getAbsorptionAmount(), le.getArmorValue()));
            for (MobEffectInstance effect : le.getActiveEffects()) {
                sb.append("  effect ").append(effect).append('\n');
            }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = le.getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    sb.append("  ").append(slot.getName()).append(": ").append(stack).append('\n');
                }
            }
        }
        if (e instanceof ServerPlayer sp) {
            sb.append("  op level ").append(sp.getPermissionLevel()).append(", game mode ").append(sp.gameMode()).append('\n');
            for (ServerBossEvent bar : ServerBossEvent.shownTo(sp)) {
                sb.append(String.format(Locale.ROOT, "  boss bar %s %.0f%%%n", bar.getName().getString(), bar.getProgress() * 100));
            }
            if (sp.isUsingItem()) {
                sb.append("  using ").append(sp.getUseItem()).append(", ").append(sp.getUseItemRemainingTicks()).append(" ticks left\n");
            }
            sb.append(String.format(Locale.ROOT, "  food %d, saturation %.1f%n", sp.getFoodData().getFoodLevel(), sp.getFoodData().getSaturationLevel()));
            sb.append(String.format(Locale.ROOT, "  experience level %d, %d points in all%n", sp.experienceLevel, sp.totalExperience));
            if (sp.getMenuTitle() != null) {
                sb.append("  open menu: ").append(sp.getMenuTitle().getString()).append('\n');
            }
        }
        if (!e.getTags().isEmpty()) {
            sb.append("  tags ").append(e.getTags()).append('\n');
        }
        sb.append("  attachments ").append(e.serializeAttachments(server.registryAccess()));
        return sb.toString();
    }

    /** The entities in the acting player's level. */
    public String entities() {
        ServerPlayer p = requirePlayer();
        StringBuilder sb = new StringBuilder("Entities in " + p.level().dimension().location() + ":");
        for (Entity e : p.level().allEntities()) {
            sb.append("\n  ").append(describe(e)).append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", e.getX(), e.getY(), e.getZ()));
            if (e instanceof LivingEntity le) {
                sb.append(String.format(Locale.ROOT, " health %.1f/%.1f", le.getHealth(), le.getMaxHealth()));
            } else if (e instanceof ItemEntity item) {
                sb.append(" holds ").append(item.getItem());
            }
        }
        return sb.toString();
    }

    private static String describe(Entity e) {
        String name = e instanceof Player pl ? " " + pl.getGameProfile().getName()
                : e.getCustomName() != null ? " \"" + e.getCustomName().getString() + "\"" : "";
        return "#" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + name;
    }

    public void save() {
        server.saveAll();
        output.add("Saved the game");
    }

    /** Saves, logs every player out and stops the server. */
    public void quit() {
        if (stopped) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            leave(p.getGameProfile().getName());
        }
        server.saveAll();
        NetworkRegistry.setServer(null);
        stopped = true;
    }
}
