package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.data.PlayerClass;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Issue 12: the enchantment data and the language file at work. */
class ModResourcesTest extends HostTest {
    @Test
    void skyStriderTwoGivesTwoMoreAirJumps() {
        ServerPlayer p = joinAs("Ann", PlayerClass.HUMAN);
        host.equip("feet", "minecraft:diamond_boots", "welmelia:sky_strider", 2);
        host.tick(2);
        host.key("jump");
        host.tick(3);
        StringBuilder left = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            double vy = p.getDeltaMovement().y;
            host.key("jump");
            left.append(p.getData(ModAttachmentTypes.DOUBLE_JUMP).getRemainingJumps()).append(p.getDeltaMovement().y > vy + 0.3 ? "^" : "-");
            host.tick(6);
        }
        assertEquals("2^1^0^0-", left.toString());
    }

    @Test
    void deathElementalBossBarReadsItsName() {
        joinAs("Bob", PlayerClass.HUMAN);
        host.spawn("welmelia:death_elemental", new Vec3(10, 64, 10));
        host.tick(1);
        assertTrue(host.status(null).contains("boss bar Death Elemental"), host.status(null));
    }
}
