/*
 * Tests VoidWatcherEntity in the void dimension. The watcher helper fills the level and victim
 * fields with a player and a watcher thirty blocks apart along z. Each test then runs the
 * watcher's update, damages the watcher, or asks VoidWatcherEntity.safe about the player.
 */
package com.ralsania.voiddim.mob;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The void watcher: it watches from afar and is gone when approached or struck. */
class VoidWatcherTest {

    private TestLevel level;
    private ServerPlayer victim;

    /** A watcher 30 blocks behind a player who looks the other way. */
    private VoidWatcherEntity watcher() {
        // The level for ModVoid.DIMENSION is taken from the server and cast to TestLevel, so the
        // watcher is tested in that dimension rather than in the default test level.
        level = (TestLevel) level().m_7654_().m_129880_(ModVoid.DIMENSION);
        victim = player(level);
        victim.m_6034_(0.5, 64, 0.5);
        level.m_7967_(victim);
        VoidWatcherEntity w = ModVoidMobs.WATCHER.get().m_20615_(level);
        // The player is at z 0.5 and the watcher at z -29.5, which puts them 30 blocks apart.
        w.m_6034_(0.5, 64, -29.5);
        level.m_7967_(w);
        return w;
    }

    @Test
    void aWatcherStaysToWatchFromAfarAndVanishesWhenApproached() {
        VoidWatcherEntity w = watcher();

        w.m_8024_();
        assertFalse(w.m_213877_());

        // With the player moved to z -18 the gap is 11.5 blocks, and after one more update the
        // watcher must be gone.
        victim.m_6034_(0.5, 64, -18);
        w.m_8024_();
        assertTrue(w.m_213877_());
    }

    @Test
    void anyHitButTheVoidItselfMakesItVanishUnhurt() {
        VoidWatcherEntity w = watcher();
        // Damage of the DamageTypes key used here returns false and leaves the watcher in place. A
        // player's attack also returns false, but removes it.
        assertFalse(w.m_6469_(new DamageSource(DamageTypes.f_268724_), 5F));
        assertFalse(w.m_213877_());
        assertFalse(w.m_6469_(victim.m_269291_().m_269075_(victim), 5F));
        assertTrue(w.m_213877_());
    }

    @Test
    void anAbyssLanternInHandOrPlacedWithinEightBlocksKeepsAPlayerSafe() {
        watcher();
        assertFalse(VoidWatcherEntity.safe(victim));
        victim.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModVoid.ABYSS_LANTERN_ITEM.get()));
        assertTrue(VoidWatcherEntity.safe(victim));
        victim.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);

        // With the player at x 0.5, a lantern at x 9 does not count and one at x 8 does. The
        // eight-block limit therefore falls between these two blocks.
        place(level, new BlockPos(9, 64, 0), ModVoid.ABYSS_LANTERN.get());
        assertFalse(VoidWatcherEntity.safe(victim));
        place(level, new BlockPos(8, 64, 0), ModVoid.ABYSS_LANTERN.get());
        assertTrue(VoidWatcherEntity.safe(victim));
    }
}
