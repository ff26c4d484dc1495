// Stand-in for the host (Minecraft/NeoForge): finds each entity's renderer (registered providers, players, rabbits, a plain one for the other vanilla types) and renders it at its camera-relative spot.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private PlayerRenderer playerRenderer;
    private Quaternionf cameraOrientation = new Quaternionf();
    public Camera camera;
    /** Name tags drawn since the last prepare(): entity -> text. */
    public final Map<Entity, String> nameTags = new LinkedHashMap<>();
    /** Render types (with their textures) that got vertices for each entity since the last prepare(). */
    public final Map<Entity, Set<RenderType>> drawnWith = new LinkedHashMap<>();

    public EntityRenderDispatcher(Minecraft minecraft, ItemRenderer itemRenderer, EntityModelSet modelSet, Font font) {
        this.context = new EntityRendererProvider.Context(this, itemRenderer, modelSet, font);
        register(EntityType.RABBIT, RabbitRenderer::new);
    }

    /** Host: a renderer provider from EntityRenderersEvent.RegisterRenderers. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    public void prepare(Camera camera) {
        this.camera = camera;
        this.cameraOrientation = camera.rotation();
        nameTags.clear();
        drawnWith.clear();
    }

    public Quaternionf cameraOrientation() { return cameraOrientation; }

    /** The player renderers by skin model; here one renderer draws every player. */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        if (playerRenderer == null) playerRenderer = new PlayerRenderer(context, false);
        return Map.of(PlayerSkin.Model.WIDE, playerRenderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) getSkinMap().get(PlayerSkin.Model.WIDE);
        }
        EntityType<?> type = entity.getType();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null) {
            EntityRendererProvider<?> provider = providers.get(type);
            if (provider == null) {
                // The game has a renderer for each of its own types (here one that draws only the name tag); for a
                // type that no one registered a renderer for, the client fails when such an entity comes into view.
                ResourceLocation id = EntityType.getKey(type);
                if (!"minecraft".equals(id.getNamespace())) throw new IllegalStateException("No entity renderer registered for " + id);
                provider = c -> new EntityRenderer<Entity>(c) {
                    @Override
                    public ResourceLocation getTextureLocation(Entity e) { return ResourceLocation.withDefaultNamespace("textures/entity/" + id.getPath() + ".png"); }
                };
            }
            renderer = provider.create(context);
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Map<RenderType, MultiBufferSource.CountingConsumer> asked = new LinkedHashMap<>();
        Map<RenderType, Long> before = new HashMap<>();
        MultiBufferSource recording = type -> {
            VertexConsumer consumer = buffer.getBuffer(type);
            if (consumer instanceof MultiBufferSource.CountingConsumer c && asked.putIfAbsent(type, c) == null) before.put(type, c.vertices);
            return consumer;
        };
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, recording, packedLight);
        poseStack.popPose();
        asked.forEach((type, c) -> {
            if (c.vertices > before.get(type)) drawnWith.computeIfAbsent(entity, e -> new LinkedHashSet<>()).add(type);
        });
    }
}
