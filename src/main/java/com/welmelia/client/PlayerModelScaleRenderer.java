package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Modifies rendering for players with specific classes/forms:
 * - Portal Demon Form 2: 0.833 scale
 * - Portal Demon Form 3: 1.389 scale
 * - Krystell: 1.667 scale
 * - Void-Lord disguises: scale of the disguise target
 * - Portal Demon: the custom skin of the current form
 * Handles scaling and nametag positioning.
 */
@EventBusSubscriber(modid = "welmelia", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class PlayerModelScaleRenderer {
    
    // Normal player model height, used for the mount offset
    private static final float NORMAL_PLAYER_HEIGHT = 1.8f;
    
    // Debug logging - only print once per second to avoid spam
    private static long lastDebugLogTime = 0;
    
    /**
     * Picks one scale per player from class, form and disguise; later checks override earlier
     * ones. A pushed pose is recorded in SCALED_PLAYERS so Post pops exactly once.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (event.getEntity() instanceof AbstractClientPlayer player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PoseStack poseStack = event.getPoseStack();
            float scale = 1.0f;
            boolean needsScale = false;
            
            // Debug logging every second
            long currentTime = System.currentTimeMillis();
            // Shared timer across all players, so at most one line is printed per second in total,
            // not one per player.
            if (currentTime - lastDebugLogTime > 1000) {
                lastDebugLogTime = currentTime;
                Minecraft mc = Minecraft.getInstance();
                // 100 is a squared distance, which limits the log to players within 10 blocks.
                if (mc.player != null && (player == mc.player || player.distanceToSqr(mc.player) < 100)) {
                    System.out.println("[PlayerModelScaleRenderer] Player: " + player.getName().getString() +
                        ", Class: " + cap.getPlayerClass().name() +
                        ", BodyForm: " + cap.getBodyForm());
                }
            }
            
            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                int form = cap.getBodyForm();
                switch (form) {
                    case 2 -> {
                        scale = 0.833f;
                        needsScale = true;
                    }
                    case 3 -> {
                        scale = 1.389f;
                        needsScale = true;
                    }
                    // Other forms keep normal scale
                }
            }
            
            // Krystell size override
            if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                scale = 1.667f;
                needsScale = true;
            }
            
            // Void-Lord disguise: scale based on target class
            if (cap.getPlayerClass() == PlayerClass.VOID_LORD && cap.isVoidLordDisguiseActive()) {
                PlayerClass targetClass = cap.getVoidLordDisguiseTargetClass();
                
                // The scale follows the target's current form, read live, so it shows only while
                // the target is loaded in the client world; otherwise the scale stays 1.
                if (targetClass == PlayerClass.PORTAL_DEMON) {
                    // Get the target Portal Demon player to read their form
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.level != null) {
                        Player targetPlayer = mc.level.getPlayerByUUID(cap.getVoidLordDisguiseTargetUUID());
                        if (targetPlayer != null) {
                            PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                            int targetForm = targetCap.getBodyForm();
                            
                            // Apply same scale logic as Portal Demon
                            switch (targetForm) {
                                case 2 -> {
                                    scale = 0.833f; // Form 2 scale
                                    needsScale = true;
                                }
                                case 3 -> {
                                    scale = 1.389f; // Form 3 scale
                                    needsScale = true;
                                }
                            }
                        }
                    }
                } else if (targetClass == PlayerClass.KRYSTELL) {
                    scale = 1.667f;
                    needsScale = true;
                } else if (targetClass == PlayerClass.LICH_ZEN) {
                    // Same scale as Portal Demon Form 3
                    scale = 1.389f;
                    needsScale = true;
                } else if (targetClass == PlayerClass.LAVADON) {
                    scale = 1.528f;
                    needsScale = true;
                } else if (targetClass == PlayerClass.RABBIT) {
                    // Smaller than normal
                    scale = 0.778f;
                    needsScale = true;
                } else if (targetClass == PlayerClass.WORLD_EATER) {
                    // Giant
                    scale = 2.778f;
                    needsScale = true;
                }
            }
            // Else: other classes don't scale
            
            if (needsScale) {
                // Printed every frame for every scaled player, unlike the throttled log above.
                System.out.println("[PlayerModelScaleRenderer] Applying scale " + scale + " to player " + player.getName().getString());
                poseStack.pushPose();
                
                // Shift the scaled model while riding
                if (player.isPassenger()) {
                    // Both branches compute the same difference. Below 1 it is positive and is
                    // negated; above 1 it is negative and used as is, so the shift is downward in
                    // both cases. For example, at 0.833 the shift is -(1.8 - 1.4994) / 0.833,
                    // about -0.361.
                    if (scale < 1.0f) {
                        float scaledHeight = NORMAL_PLAYER_HEIGHT * scale;
                        float heightDifference = NORMAL_PLAYER_HEIGHT - scaledHeight;
                        poseStack.translate(0, -heightDifference / scale, 0);
                    } else {
                        float scaledHeight = NORMAL_PLAYER_HEIGHT * scale;
                        float heightDifference = NORMAL_PLAYER_HEIGHT - scaledHeight;
                        poseStack.translate(0, heightDifference / scale, 0);
                    }
                }
                
                poseStack.scale(scale, scale, scale);
                // The push above must always be paired with this add; Post pops only for UUIDs
                // found in this set.
                SCALED_PLAYERS.add(player.getUUID());
            }

            // A Portal Demon with its own skin for the current form is drawn with it by
            // PortalDemonFormSkinLayer, inside the form's scale above; the renderer's model is
            // hidden for this frame (it shows it again for the next player), so the normal skin is
            // not drawn under it. Where the form has none, the normal skin stays.
            if (formSkin(player) != null && !player.isInvisible()) {
                event.getRenderer().getModel().setAllVisible(false);
            }
        }
    }

    /** The texture of a Portal Demon's skin for its current form, or null where it has none. */
    static ResourceLocation formSkin(AbstractClientPlayer player) {
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        PlayerSkin formSkin = cap.getPlayerClass() == PlayerClass.PORTAL_DEMON
            ? PortalDemonSkinManager.getSkin(player.getUUID(), cap.getBodyForm()) : null;
        return formSkin != null ? formSkin.texture() : null;
    }
    
    // Players whose pose was pushed in onRenderPlayerPre and must be popped in onRenderPlayerPost
    private static final Set<UUID> SCALED_PLAYERS = ConcurrentHashMap.newKeySet();
    
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (event.getEntity() instanceof AbstractClientPlayer player) {
            // remove returns true only if Pre pushed a pose, so a player whose class changed
            // mid-frame never causes a stray pop.
            if (SCALED_PLAYERS.remove(player.getUUID())) {
                PoseStack poseStack = event.getPoseStack();
                poseStack.popPose();
            }
        }
    }
    
    /**
     * Offsets are chosen by the same class, form and disguise rules as the scaling in
     * onRenderPlayerPre; the last match wins.
     */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player) {
            PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
            PoseStack poseStack = event.getPoseStack();
            Minecraft mc = Minecraft.getInstance();
            
            // Nametag offset based on class, form and disguise
            float yOffset = 0f;
            
            // Portal Demon: offset depends on form
            if (cap.getPlayerClass() == PlayerClass.PORTAL_DEMON) {
                int form = cap.getBodyForm();
                switch (form) {
                    case 2 -> yOffset = 0.15f;
                    case 3 -> yOffset = -0.6f;
                }
            }
            
            // Krystell class
            if (cap.getPlayerClass() == PlayerClass.KRYSTELL) {
                yOffset = -1.2f;
            }
            
            // Void-Lord disguise: override nametag with target's name and adjust position
            if (cap.getPlayerClass() == PlayerClass.VOID_LORD && cap.isVoidLordDisguiseActive()) {
                // Set custom nametag content - but NOT for the local player (they shouldn't see their own disguised name)
                if (player != mc.player) {
                    String targetName = cap.getVoidLordDisguiseTargetName();
                    if (targetName != null && !targetName.isEmpty()) {
                        event.setContent(Component.literal(targetName));
                    }
                }
                
                // Adjust nametag position based on target's class
                PlayerClass targetClass = cap.getVoidLordDisguiseTargetClass();
                
                // As with the scaling, this needs the target loaded in the client world; otherwise
                // the offset stays whatever was set before.
                if (targetClass == PlayerClass.PORTAL_DEMON) {
                    // Get target's form and apply same offset logic
                    if (mc.level != null) {
                        Player targetPlayer = mc.level.getPlayerByUUID(cap.getVoidLordDisguiseTargetUUID());
                        if (targetPlayer != null) {
                            PlayerClassData targetCap = targetPlayer.getData(ModAttachmentTypes.PLAYER_CLASS);
                            int targetForm = targetCap.getBodyForm();
                            switch (targetForm) {
                                case 2 -> yOffset = 0.15f;
                                case 3 -> yOffset = -0.6f;
                            }
                        }
                    }
                } else if (targetClass == PlayerClass.KRYSTELL) {
                    yOffset = -1.2f;
                } else if (targetClass == PlayerClass.LICH_ZEN) {
                    yOffset = -0.6f;
                } else if (targetClass == PlayerClass.LAVADON) {
                    yOffset = -0.85f;
                } else if (targetClass == PlayerClass.RABBIT) {
                    yOffset = 0.4f;
                } else if (targetClass == PlayerClass.WORLD_EATER) {
                    yOffset = -3.2f;
                }
                // Other classes: default position
            }
            
            // Skips the translate when the offset is zero, leaving the vanilla position.
            if (yOffset != 0f) {
                poseStack.translate(0, yOffset, 0);
            }
        }
    }
}
