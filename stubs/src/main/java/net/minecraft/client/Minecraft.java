// Stand-in for the host (Minecraft/NeoForge): the one client: player, level, open screen, options, font, HUD; client ticks, frames and input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory;
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Camera camera = new Camera();
    /** Host: the screen effect overlays drawn in the last frame (fire). */
    public final List<String> screenEffects = new ArrayList<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, itemRenderer, entityModels, font);
        instance = this;
    }

    public static Minecraft getInstance() {
        // This builds a client on first call, while Minecraft's returns the one built at startup.
        if (instance == null) instance = new Minecraft(new File("."));
        return instance;
    }

    public Window getWindow() { return window; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }

    /** Closes the open screen (removed), fires ScreenEvent.Opening/Closing, opens and inits the new one. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (newScreen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, newScreen));
            if (opening.isCanceled()) return;
            newScreen = opening.getNewScreen();
        }
        if (old != null && newScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        // A null screen stays null here, while Minecraft may open a title or death screen instead.
        this.screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // ---- client tick ----

    /** One client tick: ClientTickEvent.Pre, the open screen's tick or the key mappings, movement input, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        handleKeybinds();
        if (player != null) {
            // Minecraft reads input and posts this event in the player's movement step, not in the
            // client tick.
            player.input.readFrom(options, player.isShiftKeyDown(), 0.3F);
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            if (player != null && screen == null) {
                setScreen(player.isCreative() ? new CreativeModeInventoryScreen(player) : new InventoryScreen(player));
            }
        }
    }

    // ---- input ----

    /** A key goes down: to the open screen, else to the key mappings (held + one click); then InputEvent.Key. */
    public void pressKey(KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        if (key.getType() == InputConstants.Type.MOUSE) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(key.getValue(), 1, 0)).isCanceled()) return;
            // With a screen open the button reaches nothing, while Minecraft hands it to the
            // screen.
            if (screen == null) {
                KeyMapping.set(key, true);
                KeyMapping.click(key);
            }
            NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(key.getValue(), 1, 0));
            return;
        }
        if (screen != null) {
            // No ScreenEvent.KeyPressed Pre or Post is posted here, unlike NeoForge.
            screen.keyPressed(key.getValue(), 0, 0);
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, 1, 0));
    }

    /** A key comes up: the mappings on it are no longer held; then InputEvent.Key (release). */
    public void releaseKey(KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        KeyMapping.set(key, false);
        if (key.getType() == InputConstants.Type.MOUSE) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(key.getValue(), 0, 0)).isCanceled()) return;
            NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(key.getValue(), 0, 0));
            return;
        }
        if (screen != null) screen.keyReleased(key.getValue(), 0, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, 0, 0));
    }

    /** A raw key code to the open screen (Escape = 256, Enter = 257, Backspace = 259), then InputEvent.Key. */
    public void pressKeyCode(int keyCode) {
        if (screen != null) screen.keyPressed(keyCode, 0, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 1, 0));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 0, 0));
    }

    /** Types text into the open screen's focused widget (the first text field if none is focused). */
    public void typeText(String text) {
        if (screen == null) return;
        // Minecraft types only into the focused widget, so picking a text field is this stub's own
        // step.
        if (screen.getFocused() == null) {
            for (var child : screen.children()) {
                if (child instanceof net.minecraft.client.gui.components.EditBox box && box.visible) {
                    screen.setFocused(box);
                    break;
                }
            }
        }
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** A left click at gui coordinates on the open screen: mouse and screen events, then press and release. */
    public boolean clickAt(double x, double y) {
        return dragAt(x, y, x, y);
    }

    /** The left button pressed at one spot, moved while held to another (mouseDragged) and released there. */
    public boolean dragAt(double x, double y, double toX, double toY) {
        if (screen == null) return false;
        double scale = window.getGuiScale();
        mouseHandler.setPosition(x * scale, y * scale);
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0)).isCanceled()) return false;
        Screen s = screen;
        boolean handled = false;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, 0)).isCanceled()) {
            handled = s.mouseClicked(x, y, 0);
            NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(s, x, y, 0, handled));
        } else {
            handled = true;
        }
        if (screen == s && (toX != x || toY != y)) {
            mouseHandler.setPosition(toX * scale, toY * scale);
            // This sends one drag step with the whole delta, while Minecraft sends one per cursor
            // move.
            s.mouseDragged(toX, toY, 0, toX - x, toY - y);
        }
        if (screen == s) s.mouseReleased(toX, toY, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(0, 1, 0));
        return handled;
    }

    /** The mouse wheel at gui coordinates over the open screen (the cursor moves there). */
    public void scrollAt(double x, double y, double amount) {
        if (screen == null) return;
        double scale = window.getGuiScale();
        mouseHandler.setPosition(x * scale, y * scale);
        screen.mouseScrolled(x, y, 0, amount);
    }

    // ---- frame ----

    private int mouseGuiX() { return (int) (mouseHandler.xpos() / window.getGuiScale()); }
    private int mouseGuiY() { return (int) (mouseHandler.ypos() / window.getGuiScale()); }

    /** One frame: the game view (renderGame), then the open screen; returns what was drawn. */
    public GuiGraphics renderFrame() {
        GuiGraphics g = renderGame();
        if (screen != null) renderScreen(g);
        return g;
    }

    /** The view without the screen: the level (entities, RenderLevelStageEvent), the screen effect overlays, the HUD layers. */
    public GuiGraphics renderGame() {
        renderLevel(1.0F);
        GuiGraphics g = new GuiGraphics(this);
        screenEffects.clear();
        // The fire overlay over the view while burning (ScreenEffectRenderer), recorded as a fill unless a listener cancels it.
        if (player != null && !player.isSpectator() && player.isOnFire() && !NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player,
                new PoseStack(), RenderBlockScreenEffectEvent.OverlayType.FIRE, Blocks.FIRE.defaultBlockState(), player.blockPosition())).isCanceled()) {
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x80FF8000);
            screenEffects.add("fire");
        }
        if (player != null && !options.hideGui) renderHud(g);
        return g;
    }

    public void renderHud(GuiGraphics g) {
        gui.render(g, DeltaTracker.ONE);
    }

    public void renderScreen(GuiGraphics g) {
        Screen s = screen;
        int mx = mouseGuiX(), my = mouseGuiY();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(s, g, mx, my, 1.0F)).isCanceled()) {
            // Minecraft calls renderWithTooltip here, which also draws deferred tooltips.
            s.render(g, mx, my, 1.0F);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mx, my, 1.0F));
    }

    /** Renders the level's entities through their renderers (players fire the render player events), then the level stages. */
    public void renderLevel(float partialTick) {
        if (level == null || player == null) return;
        camera.setup(player, partialTick);
        entityRenderDispatcher.prepare(camera);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : level.entitiesForRendering()) {
            double x = entity.getX() - camera.getPosition().x;
            double y = entity.getY() - camera.getPosition().y;
            double z = entity.getZ() - camera.getPosition().z;
            entityRenderDispatcher.render(entity, x, y, z, entity.getYRot(), partialTick, poseStack,
                renderBuffers.bufferSource(), 15728880);
        }
        // All stages fire after the entities here, while Minecraft fires each at its own point in
        // the pass.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera, partialTick));
        }
        renderBuffers.bufferSource().endBatch();
        if (!poseStack.clear()) throw new IllegalStateException("Pose stack not empty after rendering the level");
    }
}
