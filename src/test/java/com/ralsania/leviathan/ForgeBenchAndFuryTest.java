package com.ralsania.leviathan;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The three-block forge bench stands and falls as one; beast fury wants a blade in each hand. */
class ForgeBenchAndFuryTest {

    @Test
    void theBenchGrowsItsSidesAndBreakingOneSideTakesTheWholeBenchDown() {
        TestLevel level = level();
        BlockPos center = new BlockPos(0, 64, 0);
        BlockState state = ModLeviathan.FORGE_BENCH.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(ForgeBenchBlock.PART, ForgeBenchBlock.Part.CENTER);
        level.m_7731_(center, state, 3);
        ModLeviathan.FORGE_BENCH.get().m_6402_(level, center, state, null, ItemStack.f_41583_);
        BlockPos left = ForgeBenchBlock.side(center, Direction.NORTH, ForgeBenchBlock.Part.LEFT);
        BlockPos right = ForgeBenchBlock.side(center, Direction.NORTH, ForgeBenchBlock.Part.RIGHT);
        assertEquals(ForgeBenchBlock.Part.LEFT, level.m_8055_(left).m_61143_(ForgeBenchBlock.PART));
        assertEquals(ForgeBenchBlock.Part.RIGHT, level.m_8055_(right).m_61143_(ForgeBenchBlock.PART));

        ModLeviathan.FORGE_BENCH.get().m_5707_(level, right, level.m_8055_(right), player(level));
        assertTrue(level.m_8055_(center).m_60795_());
        assertTrue(level.m_8055_(left).m_60795_());
    }

    @Test
    void furyNeedsTwoBeastBladesAndCostsAManaMoreWithAnOrkBlade() {
        ServerPlayer p = player(level());
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModLeviathan.BEAST_SWORD.get()));
        assertFalse(BeastFury.dual(p));
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModLeviathan.BEAST_SWORD.get()));
        assertTrue(BeastFury.dual(p));
        assertEquals(BeastFury.MANA, BeastFury.mana(p));
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModGoblins.ORK_BONE_DAGGER.get()));
        assertTrue(BeastFury.dual(p));
        assertEquals(BeastFury.MANA + 1, BeastFury.mana(p));
    }
}
