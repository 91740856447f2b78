/*
 * Tests SpiritBoltEntity directly against a fresh TestLevel from ModStart, without letting any
 * bolt fly. The first test compares the m_5603_ answers of a spirit-fired bolt and a player-fired
 * bolt. The second calls m_5790_ with a hand-made EntityHitResult to check what an ICE bolt does
 * on impact.
 */
package com.ralsania.entity;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** Spirit bolts: a spirit's bolt spares its kin, a player's does not; an ice bolt slows and freezes. */
class SpiritBoltTest {

    @Test
    void boltsOfSpiritsSpareSpiritsButAPlayersBoltHitsThem() {
        TestLevel level = level();
        // The kinds are taken by index 0 and 1, so the two spirits differ in kind whatever the
        // enum's order, provided it has at least two values.
        LivingEntity spirit = ModEntities.spirit(ElementalSpiritEntity.Kind.values()[0]).m_20615_(level);
        LivingEntity other = ModEntities.spirit(ElementalSpiritEntity.Kind.values()[1]).m_20615_(level);
        ServerPlayer p = player(level);
        // Both bolts share element FIRE, power 4f and a null last argument, so the owner passed
        // second is the only difference between them.
        SpiritBoltEntity fromSpirit = new SpiritBoltEntity(level, spirit, SpiritBoltEntity.FIRE, 4f, null);
        SpiritBoltEntity fromPlayer = new SpiritBoltEntity(level, p, SpiritBoltEntity.FIRE, 4f, null);
        // A spirit's bolt refuses a spirit of another kind but accepts the player; a player's bolt
        // accepts that spirit but refuses another bolt.
        assertFalse(fromSpirit.m_5603_(other));
        assertTrue(fromSpirit.m_5603_(p));
        assertTrue(fromPlayer.m_5603_(other));
        assertFalse(fromPlayer.m_5603_(fromSpirit));
    }

    @Test
    void anIceBoltHurtsSlowsAndFreezesItsTarget() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        // The FIRE_ZOMBIE is only a living target, and it is added to the level before the hit so
        // the impact acts on an entity in the world.
        LivingEntity target = ModEntities.FIRE_ZOMBIE.get().m_20615_(level);
        level.m_7967_(target);
        float before = target.m_21223_();
        SpiritBoltEntity bolt = new SpiritBoltEntity(level, p, SpiritBoltEntity.ICE, 4f, null);
        level.m_7967_(bolt);
        bolt.m_5790_(new EntityHitResult(target));
        // The power is subtracted exactly: a target at 20 health before the hit must read 16 after
        // it.
        assertEquals(before - 4f, target.m_21223_());
        assertTrue(target.m_21023_(MobEffects.f_19597_));
        assertTrue(target.m_146888_() >= 160);
    }
}
