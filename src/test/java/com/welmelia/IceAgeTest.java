/*
 * Drives an Ice Age player through its four ability keys and checks effects, attributes, blocks
 * and cooldowns, then covers a snow-block case of Glacial Blast, the block-destruction rule, stun,
 * the advancement lock and the two toggle buttons. Cooldowns are checked as offsets from the game
 * time read just before each press.
 */
package com.welmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmelia.data.PlayerClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Ice Age: Frost Aura, Ice Shield, Glacial Blast, Blizzard; the walk and aura buttons. */
class IceAgeTest extends HostTest {
    /**
     * Spawns at y 64, level with the player; full zombie health is 20.
     */
    private static LivingEntity zombie(double x, double z) {
        return (LivingEntity) host.spawn("zombie", new Vec3(x, 64, z));
    }

    @Test
    void abilitiesFromKeys() {
        unlockAbilities();
        ServerPlayer p = joinAs("Frost", PlayerClass.ICE_AGE);
        LivingEntity chilled = zombie(5, 0.5);
        long t = p.level().getGameTime();
        host.key("ability");
        // The aura acts over time, so 40 ticks pass before the zombie five blocks east is checked
        // for slowness and mining fatigue.
        host.tick(40);
        assertTrue(chilled.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && chilled.hasEffect(MobEffects.DIG_SLOWDOWN));
        assertEquals(t + 500, data(p).getAbilityCooldown());
        // Removed so it does not linger near the player through the later abilities.
        chilled.discard();

        t = p.level().getGameTime();
        host.key("ability2");
        // Amplifiers count from 0: 7 is Absorption VIII and 1 is Resistance II; knockback
        // resistance 1 is the attribute's full value.
        assertEquals(7, p.getEffect(MobEffects.ABSORPTION).getAmplifier());
        assertEquals(1, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(1, p.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        assertEquals(t + 800, data(p).getAbility2Cooldown());

        LivingEntity burnt = zombie(20, 0.5);
        // Two blocks above the player and five east; Glacial Blast must leave a light block there
        // that is gone again after 200 ticks.
        BlockPos light = p.blockPosition().above(2).offset(5, 0, 0);
        t = p.level().getGameTime();
        // Absorption from the shield is added in, so the check that the sum does not drop shows
        // the blast costs the caster nothing.
        float health = p.getHealth() + p.getAbsorptionAmount();
        host.key("ability3");
        assertTrue(p.level().getBlockState(light).is(Blocks.LIGHT));
        // Twenty blocks east the zombie ends at 12 of 20 health, within 0.01, so it took 8 damage,
        // and it is burning.
        assertEquals(12, burnt.getHealth(), 0.01);
        assertTrue(burnt.isOnFire());
        assertTrue(p.getHealth() + p.getAbsorptionAmount() >= health);
        assertEquals(t + 1500, data(p).getAbility3Cooldown());
        host.tick(200);
        assertTrue(p.level().getBlockState(light).isAir());

        // Thirty blocks east; Blizzard gets 60 ticks to reach and hurt it.
        LivingEntity frozen = zombie(p.getX() + 30, p.getZ());
        t = p.level().getGameTime();
        host.key("ability4");
        host.tick(60);
        assertTrue(frozen.getHealth() < 20);
        assertEquals(t + 1200, data(p).getAbility4Cooldown());
        host.tick(500);
        // After 500 more ticks the knockback resistance from Ice Shield must have run out.
        assertEquals(0, p.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
    }

    @Test
    void snowBlastLockStunAndButtons() {
        unlockAbilities();
        ServerPlayer p = joinAs("Snowy", PlayerClass.ICE_AGE);
        // Moved to x 300, away from the first test's area.
        host.tp(300.5, 64, 0.5, null);
        // A snow block six blocks west with a zombie beside it: the blast must hurt the zombie,
        // break the snow, leave the player at 20 health and place no light.
        host.setblock(294, 64, 0, "minecraft:snow_block");
        LivingEntity near = zombie(293.5, 2.5);
        host.key("ability3");
        assertTrue(near.getHealth() < 20);
        assertTrue(p.level().getBlockState(new BlockPos(294, 64, 0)).isAir());
        assertEquals(20, p.getHealth());
        assertFalse(p.level().getBlockState(p.blockPosition().above(2).offset(5, 0, 0)).is(Blocks.LIGHT));

        // The rule is switched back on before the assert, so a failure cannot leave destruction
        // off for later steps.
        host.gamerule("abilityBlockDestruction", "false");
        host.setblock(306, 64, 0, "minecraft:snow_block");
        // Zeroing the cooldown is what lets the key fire again at once.
        data(p).setAbility3Cooldown(0);
        host.key("ability3");
        host.gamerule("abilityBlockDestruction", "true");
        assertTrue(p.level().getBlockState(new BlockPos(306, 64, 0)).is(Blocks.SNOW_BLOCK));

        data(p).setStunned(true);
        data(p).setStunEndTime(p.level().getGameTime() + 100);
        host.key("ability2");
        assertFalse(p.hasEffect(MobEffects.ABSORPTION));
        data(p).setStunned(false);
        // With advancements required again, the key is refused with the lock message naming its
        // advancement; draining first keeps older lines out of the check.
        host.gamerule("requireAdvancementsForAbilities", "true");
        host.drainOutput();
        host.key("ability2");
        assertTrue(host.drainOutput().contains("[chat] Ability 2 is locked! Complete 'Ice Bucket Challenge' advancement to unlock."));
        assertFalse(p.hasEffect(MobEffects.ABSORPTION));

        host.key("inventory");
        // Both toggles start ON; one click each turns them off.
        host.click("Walk: ON");
        host.click("Aura: ON");
        host.esc();
        assertFalse(data(p).isIceAgeWaterWalkEnabled());
        assertFalse(data(p).isParticleAuraEnabled());
    }
}
