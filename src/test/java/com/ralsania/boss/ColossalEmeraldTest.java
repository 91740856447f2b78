/*
 * Checks how a colossus is woken through the dormant ore's attack handler. strike puts a
 * core-flagged ore state at a position, calls the handler as if the player hit it, and lists every
 * colossus within 48 blocks. The king variant depends on what the striker holds in the offhand,
 * and it must start with its own maximum health and with that health full.
 */
package com.ralsania.boss;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Striking a dormant emerald core wakes the colossus, or its king for a bearer of the emerald pickaxe. */
class ColossalEmeraldTest {

    /**
     * Each call replaces the block at core with a fresh core state, so a repeated strike on the
     * same spot starts from the same block. The 48-block search also counts a colossus left by an
     * earlier strike.
     */
    private static List<ColossalEmeraldEntity> strike(TestLevel level, BlockPos core, ServerPlayer p) {
        level.m_7731_(core, ModBosses.DORMANT_EMERALD_ORE.get().m_49966_().m_61124_(DormantEmeraldOreBlock.CORE, true), 3);
        ModBosses.DORMANT_EMERALD_ORE.get().m_6256_(level.m_8055_(core), level, core, p);
        return level.m_6443_(ColossalEmeraldEntity.class, new AABB(core).m_82400_(48), e -> true);
    }

    @Test
    void aStruckCoreWakesOneColossalEmerald() {
        TestLevel level = level();
        BlockPos core = new BlockPos(0, 40, 0);
        ServerPlayer p = player(level);
        List<ColossalEmeraldEntity> woken = strike(level, core, p);
        assertEquals(1, woken.size());
        assertFalse(woken.get(0).isKing());
        assertTrue(Bosses.isBoss(woken.get(0)));
        // The second strike at the same spot must still find exactly one colossus.
        assertEquals(1, strike(level, core, p).size(), "a living colossus blocks a second waking");
    }

    @Test
    void theEmeraldPickaxeInTheOffhandWakesTheKing() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.EMERALD_PICKAXE.get()));
        List<ColossalEmeraldEntity> woken = strike(level, new BlockPos(300, 40, 0), p);
        assertEquals(1, woken.size());
        assertTrue(woken.get(0).isKing());
        // Both health checks allow a tolerance of 1e-3.
        assertEquals(ColossalEmeraldEntity.KING_HEALTH, woken.get(0).m_21233_(), 1e-3, "the king has his own health pool");
        assertEquals(ColossalEmeraldEntity.KING_HEALTH, woken.get(0).m_21223_(), 1e-3, "and wakes with it full");
    }
}
