/*
 * Checks the four Cyborg abilities from key presses: what each hits, the projectiles it spawns and
 * the cooldown it sets, then that a locked or stunned Cyborg gets no effect and no cooldown.
 * Zombies are placed relative to the look direction so hits and misses can be told apart.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;
import com.welmelia.network.ModNetworking;
import com.welmelia.network.SyncStunPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Cyborg: Slash, Breeze Volley, Sniper, Bombardment. */
class CyborgTest extends HostTest {
    private static LivingEntity zombie(double x, double z) {
        return (LivingEntity) host.spawn("zombie", new Vec3(x, 64, z));
    }

    /**
     * Counts only entities of the type within 200 blocks of p's box, not the whole level.
     */
    private static int count(ServerPlayer p, Class<? extends Entity> type) {
        return p.level().getEntitiesOfClass(type, p.getBoundingBox().inflate(200)).size();
    }

    @Test
    void abilitiesFromKeys() {
        unlockAbilities();
        ServerPlayer p = joinAs("Borg", PlayerClass.CYBORG);
        // Yaw 90 faces negative x, so the zombie at x -2.5 is ahead and the one at 3.5 behind.
        host.look(90, 0);
        LivingEntity ahead = zombie(-2.5, 0.5);
        LivingEntity behind = zombie(3.5, 0.5);
        long t = p.level().getGameTime();
        host.key("ability");
        // Slash takes 7 of a zombie's 20 health, within 0.2, and adds levitation.
        assertEquals(20 - 7, ahead.getHealth(), 0.2);
        assertTrue(ahead.hasEffect(MobEffects.LEVITATION));
        assertEquals(20, behind.getHealth());
        assertEquals(t + 120, data(p).getAbilityCooldown());
        ahead.discard();
        behind.discard();

        host.look(90, -60);
        t = p.level().getGameTime();
        host.key("ability2");
        host.key("ability2");
        host.tick(40);
        assertEquals(12, count(p, BreezeWindCharge.class));
        // Two presses give 12 wind charges after 40 ticks, yet the cooldown is still t + 120,
        // counted from the first press.
        assertEquals(t + 120, data(p).getAbility2Cooldown());

        host.look(90, 0);
        LivingEntity sniped = zombie(-30.5, 0.5);
        LivingEntity bystander = (LivingEntity) host.spawn("villager", new Vec3(-33.5, 64, 0.5));
        t = p.level().getGameTime();
        host.key("ability3");
        assertEquals(1, count(p, WitherSkull.class));
        host.tick(12);
        assertTrue(sniped.getHealth() < 15);
        // The villager 3 blocks past the sniped zombie dies from the impact, as the message's
        // power 16 describes.
        assertTrue(bystander.isDeadOrDying(), "power 16 reaches 3 blocks from the impact");
        assertEquals(t + 200, data(p).getAbility3Cooldown());

        LivingEntity ringed = zombie(p.getX() + 12, p.getZ());
        t = p.level().getGameTime();
        host.key("ability4");
        int wave = count(p, LargeFireball.class);
        // One press puts more than 400 large fireballs within 200 blocks, and more than 400 remain
        // 40 ticks later.
        assertTrue(wave > 400);
        host.tick(40);
        assertTrue(count(p, LargeFireball.class) > 400);
        assertTrue(ringed.getHealth() < 20);
        assertEquals(t + 1200, data(p).getAbility4Cooldown());
    }

    @Test
    void lockedAndStunned() {
        // The rule is set directly here instead of through unlockAbilities, so Z stays locked.
        host.gamerule("requireAdvancementsForAbilities", "true");
        ServerPlayer p = joinAs("Rusty", PlayerClass.CYBORG);
        host.tp(300.5, 64, 0.5, null);
        host.look(90, 0);
        LivingEntity ahead = zombie(298, 0.5);
        host.drainOutput();
        host.key("ability");
        assertTrue(host.drainOutput().contains("[chat] Ability 1 is locked! Complete 'Acquire Hardware' advancement to unlock."));
        unlockAbilities();
        long end = p.level().getGameTime() + 100;
        data(p).setStunned(true);
        data(p).setStunEndTime(end);
        // The stun is written on the server and sent to the client with the same end time, 100
        // ticks ahead; the tick delivers the packet.
        ModNetworking.sendToPlayer(new SyncStunPacket(true, end), p);
        host.tick(1);
        host.key("ability");
        assertEquals(20, ahead.getHealth());
        // A stunned press neither hurts the zombie nor starts a cooldown.
        assertEquals(0, data(p).getAbilityCooldown());
    }
}
