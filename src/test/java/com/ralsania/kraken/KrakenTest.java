/*
 * Tests the kraken boss. summon() places an altar, gives the player two bait and uses the altar
 * twice; this must raise exactly one kraken and leave one bait. The kraken starts in RISE, while
 * hurtFromTentacle refuses all damage. After rising, the body refuses direct hits, and damage
 * reaches it only through tentacle parts that have arrived. Each hit is capped at MAX_HIT and
 * stops at PHASE2_HP, where the kraken enrages and rises again. The last test checks that the
 * kraken does not heal while a fighter is in range, even with a spectator standing nearer.
 */
package com.ralsania.kraken;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.boss.Bosses;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The kraken rises from the altar's bait, is untouchable while rising, and fights through its arms. */
class KrakenTest {

    private static KrakenEntity summon(TestLevel level, ServerPlayer p, BlockPos altar) {
        level.m_7731_(altar, ModKraken.ALTAR.get().m_49966_(), 3);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModKraken.BAIT.get(), 2));
        // Two uses with a stack of two: the first summons, and the second must be refused, which
        // leaves one bait.
        for (int i = 0; i < 2; i++)
            ModKraken.ALTAR.get().m_6227_(level.m_8055_(altar), level, altar, p, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(altar), Direction.UP, altar, false));
        // Searches 64 blocks around the altar in every direction.
        List<KrakenEntity> found = level.m_6443_(KrakenEntity.class, new AABB(altar).m_82400_(64), e -> true);
        assertEquals(1, found.size());
        assertEquals(1, p.m_21205_().m_41613_(), "the second offering is refused and keeps its bait");
        return found.get(0);
    }

    @Test
    void baitOnTheAltarRaisesOneKrakenThatNothingHurtsWhileItRises() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        KrakenEntity k = summon(level, p, new BlockPos(0, 65, 0));
        assertTrue(Bosses.isBoss(k));
        assertEquals(KrakenEntity.RISE, k.attack());
        // While rising, hurtFromTentacle returns false, and health stays at MAX_HP.
        assertFalse(k.hurtFromTentacle(k.m_269291_().m_269075_(p), 10f));
        assertEquals(KrakenEntity.MAX_HP, k.m_21223_());
    }

    @Test
    void armHitsAreCappedAndNeverCarryPastThePhaseTwoThreshold() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        // The altars sit 300 blocks apart across the tests, far beyond the 64-block search, so
        // each test finds only its own kraken.
        KrakenEntity k = summon(level, p, new BlockPos(300, 65, 0));
        p.m_6034_(k.m_20185_() + 30, k.m_20186_(), k.m_20189_());
        level.m_7967_(p);
        // Runs up to 120 ticks, raising the tick count by hand, until RISE ends; the next
        // assertion fails if it never does.
        for (int i = 0; i < 120 && k.attack() == KrakenEntity.RISE; i++) { k.f_19797_++; k.m_8024_(); }
        assertEquals(KrakenEntity.NONE, k.attack());

        p.m_6034_(k.m_20185_() + 2, k.m_20186_(), k.m_20189_());
        assertFalse(k.m_6469_(k.m_269291_().m_269075_(p), 10f), "a fist on the body is refused");
        // parent(k, 240) ties the arm to this kraken; a freshly made arm is still rising and takes
        // no hits.
        KrakenTentaclePart arm = ModKraken.TENTACLE_PART.get().m_20615_(level).parent(k, 240);
        level.m_7967_(arm);
        assertFalse(arm.m_6469_(arm.m_269291_().m_269075_(p), 500f), "a rising arm takes no hits");
        // Setting the arm's age to ARRIVE counts it as arrived, after which hits pass through to
        // the kraken.
        arm.f_19797_ = KrakenTentaclePart.ARRIVE;
        assertTrue(arm.m_6469_(arm.m_269291_().m_269075_(p), 500f));
        // 500 damage through the arm reaches the kraken as exactly MAX_HIT.
        assertEquals(KrakenEntity.MAX_HP - KrakenEntity.MAX_HIT, k.m_21223_());

        // From 20 above the threshold, 30 damage would overshoot by 10; instead the hit stops at
        // PHASE2_HP.
        k.m_21153_(KrakenEntity.PHASE2_HP + 20);
        k.hurtFromTentacle(k.m_269291_().m_269075_(p), 30f);
        assertEquals(KrakenEntity.PHASE2_HP, k.m_21223_());
        assertTrue(k.enraged());
        // Entering phase two enrages the kraken and starts RISE again.
        assertEquals(KrakenEntity.RISE, k.attack());
    }

    @Test
    void aSpectatorNearerThanTheFighterDoesNotStopTheFight() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        KrakenEntity k = summon(level, p, new BlockPos(600, 65, 0));
        p.m_6034_(k.m_20185_() + 30, k.m_20186_(), k.m_20189_());
        level.m_7967_(p);
        for (int i = 0; i < 120 && k.attack() == KrakenEntity.RISE; i++) { k.f_19797_++; k.m_8024_(); }
        assertEquals(KrakenEntity.NONE, k.attack());
        // The watcher overrides m_5833_ to return true and is placed 2 blocks away, nearer than
        // the fighter at 30.
        ServerPlayer watcher = new ServerPlayer(level.m_7654_(), level) {
            @Override public boolean m_5833_() { return true; }
        };
        watcher.m_6034_(k.m_20185_() + 2, k.m_20186_(), k.m_20189_());
        level.m_7967_(watcher);

        k.m_21153_(KrakenEntity.MAX_HP - 100);
        // With 100 health missing, any heal on this tick would show as a rise in health.
        k.f_19797_ = 40; // a healing tick when no one is targeted
        k.m_8024_();
        assertEquals(KrakenEntity.MAX_HP - 100, k.m_21223_(), "a kraken with a fighter in range does not heal");
    }
}
