/*
 * Drives a Lord of the Burning Skies player through all four abilities, the stun check and the
 * lava-walk toggle. The player is opped and picks its class with the select packet sent by hand,
 * and the first key is tried while abilities still need advancements.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SelectClassPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Lord of the Burning Skies: lightning cone, thunderstorm, flame laser, Wrath, the stun, the walk button. */
class LordOfTheBurningSkiesTest extends HostTest {
    @Test
    void abilitiesFromKeys() {
        host.join("Ignis");
        host.op("Ignis");
        ModNetworking.sendToServer(new SelectClassPacket(PlayerClass.LORD_OF_THE_BURNING_SKIES.getId()));
        host.tick(1);
        ServerPlayer lord = host.player("Ignis");
        assertEquals(PlayerClass.LORD_OF_THE_BURNING_SKIES, data(lord).getPlayerClass());
        host.key("ability");
        assertTrue(said("Ability 1 is locked! Complete 'Acquire Hardware'"));
        unlockAbilities();
        AABB around = lord.getBoundingBox().inflate(100);

        // Slowness at amplifier 255 is what the stun check reacts to: the key sets no cooldown
        // while it lasts.
        lord.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 255));
        host.key("ability");
        assertEquals(0, data(lord).getAbilityCooldown(), "stunned");
        lord.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        host.look(0, 0);
        // Holding the key keeps casting: more than ten lightning bolts appear within 100 blocks,
        // and after release the cooldown is over 150 ticks ahead.
        host.hold("ability");
        assertTrue(lord.level().getEntitiesOfClass(LightningBolt.class, around).size() > 10);
        host.release("ability");
        assertTrue(data(lord).getAbilityCooldown() > lord.level().getGameTime() + 150);

        LivingEntity zombie = (LivingEntity) host.spawn("zombie", lord.position().add(4, 0, 0));
        host.key("ability2");
        // Ninety ticks of storm for the zombie four blocks east.
        host.tick(90);
        assertTrue(zombie.getHealth() < 20, "Thunderstorm");

        // Ten blocks along positive Z, where yaw 0 points; the laser hurts it and also clears the
        // block three below and five ahead of the player.
        LivingEntity ahead = (LivingEntity) host.spawn("zombie", lord.position().add(0, 0, 10));
        host.key("ability3");
        assertTrue(ahead.getHealth() < 20, "Flame Laser");
        assertTrue(lord.level().getBlockState(lord.blockPosition().offset(0, -3, 5)).isAir());

        host.key("ability4");
        // Wrath kills the zombie the storm hurt and brings at least one wither skeleton tagged as
        // a minion.
        assertFalse(zombie.isAlive());
        assertTrue(lord.level().getEntitiesOfClass(WitherSkeleton.class, around,
                e -> e.getTags().contains("LordOfBurningSkyMinion")).size() >= 1);
        assertTrue(host.hud().contains("V - Wrath"));

        host.key("inventory");
        host.click("Walk: ON");
        assertFalse(data(lord).isLordLavaWalkEnabled());
    }
}
