package com.ralsania.entity;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Summoned allies: raised by a thrown skull, bound to their owner, friendly to each other, capped in number, gone without an owner. */
class SummonedAllyTest {

    /**
     * The age is written to f_19797_ before the ally is added, because the cap in the last test
     * removes allies by this value, oldest first.
     */
    private static AlliedZombieEntity ally(TestLevel level, ServerPlayer owner, int age) {
        AlliedZombieEntity z = ModEntities.ALLIED_ZOMBIE.get().m_20615_(level);
        z.setOwner(owner);
        z.f_19797_ = age;
        level.m_7967_(z);
        return z;
    }

    @Test
    void alliesOfOneOwnerSpareEachOtherAndTakeTheOwnersAttackerAsTarget() {
        TestLevel level = level();
        ServerPlayer owner = player(level);
        level.m_7967_(owner);
        AlliedZombieEntity a = ally(level, owner, 0), b = ally(level, owner, 0);
        assertTrue(SummonedAlly.isFriendly(owner, a));
        // The ally must refuse a hit whose source is another ally of the same owner, so m_6469_
        // returns false.
        assertFalse(a.m_6469_(a.m_269291_().m_269333_(b), 5f));

        LivingEntity foe = ModEntities.FIRE_ZOMBIE.get().m_20615_(level);
        level.m_7967_(foe);
        // The owner is hurt by the foe first, so that findTarget can return the owner's attacker
        // as the ally's target.
        owner.m_6469_(owner.m_269291_().m_269333_(foe), 1f);
        assertSame(foe, SummonedAlly.findTarget(a, owner));
        assertFalse(a.m_6779_(player(level)), "a stranger player is no target");
    }

    @Test
    void anAlliedWardenSparesTheOwnersZoglinButNotAHostileMob() {
        TestLevel level = level();
        ServerPlayer owner = player(level);
        level.m_7967_(owner);
        AlliedWardenEntity warden = ModEntities.ALLIED_WARDEN.get().m_20615_(level);
        warden.setOwner(owner);
        level.m_7967_(warden);
        AlliedZoglinEntity zoglin = ModEntities.ALLIED_ZOGLIN.get().m_20615_(level);
        zoglin.setOwner(owner);
        level.m_7967_(zoglin);
        LivingEntity foe = ModEntities.FIRE_ZOMBIE.get().m_20615_(level);
        level.m_7967_(foe);
        // Both mobs share an owner, so the warden refuses the zoglin, while the unowned
        // FIRE_ZOMBIE is accepted.
        assertFalse(warden.m_219385_(zoglin));
        assertTrue(warden.m_219385_(foe));
    }

    @Test
    void aSkullSummonsAnAllyWhereItLandsAndTheOldestGoBeyondEightAndOwnerlessAlliesVanish() {
        TestLevel level = level();
        ServerPlayer owner = player(level);
        level.m_7967_(owner);
        List<AlliedZombieEntity> allies = new ArrayList<>();
        // Nine allies get ages 100 down to 92, so index 0 (age 100) and index 1 (age 99) are the
        // oldest.
        for (int i = 0; i < 9; i++) allies.add(ally(level, owner, 100 - i));
        SummonSkullEntity skull = new SummonSkullEntity(level, owner, true, 0x00FF00);
        level.m_7967_(skull);
        BlockPos ground = new BlockPos(2, 63, 0);
        // The skull lands on the top face of the block at (2, 63, 0), so the new ally is expected
        // one block above it, at (2, 64, 0).
        skull.m_6532_(new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        // Nine allies plus the summoned one make ten, two over the cap of eight, so ages 100 and
        // 99 are removed and age 98 stays.
        assertTrue(allies.get(0).m_213877_() && allies.get(1).m_213877_());
        assertFalse(allies.get(2).m_213877_());
        // The search box is the owner's bounding box grown by 80 blocks and counts only allies for
        // which m_6084_ holds, so removed ones drop out.
        List<AlliedZombieEntity> alive = level.m_6443_(AlliedZombieEntity.class, owner.m_20191_().m_82400_(80), e -> e.m_6084_());
        assertEquals(8, alive.size());
        assertTrue(alive.stream().anyMatch(z -> z.m_20183_().equals(ground.m_7494_()) && owner.m_20148_().equals(z.getOwnerId())));

        AlliedZombieEntity stray = ModEntities.ALLIED_ZOMBIE.get().m_20615_(level);
        level.m_7967_(stray);
        // The stray never gets an owner, and a single tick is enough to remove it.
        stray.m_8119_();
        assertTrue(stray.m_213877_());
    }
}
