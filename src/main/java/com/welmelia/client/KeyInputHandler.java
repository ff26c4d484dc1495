/*
 * Turns presses of the mod's ability and dash keys into server packets, picking the packet by the
 * local player's class, and holds back input while the player is stunned. For each key event,
 * onKeyInput reads the player's class attachment and checks for a silent stun in
 * ClientCooldownData, then for the attachment's own timed stun. Only after both checks does it
 * drain each mapping with consumeClick and send the packet for that class and slot. During a
 * silent stun, onMouseInput cancels mouse button events and onMovementInput clears the movement
 * input. The result is that a silent stun freezes keys, mouse and movement, while a regular stun
 * blocks only the mod's five keys.
 */
package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.UseAbilityPacket;
import com.welmelia.network.UseCyborgAbility1Packet;
import com.welmelia.network.UseCyborgAbility2Packet;
import com.welmelia.network.UseCyborgAbility3Packet;
import com.welmelia.network.UseCyborgAbility4Packet;
import com.welmelia.network.UseDashPacket;
import com.welmelia.network.UseEndCrystalAbilityPacket;
import com.welmelia.network.UseIceAgeAbility1Packet;
import com.welmelia.network.UseIceAgeAbility2Packet;
import com.welmelia.network.UseIceAgeAbility3Packet;
import com.welmelia.network.UseIceAgeAbility4Packet;
import com.welmelia.network.UseKrystellAbility1Packet;
import com.welmelia.network.UseKrystellAbility2Packet;
import com.welmelia.network.UseKrystellAbility3Packet;
import com.welmelia.network.UseKrystellAbility4Packet;
import com.welmelia.network.UseLavadonAbility1Packet;
import com.welmelia.network.UseLavadonAbility2Packet;
import com.welmelia.network.UseLavadonAbility3Packet;
import com.welmelia.network.UseLavadonAbility4Packet;
import com.welmelia.network.UseLichZenAbility1Packet;
import com.welmelia.network.UseLichZenAbility2Packet;
import com.welmelia.network.UseLichZenAbility3Packet;
import com.welmelia.network.UseLichZenAbility4Packet;
import com.welmelia.network.UseLordAbility1Packet;
import com.welmelia.network.UseLordAbility2Packet;
import com.welmelia.network.UseLordAbility3Packet;
import com.welmelia.network.UseLordAbility4Packet;
import com.welmelia.network.UsePortalDemonAbility1Packet;
import com.welmelia.network.UsePortalDemonAbility2Packet;
import com.welmelia.network.UsePortalDemonAbility4Packet;
import com.welmelia.network.UseRabbitAbility1Packet;
import com.welmelia.network.UseRabbitAbility2Packet;
import com.welmelia.network.UseRabbitAbility3Packet;
import com.welmelia.network.UseRabbitAbility4Packet;
import com.welmelia.network.UseSelfDestructAbilityPacket;
import com.welmelia.network.UseTNTAbilityPacket;
import com.welmelia.network.UseTimeDragonAbility1Packet;
import com.welmelia.network.UseTimeDragonAbility2Packet;
import com.welmelia.network.UseTimeDragonAbility3Packet;
import com.welmelia.network.UseTimeDragonAbility4Packet;
import com.welmelia.network.UseVoidLordAbility1Packet;
import com.welmelia.network.UseVoidLordAbility2Packet;
import com.welmelia.network.UseVoidLordAbility3Packet;
import com.welmelia.network.UseVoidLordAbility4Packet;
import com.welmelia.network.UseWorldEaterAbility1Packet;
import com.welmelia.network.UseWorldEaterAbility2Packet;
import com.welmelia.network.UseWorldEaterAbility3Packet;
import com.welmelia.network.UseWorldEaterAbility4Packet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * The subscriber is registered only for the client dist, because it reads Minecraft.getInstance()
 * and the local player.
 */
@EventBusSubscriber(modid = "welmelia", value = Dist.CLIENT)
public class KeyInputHandler {

    // Set when a Portal Demon player presses ability 3
    public static boolean ability3HoldingPortalDemon = false;

    /**
     * Runs on every raw key event. consumeClick returns true and lowers the mapping's queued click
     * count while it is above zero, so each press is acted on once and then leaves the queue.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Player player = Minecraft.getInstance().player;
        // Before a world is joined there is no local player, so there is no class data to read and
        // nothing is sent.
        if (player == null) {
            return;
        }

        // The class and stun values come from the client-side copy of the player, so they are
        // whatever the client currently holds.
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);

        // Check if player is stunned, using the client's game time against the stun end time
        boolean isStunned = false;
        // The stun flag alone is not enough: the player counts as stunned only while the level's
        // game time is below the stored end time, so a flag that stays set past expiry stops
        // blocking. For example, with an end time of 1200, game time 1150 is stunned and game time
        // 1200 is not. When no level is loaded, isStunned stays false.
        if (cap.isStunned() && Minecraft.getInstance().level != null) {
            long currentTime = Minecraft.getInstance().level.getGameTime();
            isStunned = currentTime < cap.getStunEndTime();
        }

        // Check if player is silently stunned
        boolean isSilentStunned = false;
        // The silent stun comes from ClientCooldownData and is keyed by the current game time, not
        // by the attachment. With no level loaded it stays false.
        if (Minecraft.getInstance().level != null) {
            long currentTime = Minecraft.getInstance().level.getGameTime();
            isSilentStunned = ClientCooldownData.isSilentlyStunned(currentTime);
        }

        // Silent stun - block ability keys and game action keys
        if (isSilentStunned) {
            // Consume all ability keys
            KeyBindings.ABILITY_KEY.consumeClick();
            KeyBindings.ABILITY_2_KEY.consumeClick();
            KeyBindings.ABILITY_3_KEY.consumeClick();
            KeyBindings.ABILITY_4_KEY.consumeClick();
            // Queued clicks survive until they are consumed, so draining them here stops a press
            // made during the stun from firing on the first key event after the stun ends.
            KeyBindings.DASH_KEY.consumeClick();
            // Consume game action keys to prevent attacks/jumps
            Minecraft mc = Minecraft.getInstance();
            // Consuming the vanilla action keys throws away queued clicks for attack, use, jump,
            // sneak, inventory, drop and swap hands. Held movement keys are cleared separately in
            // onMovementInput.
            mc.options.keyAttack.consumeClick();
            mc.options.keyUse.consumeClick();
            mc.options.keyJump.consumeClick();
            mc.options.keyShift.consumeClick();
            mc.options.keyInventory.consumeClick();
            mc.options.keyDrop.consumeClick();
            mc.options.keySwapOffhand.consumeClick();
            // Returning here means the regular stun check and every ability branch below are
            // skipped during a silent stun.
            return;
        }

        // Don't process ability inputs if stunned
        if (isStunned) {
            // A regular stun drains only the mod's five keys. Vanilla keys and mouse clicks keep
            // working.
            KeyBindings.ABILITY_KEY.consumeClick();
            KeyBindings.ABILITY_2_KEY.consumeClick();
            KeyBindings.ABILITY_3_KEY.consumeClick();
            KeyBindings.ABILITY_4_KEY.consumeClick();
            KeyBindings.DASH_KEY.consumeClick();
            // No ability is sent for this event. Presses made while stunned are dropped, not saved
            // for later.
            return;
        }

        // Ability 1 - Z key
        if (KeyBindings.ABILITY_KEY.consumeClick()) {
            // The class is read again for each key. A class with no branch here, such as NONE,
            // sends nothing, but the click has already been consumed.
            PlayerClass playerClass = cap.getPlayerClass();
            // Each class has its own packet type for slot 1. Except for Void Lord, these packets
            // are built with no arguments.
            if (playerClass == PlayerClass.EXPLOSION_MASTER) {
                ModNetworking.sendToServer(new UseAbilityPacket());
            } else if (playerClass == PlayerClass.PORTAL_DEMON) {
                ModNetworking.sendToServer(new UsePortalDemonAbility1Packet());
            } else if (playerClass == PlayerClass.CYBORG) {
                ModNetworking.sendToServer(new UseCyborgAbility1Packet());
            } else if (playerClass == PlayerClass.ICE_AGE) {
                ModNetworking.sendToServer(new UseIceAgeAbility1Packet());
            } else if (playerClass == PlayerClass.RABBIT) {
                ModNetworking.sendToServer(new UseRabbitAbility1Packet());
            } else if (playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToServer(new UseLordAbility1Packet());
            } else if (playerClass == PlayerClass.KRYSTELL) {
                ModNetworking.sendToServer(new UseKrystellAbility1Packet());
            } else if (playerClass == PlayerClass.LICH_ZEN) {
                ModNetworking.sendToServer(new UseLichZenAbility1Packet());
            } else if (playerClass == PlayerClass.LAVADON) {
                ModNetworking.sendToServer(new UseLavadonAbility1Packet());
            } else if (playerClass == PlayerClass.TIME_DRAGON) {
                ModNetworking.sendToServer(new UseTimeDragonAbility1Packet());
            } else if (playerClass == PlayerClass.VOID_LORD) {
                // Void Lord - targets the looked-at block
                Minecraft mc = Minecraft.getInstance();
                // The ray starts at the eyes and runs 100 blocks along the unit look vector. For
                // example, eyes at (0, 64, 0) looking along +X end the ray at (100, 64, 0).
                Vec3 eyePos = player.getEyePosition();
                Vec3 lookVec = player.getLookAngle();
                Vec3 endPos = eyePos.add(lookVec.scale(100.0)); // Cast a 100-block ray in the direction player is looking

                // OUTLINE uses the blocks' selection shapes and Fluid.NONE lets the ray pass
                // through liquids, so the target is the first block outline the ray crosses.
                ClipContext clipContext = new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE, player);
                // When the ray meets no block within 100 blocks, clip returns a MISS result, which
                // the type check below sends to the message branch.
                BlockHitResult blockHit = mc.level.clip(clipContext);

                if (blockHit != null && blockHit.getType() == HitResult.Type.BLOCK) {
                    // The exact point hit on the block face is sent, not the block's integer
                    // position, so the coordinates can be fractional.
                    Vec3 hitLocation = blockHit.getLocation();
                    double targetX = hitLocation.x;
                    double targetY = hitLocation.y;
                    double targetZ = hitLocation.z;

                    // Send packet with target location
                    ModNetworking.sendToServer(new UseVoidLordAbility1Packet(targetX, targetY, targetZ));
                } else {
                    // The true flag shows the message on the action bar rather than in chat. No
                    // packet is sent when the look ray misses.
                    player.displayClientMessage(Component.literal(
                        "\u00A75[VOID PULL]\u00A7r \u00A7cMust be looking at a block to use this ability!"
                    ), true);
                }
            } else if (playerClass == PlayerClass.WORLD_EATER) {
                ModNetworking.sendToServer(new UseWorldEaterAbility1Packet());
            }
        }

        // Ability 2 - X key
        if (KeyBindings.ABILITY_2_KEY.consumeClick()) {
            // Slot 2 checks the classes in the same order as slot 1, and each class sends its own
            // packet type.
            PlayerClass playerClass = cap.getPlayerClass();
            if (playerClass == PlayerClass.EXPLOSION_MASTER) {
                ModNetworking.sendToServer(new UseTNTAbilityPacket());
            } else if (playerClass == PlayerClass.PORTAL_DEMON) {
                ModNetworking.sendToServer(new UsePortalDemonAbility2Packet());
            } else if (playerClass == PlayerClass.CYBORG) {
                ModNetworking.sendToServer(new UseCyborgAbility2Packet());
            } else if (playerClass == PlayerClass.ICE_AGE) {
                ModNetworking.sendToServer(new UseIceAgeAbility2Packet());
            } else if (playerClass == PlayerClass.RABBIT) {
                ModNetworking.sendToServer(new UseRabbitAbility2Packet());
            } else if (playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToServer(new UseLordAbility2Packet());
            } else if (playerClass == PlayerClass.KRYSTELL) {
                ModNetworking.sendToServer(new UseKrystellAbility2Packet());
            } else if (playerClass == PlayerClass.LICH_ZEN) {
                ModNetworking.sendToServer(new UseLichZenAbility2Packet());
            } else if (playerClass == PlayerClass.LAVADON) {
                ModNetworking.sendToServer(new UseLavadonAbility2Packet());
            } else if (playerClass == PlayerClass.TIME_DRAGON) {
                ModNetworking.sendToServer(new UseTimeDragonAbility2Packet());
            } else if (playerClass == PlayerClass.VOID_LORD) {
                // Unlike slot 1, Void Lord's slot 2 sends no target position.
                ModNetworking.sendToServer(new UseVoidLordAbility2Packet());
            } else if (playerClass == PlayerClass.WORLD_EATER) {
                ModNetworking.sendToServer(new UseWorldEaterAbility2Packet());
            }
        }

        // Ability 3 - C key
        if (KeyBindings.ABILITY_3_KEY.consumeClick()) {
            // Portal Demon is the only class in this branch that sends nothing. It sets
            // ability3HoldingPortalDemon to true, and nothing in this class sets the flag back to
            // false.
            PlayerClass playerClass = cap.getPlayerClass();
            if (playerClass == PlayerClass.EXPLOSION_MASTER) {
                ModNetworking.sendToServer(new UseEndCrystalAbilityPacket());
            } else if (playerClass == PlayerClass.PORTAL_DEMON) {
                // Only set the hold flag; no packet is sent here
                ability3HoldingPortalDemon = true;
            } else if (playerClass == PlayerClass.CYBORG) {
                ModNetworking.sendToServer(new UseCyborgAbility3Packet());
            } else if (playerClass == PlayerClass.ICE_AGE) {
                ModNetworking.sendToServer(new UseIceAgeAbility3Packet());
            } else if (playerClass == PlayerClass.RABBIT) {
                ModNetworking.sendToServer(new UseRabbitAbility3Packet());
            } else if (playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToServer(new UseLordAbility3Packet());
            } else if (playerClass == PlayerClass.KRYSTELL) {
                ModNetworking.sendToServer(new UseKrystellAbility3Packet());
            } else if (playerClass == PlayerClass.LICH_ZEN) {
                ModNetworking.sendToServer(new UseLichZenAbility3Packet());
            } else if (playerClass == PlayerClass.LAVADON) {
                ModNetworking.sendToServer(new UseLavadonAbility3Packet());
            } else if (playerClass == PlayerClass.TIME_DRAGON) {
                ModNetworking.sendToServer(new UseTimeDragonAbility3Packet());
            } else if (playerClass == PlayerClass.VOID_LORD) {
                ModNetworking.sendToServer(new UseVoidLordAbility3Packet());
            } else if (playerClass == PlayerClass.WORLD_EATER) {
                ModNetworking.sendToServer(new UseWorldEaterAbility3Packet());
            }
        }

        // Ability 4 - V key
        if (KeyBindings.ABILITY_4_KEY.consumeClick()) {
            PlayerClass playerClass = cap.getPlayerClass();
            if (playerClass == PlayerClass.EXPLOSION_MASTER) {
                ModNetworking.sendToServer(new UseSelfDestructAbilityPacket());
            } else if (playerClass == PlayerClass.PORTAL_DEMON) {
                // Send whether shift is held along with the ability
                boolean shiftHeld = player.isShiftKeyDown();
                // Shift is read from the local player when the key is handled, so a single key can
                // request two variants. For example, pressing V while sneaking sends true.
                ModNetworking.sendToServer(new UsePortalDemonAbility4Packet(shiftHeld));
            } else if (playerClass == PlayerClass.CYBORG) {
                ModNetworking.sendToServer(new UseCyborgAbility4Packet());
            } else if (playerClass == PlayerClass.ICE_AGE) {
                ModNetworking.sendToServer(new UseIceAgeAbility4Packet());
            } else if (playerClass == PlayerClass.RABBIT) {
                ModNetworking.sendToServer(new UseRabbitAbility4Packet());
            } else if (playerClass == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
                ModNetworking.sendToServer(new UseLordAbility4Packet());
            } else if (playerClass == PlayerClass.KRYSTELL) {
                ModNetworking.sendToServer(new UseKrystellAbility4Packet());
            } else if (playerClass == PlayerClass.LICH_ZEN) {
                ModNetworking.sendToServer(new UseLichZenAbility4Packet());
            } else if (playerClass == PlayerClass.LAVADON) {
                // Send whether shift is held along with the ability
                boolean shiftHeld = player.isShiftKeyDown();
                // Lavadon reads shift the same way as Portal Demon, so the server receives the
                // sneaking state with the request.
                ModNetworking.sendToServer(new UseLavadonAbility4Packet(shiftHeld));
            } else if (playerClass == PlayerClass.TIME_DRAGON) {
                ModNetworking.sendToServer(new UseTimeDragonAbility4Packet());
            } else if (playerClass == PlayerClass.VOID_LORD) {
                ModNetworking.sendToServer(new UseVoidLordAbility4Packet());
            } else if (playerClass == PlayerClass.WORLD_EATER) {
                ModNetworking.sendToServer(new UseWorldEaterAbility4Packet());
            }
        }

        // Dash ability - Left Alt key
        if (KeyBindings.DASH_KEY.consumeClick()) {
            // Check if player has a class selected
            PlayerClass playerClass = cap.getPlayerClass();
            // Dash does not depend on which class is chosen, only on one being chosen: every class
            // other than NONE sends the same packet.
            if (playerClass != PlayerClass.NONE) {
                ModNetworking.sendToServer(new UseDashPacket());
            }
        }
    }

    /**
     * Pre fires before vanilla handles the click, so cancelling it stops attacks and item use from
     * mouse buttons. Only a silent stun blocks the mouse; a regular stun does not.
     */
    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton.Pre event) {
        Player player = Minecraft.getInstance().player;
        // With no local player there is nothing to block, and the click goes through unchanged.
        if (player == null) {
            return;
        }

        // Block mouse input when silently stunned
        if (Minecraft.getInstance().level != null) {
            long currentTime = Minecraft.getInstance().level.getGameTime();
            if (ClientCooldownData.isSilentlyStunned(currentTime)) {
                // Every mouse button event is cancelled, including releases, for as long as the
                // silent stun lasts by game time.
                event.setCanceled(true);
            }
        }
    }

    /**
     * Block movement when silently stunned
     * This clears forward/sideways movement, jumping and sneaking
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // This handler has no player null check; it checks only the level before reading the game
        // time.
        if (Minecraft.getInstance().level != null) {
            long currentTime = Minecraft.getInstance().level.getGameTime();
            if (ClientCooldownData.isSilentlyStunned(currentTime)) {
                Input input = event.getInput();
                // Held keys are cleared here on each input update, because consumeClick affects
                // only queued clicks and not keys being held down. Zero impulse on both axes means
                // no walking or strafing.
                input.forwardImpulse = 0;
                input.leftImpulse = 0;
                input.jumping = false;
                input.shiftKeyDown = false;
            }
        }
    }
}
