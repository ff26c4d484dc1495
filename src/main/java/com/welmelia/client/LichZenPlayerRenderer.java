/*
 * Makes players whose class is LICH_ZEN larger on the client, and lowers their nametag.
 * onRenderPlayerPre pushes a pose and scales it, and onRenderPlayerPost pops that pose. Both run
 * the same class check, so the pop relies on it giving the same answer as the push did.
 * renderZenModel draws a separate textured model built once into the shared zenModel field, then
 * calls renderPlayerNameTag to draw a billboarded name above it.
 */
package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Matrix4f;

/**
 * Handles Lich Zen player rendering:
 * - Scales up the player model while the Lich Zen class is active
 * - Lowers the nametag of Lich Zen players
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class LichZenPlayerRenderer {
    
    /**
     * Bound as a cutout texture only inside renderZenModel.
     */
    private static final ResourceLocation ZEN_TEXTURE = 
        ResourceLocation.fromNamespaceAndPath("welmelia", "textures/entity/zen.png");
    
    // Zen model instance (cached)
    private static ZenModel<Player> zenModel = null;
    
    // Render scale for Lich Zen players (about 2.5 / 1.8)
    private static final float LICH_ZEN_SCALE = 1.388889f;
    
    // Normal player model height, used for the mount offset
    private static final float NORMAL_PLAYER_HEIGHT = 1.8f;
    
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        
        // Only LICH_ZEN players get the pose push below, and Post pops only under the same
        // condition, so the stack stays balanced.
        if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
            // Scale the vanilla render; the pose is popped again in onRenderPlayerPost
            PoseStack poseStack = event.getPoseStack();
            
            // Pushed before the translate and scale so that the pop in onRenderPlayerPost undoes
            // both.
            poseStack.pushPose();
            
            // Shift the scaled model while riding
            if (player.isPassenger()) {
                float scaledHeight = 2.5f;
                float heightDifference = NORMAL_PLAYER_HEIGHT - scaledHeight;
                // Worked through: 1.8 - 2.5 = -0.7, and -0.7 / 1.388889 ≈ -0.504, so a riding
                // player is moved about half a block down.
                poseStack.translate(0.0, heightDifference / LICH_ZEN_SCALE, 0.0);
            }
    
            // Applied after the translate, so the riding offset above is not itself enlarged;
            // 1.388889 ≈ 2.5 / 1.8.
            poseStack.scale(LICH_ZEN_SCALE, LICH_ZEN_SCALE, LICH_ZEN_SCALE);
        }
    }
    
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            
            if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
                // Lower the nametag
                PoseStack poseStack = event.getPoseStack();
                // Moves the tag half a block down in the nametag's own pose.
                poseStack.translate(0, -0.5, 0);
            }
        }
    }
    
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        
        if (cap.getPlayerClass() == PlayerClass.LICH_ZEN) {
            // Restore matrix stack
            event.getPoseStack().popPose();
        }
    }
    
    private static void renderZenModel(PoseStack poseStack, MultiBufferSource bufferSource, 
            int packedLight, Player player, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        
        // Lazy init Zen model
        if (zenModel == null) {
            EntityModelSet modelSet = mc.getEntityModels();
            // Baked on the first call only; later calls reuse the cached model.
            zenModel = new ZenModel<>(modelSet.bakeLayer(ZenModel.LAYER_LOCATION));
        }
        
        // Keeps the lift, flip and scale from reaching the nametag drawn after the popPose.
        poseStack.pushPose();
        
        // Lift the model, flip it upright and scale it
        float modelScale = 0.9375f;
        poseStack.translate(0, 1.45, 0);
        // Entity models are defined with Y pointing down, so a half turn about Z stands this one
        // upright.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        poseStack.scale(modelScale, modelScale, modelScale);
        
        // Setup model animation for the player
        float limbSwing = player.walkAnimation.position(partialTick);
        float limbSwingAmount = player.walkAnimation.speed(partialTick);
        // Adds the partial tick so animations move smoothly between game ticks.
        float ageInTicks = player.tickCount + partialTick;
        float netHeadYaw = player.getViewYRot(partialTick);
        float headPitch = player.getViewXRot(partialTick);
        
        zenModel.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        
        // Render the model
        VertexConsumer vertexConsumer = bufferSource.getBuffer(
            RenderType.entityCutoutNoCull(ZEN_TEXTURE));
        // 0xFFFFFFFF is opaque white, so the texture is drawn without tint.
        zenModel.renderToBuffer(poseStack, vertexConsumer, packedLight, 
            OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        
        poseStack.popPose();
        
        // Render the nametag above the model
        renderPlayerNameTag(poseStack, bufferSource, packedLight, player, partialTick);
    }
    
    private static void renderPlayerNameTag(PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, Player player, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher renderManager = 
            mc.getEntityRenderDispatcher();
        Font font = mc.font;
        
        // Skip the nametag if the player is invisible to the local player
        if (!player.isInvisibleTo(mc.player)) {
            Component displayName = player.getDisplayName();
            
            poseStack.pushPose();
            
            // Position nametag above the model's head
            float nameTagHeight = 2.95f;
            // 2.95 blocks above the pose origin, well over the lifted and scaled model.
            poseStack.translate(0, nameTagHeight, 0);
            
            // Turns the text to face the camera.
            poseStack.mulPose(renderManager.cameraOrientation());
            float scale = 0.025F;
            // Negative X and Y flip the glyphs so they read correctly in world space; each text
            // pixel becomes 0.025 blocks.
            poseStack.scale(-scale, -scale, scale);
            
            Matrix4f matrix = poseStack.last().pose();
            // Centres the text by integer division: width 41 gives -41 / 2 = -20.
            float x = -font.width(displayName) / 2;
            float textColor = 0xFFFFFFFF;
            
            // The 0 to 1 opacity becomes the alpha byte; for example, 0.25 × 255 = 63 gives
            // 0x3F000000. Zero skips the background pass.
            int backgroundColor = (int)(mc.options.textBackgroundOpacity().get() * 255.0F) << 24;
            if (backgroundColor != 0) {
                // A faint see-through pass with the background box keeps the name visible through
                // blocks.
                font.drawInBatch(displayName, x, 0, 0x20FFFFFF, false, matrix, bufferSource,
                    Font.DisplayMode.SEE_THROUGH, backgroundColor, packedLight);
            }
            
            // The normal pass draws the full-colour text without a background, over the faint
            // pass.
            font.drawInBatch(displayName, x, 0, (int)textColor, false, matrix, bufferSource,
                Font.DisplayMode.NORMAL, 0, packedLight);
            
            poseStack.popPose();
        }
    }
}
