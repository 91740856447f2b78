/*
 * Checks gem behaviour on the shared test level from ModStart. One test places the bench, calls
 * its block's m_6227_ with a main-hand hit on the top face and inspects the player's f_36096_. One
 * asks ModGems.sockets for the count on several item stacks. One rolls every ModGems.Gem many
 * times from a seeded source.
 */
package com.ralsania.gem;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.ronin.ModRonin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Gems, their sockets and the gem bench. */
class GemsTest {

    @Test
    void usingTheBenchOpensTheGemMenu() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        BlockPos pos = new BlockPos(1, 64, 0);
        BlockState bench = place(level, pos, ModGems.BENCH.get());
        // The hit is aimed at the centre of pos with face UP, so the call acts as a main-hand
        // click on the bench's top.
        bench.m_60734_().m_6227_(bench, level, pos, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        assertTrue(p.f_36096_ instanceof GemBenchMenu);
        assertTrue(p.f_36096_.m_6875_(p));
    }

    @Test
    void socketsDependOnTheKindOfGear() {
        // level() is called only for its side effect, before any registry object is read.
        level();
        assertEquals(1, ModGems.sockets(new ItemStack(ModItems.WEREWOLF_GLOVE.get())));
        assertEquals(1, ModGems.sockets(new ItemStack(ModGauntlets.LEATHER.get())));
        assertEquals(5, ModGems.sockets(new ItemStack(ModGems.GAUNTLET.get())));
        assertEquals(3, ModGems.sockets(new ItemStack(ModRonin.KATANA.get())));
        assertEquals(2, ModGems.sockets(new ItemStack(ModItems.UNSTABLE_SWORD.get())));
        // The same sword gives 2 sockets as a single item but 0 in a stack of two, so the count
        // depends on stack size and not only on the item; the plain vanilla item below gets 0.
        assertEquals(0, ModGems.sockets(new ItemStack(ModItems.UNSTABLE_SWORD.get(), 2)));
        assertEquals(0, ModGems.sockets(new ItemStack(Items.f_42416_)));
    }

    @Test
    void rolledValuesStayWithinTheGemsRangeInHalfSteps() {
        // Seed 7 fixes the sequence, so a failing roll repeats on every run; each gem is rolled
        // 200 times.
        RandomSource rnd = RandomSource.m_216335_(7);
        for (ModGems.Gem g : ModGems.Gem.values()) {
            for (int i = 0; i < 200; i++) {
                float v = g.roll(rnd);
                assertTrue(v >= g.min && v <= g.max, g + " rolled " + v);
                // (v * 2) % 1 is zero only for multiples of 0.5: 2.5 gives 5.0 % 1 = 0, while 2.25
                // gives 4.5 % 1 = 0.5 and fails.
                assertEquals(0f, (v * 2) % 1f);
            }
        }
    }
}
