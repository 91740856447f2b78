/*
 * Tests SlimeFriends. A player who kills a nearby slime king becomes a friend, and afterwards both
 * a blue slime's attack on them and a slime's target change to them are cancelled. A kill made 100
 * blocks away does not befriend. The first test registers the handler class on the event bus
 * before anything is posted.
 */
package com.ralsania.slime;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

import org.junit.jupiter.api.Test;

/** Beating the slime king makes slimes leave you alone. */
class SlimeFriendsTest {

    /**
     * Posts an attack on the player whose damage is sourced from the slime, and reports whether a
     * handler cancelled it.
     */
    private static boolean slimeAttackCancelled(TestLevel level, ServerPlayer p, BlueSlimeEntity slime) {
        LivingAttackEvent e = new LivingAttackEvent(p, level.m_269111_().m_269333_(slime), 3f);
        MinecraftForge.EVENT_BUS.post(e);
        return e.isCanceled();
    }

    @Test
    void theKingsKillerBecomesAFriendWhomSlimesNeitherTargetNorHurt() {
        // The SlimeFriends handlers must be on the bus before the kill and the attacks are posted.
        subscribe(SlimeFriends.class);
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_6034_(0.5, 64, 0.5);
        level.m_7967_(p);
        BlueSlimeEntity slime = ModSlimes.BLUE_SLIME.get().m_20615_(level);
        level.m_7967_(slime);
        // Before any kill the slime's attack goes through.
        assertFalse(slimeAttackCancelled(level, p, slime));

        SlimeKingEntity king = ModSlimes.SLIME_KING.get().m_20615_(level);
        king.m_6034_(8, 64, 0);
        level.m_7967_(king);
        // The king, 8 blocks away, dies to damage attributed to the player, and that is what makes
        // them a friend.
        king.m_6667_(level.m_269111_().m_269075_(p));
        assertTrue(SlimeFriends.friend(p));

        // Once befriended, the same attack is cancelled.
        assertTrue(slimeAttackCancelled(level, p, slime));
        // A slime switching its target to the friend is cancelled as well.
        LivingChangeTargetEvent target = new LivingChangeTargetEvent(slime, p);
        MinecraftForge.EVENT_BUS.post(target);
        assertTrue(target.isCanceled());
    }

    @Test
    void aKillerFarFromTheKingIsNotBefriended() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_6034_(0.5, 64, 0.5);
        level.m_7967_(p);
        SlimeKingEntity king = ModSlimes.SLIME_KING.get().m_20615_(level);
        // At x 100 the king is too far from the player at about x 0.5 for its death to count.
        king.m_6034_(100, 64, 0);
        level.m_7967_(king);
        king.m_6667_(level.m_269111_().m_269075_(p));
        // The player stays a non-friend despite being credited with the kill.
        assertFalse(SlimeFriends.friend(p));
    }
}
