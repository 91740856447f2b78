/*
 * Tests block mastery toggles, the mastery codex and table, held-block range scaling and the
 * weapon skill trees. Most tests build a fresh level and a server player through the ModStart
 * helpers. Toggles are driven by handling a MasteryToggle packet with a hand-built server-bound
 * context, so the packet handler's own rules decide whether the change is allowed. The codex test
 * runs on a client player and stops the client afterwards.
 */
package com.ralsania.mastery;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.client.ClientStart;
import com.ralsania.client.MasteryScreen;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** Block mastery with the table and the codex, and the weapon mastery trees. */
class MasteryTest {

    /**
     * Creates a player for the level, passes it the coordinates and hands it to the level. The
     * table test depends on this position to decide whether a table counts as nearby.
     */
    private static ServerPlayer at(TestLevel level, double x, double y, double z) {
        ServerPlayer p = player(level);
        p.m_6034_(x, y, z);
        level.m_7967_(p);
        return p;
    }

    private static void toggleEffects(ServerPlayer p) {
        // A PLAY_TO_SERVER context around p makes the handler treat p as the packet's sender.
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        // The kind is sent as its ordinal, the int form the MasteryToggle constructor takes.
        new ModNetwork.MasteryToggle("fire_block", Mastery.Kind.EFFECTS.ordinal()).handle(() -> ctx);
    }

    @Test
    void aToggleNeedsTheCodexInHandOrATableNearby() {
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        // With neither a codex nor a table, the toggle is refused, so EFFECTS keeps its default of
        // enabled.
        toggleEffects(p);
        assertTrue(Mastery.enabled(p, "fire_block", Mastery.Kind.EFFECTS));

        // A codex in the off hand is enough: holding() accepts it and the toggle now turns effects
        // off.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModExtras.MASTERY_CODEX.get()));
        assertTrue(MasteryCodexItem.holding(p));
        toggleEffects(p);
        assertFalse(Mastery.enabled(p, "fire_block", Mastery.Kind.EFFECTS));

        // The codex is removed and a table is placed four blocks away, so only the table can allow
        // this toggle, which turns effects back on.
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        place(level, new BlockPos(4, 64, 0), ModExtras.MASTERY_TABLE.get());
        toggleEffects(p);
        assertTrue(Mastery.enabled(p, "fire_block", Mastery.Kind.EFFECTS));
    }

    @Test
    void usingTheCodexOpensTheMasteryScreenInCodexMode() {
        // The finally block stops the client even when an assertion fails, so later tests do not
        // start with a client still running.
        try {
            LocalPlayer p = ClientStart.player();
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModExtras.MASTERY_CODEX.get()));
            p.m_21205_().m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
            MasteryScreen screen = assertInstanceOf(MasteryScreen.class, Minecraft.m_91087_().f_91080_);
            // Codex mode is recognised by the screen title being the codex's translation key.
            assertEquals("item.ralsania.mastery_codex", screen.m_96636_().getString());
        } finally {
            ClientStart.stop();
        }
    }

    @Test
    void theTableBlockCarriesItsEntityAndTicksItOnBothSides() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockState state = place(level, pos, ModExtras.MASTERY_TABLE.get());
        assertTrue(level.m_7702_(pos) instanceof MasteryTableBlockEntity);
        // The block must also hand out a non-null ticker for the table entity type in this level.
        assertNotNull(((EntityBlock) state.m_60734_()).m_142354_(level, state, ModExtras.MASTERY_TABLE_ENTITY.get()));
    }

    @Test
    void rangeGrowsFifteenPercentPerLevelOfTheHeldBlockAndCorruptedBlocksShareTheLevels() {
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CORRUPTED_FIRE_BLOCK.get()));
        // At mastery level 0 the base range of 10 comes back unchanged.
        assertEquals(10.0, Mastery.range(p, 10), 1e-9);
        Mastery.setLevel(p, "fire_block", Mastery.Stat.RANGE, 2);
        // heldBlock maps the corrupted fire block to "fire_block", so the level set on
        // "fire_block" applies to it.
        assertEquals("fire_block", Mastery.heldBlock(p));
        // Two RANGE levels at 15% each give 10 × (1 + 0.15 × 2) = 13.
        assertEquals(13.0, Mastery.range(p, 10), 1e-9);
    }

    @Test
    void buyingANodeNeedsItsParentsAndIsFreeOnlyInCreative() {
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        WeaponTree tree = SwordTree.TREE;
        tree.buy(p, "edge"); // no levels, no points
        assertFalse(tree.has(p, "edge"));

        // With this abilities flag set, buys cost no points, but parent and lesson rules still
        // apply.
        p.m_150110_().f_35937_ = true;
        tree.buy(p, "thrust"); // its parent "edge" is not owned
        assertFalse(tree.has(p, "thrust"));
        tree.buy(p, "edge");
        tree.buy(p, "thrust");
        assertTrue(tree.has(p, "edge") && tree.has(p, "thrust"));
        // This buy still fails even with free buys, because pierce needs a lesson the player has
        // not had.
        tree.buy(p, "pierce"); // needs Ronin lesson 1
        assertFalse(tree.has(p, "pierce"));
    }

    @Test
    void weaponsFallIntoTheirTrees() {
        // The level is built only for its setup before any ItemStack is created from the
        // registered items.
        level();
        ItemStack unstableDagger = new ItemStack(ModLeviathan.UNSTABLE_DAGGER.get());
        ItemStack glove = new ItemStack(ModItems.WEREWOLF_GLOVE.get());
        assertTrue(DaggerTree.isDagger(unstableDagger));
        assertFalse(SwordTree.isSword(unstableDagger));
        assertFalse(DaggerTree.isDagger(glove));
        assertFalse(SwordTree.isSword(glove));
        assertTrue(GauntletTree.isGauntletItem(glove));
        assertTrue(SwordTree.isSword(new ItemStack(ModItems.UNSTABLE_SWORD.get())));
        assertFalse(SwordTree.isSword(new ItemStack(ModGoblins.ORK_AXE.get())));
    }
}
