/*
 * Each server-side player tick recomputes the jump allowance from a game rule, the boots' Sky
 * Strider level and the player's class. It then resets spent jumps on landing, or once a pending
 * cooldown expires in midair, and sends the jump counters and cooldown times to that player's
 * client. Client-side ticks return at once.
 */
package com.welmelia.event;

import com.welmelia.ModGameRules;
import com.welmelia.attachment.DoubleJumpData;
import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;
import com.welmelia.enchantment.ModEnchantmentKeys;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncDoubleJumpPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class DoubleJumpHandler {

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) {
            return;
        }

        DoubleJumpData cap = player.getData(ModAttachmentTypes.DOUBLE_JUMP);

        // Get Sky Strider enchantment level
        ItemStack boots = player.getInventory().getArmor(0);
        // Armor slot 0 is the feet slot, and an empty or unenchanted stack gives level 0, so only
        // the game rule counts.
        int enchantLevel = boots.getEnchantmentLevel(
                player.level().registryAccess().holderOrThrow(ModEnchantmentKeys.SKY_STRIDER)
        );

        // Calculate max jumps: base jumps + Sky Strider enchant level
        int baseJumps = player.level().getGameRules().getInt(ModGameRules.BASE_DOUBLE_JUMPS);
        // For example, a rule value of 1 with Sky Strider II gives 3 jumps.
        int maxJumps = baseJumps + enchantLevel;

        // Portal Demon in body form 4: +1 double jump
        PlayerClassData classData = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        if (classData.getPlayerClass() == PlayerClass.PORTAL_DEMON
            && classData.getBodyForm() == 4) {
            maxJumps += 1;
        }

        // World Eater: no double jumps
        if (classData.getPlayerClass() == PlayerClass.WORLD_EATER) {
            // This is assigned after every bonus, so this class ends with 0 whatever the rule or
            // boots give.
            maxJumps = 0;
        }

        // Track if we need to sync to client
        boolean needsSync = false;

        // Only a changed allowance is stored and synced, and the counters are reset right away
        // only when the player is grounded.
        if (cap.getMaxJumps() != maxJumps) {
            cap.setMaxJumps(maxJumps);
            if (player.onGround()) {
                cap.resetJumps();
            }
            needsSync = true;
        }

        long currentTime = player.level().getGameTime();

        // Skipping the reset when nothing is spent stops the landing cooldown from being renewed
        // on every tick spent standing.
        if (cap.getRemainingJumps() < maxJumps) {
            if (player.onGround()) {
                cap.resetJumps();
                cap.resetDoubleJump();
                cap.setCooldownEnd(0);

                // Set 0.5 second cooldown after landing to prevent immediate jump
                cap.setLandingCooldownEnd(currentTime + 10); // 10 ticks = 0.5 seconds
                needsSync = true;
            } else if (cap.getCooldownEnd() > 0 && !cap.isOnCooldown(currentTime)) {
                cap.resetJumps();
                cap.resetDoubleJump();
                cap.setCooldownEnd(0);
                needsSync = true;
            }
        }

        // Sync to client every 10 ticks, or immediately when state changes
        if (needsSync || player.level().getGameTime() % 10 == 0) {
            if (player instanceof ServerPlayer serverPlayer) {
                ModNetworking.sendToPlayer(
                    new SyncDoubleJumpPacket(
                        cap.getRemainingJumps(),
                        cap.getMaxJumps(),
                        cap.getCooldownEnd(),
                        cap.getLandingCooldownEnd()
                    ),
                    serverPlayer
                );
            }
        }
    }
}
