/*
 * Generates the wyvern lair piece straight into a test level and checks what it places. generate()
 * builds a box 29 by 17 by 29 blocks around an offset from a fixed anchor and runs the piece only
 * inside that box, like one chunk's share of a structure. Kings are searched for within 60 blocks
 * of the anchor.
 */
package com.ralsania.voiddim.eclipse;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The wyvern lair: its cave, pedestal and the king that waits inside. */
class WyvernLairTest {

    /**
     * Shared by every piece and lookup. An offset only moves the clipping box, never the piece.
     */
    private static final BlockPos ANCHOR = new BlockPos(0, 120, 0);

    /** Places the lair piece clipped to the box around the given offset from the anchor, as one chunk's worth. */
    private static void generate(TestLevel level, int dx, int dz) {
        BlockPos c = ANCHOR.m_7918_(dx, 0, dz);
        BoundingBox box = new BoundingBox(c.m_123341_() - 14, c.m_123342_() - 4, c.m_123343_() - 14,
                c.m_123341_() + 14, c.m_123342_() + 12, c.m_123343_() + 14);
        // A random source seeded with 3 keeps the generation repeatable between runs.
        new WyvernLairStructure.Piece(ANCHOR, true, false)
                .m_213694_(level, null, null, RandomSource.m_216335_(3), box, new ChunkPos(c), c);
    }

    private static List<WyvernKingEntity> kings(TestLevel level) {
        return level.m_45976_(WyvernKingEntity.class, new AABB(ANCHOR).m_82400_(60));
    }

    @Test
    void theLairsCaveHoldsThePedestalAndTheKingAtHome() {
        TestLevel level = level();
        generate(level, 0, 0);

        List<WyvernKingEntity> kings = kings(level);
        assertEquals(1, kings.size());
        // The king stands at home(ANCHOR) with its arena centred on the anchor. The cave spot
        // three blocks up at CAVE_Z along z is open space.
        assertEquals(WyvernLairStructure.home(ANCHOR), kings.get(0).m_20182_());
        assertEquals(ANCHOR, kings.get(0).arenaCenter());
        assertTrue(level.m_7702_(WyvernLairStructure.pedestal(ANCHOR)) instanceof PedestalBlockEntity);
        assertTrue(level.m_8055_(ANCHOR.m_7918_(0, 3, WyvernLairStructure.CAVE_Z)).m_60795_());
    }

    @Test
    void onlyThePieceOverTheKingsHomeSpawnsHimAndARebuildSpawnsNone() {
        TestLevel level = level();
        // An offset of 40 along x moves the clipping box away from the king's home, so this piece
        // spawns no king. rebuildIsland on the same anchor adds none either.
        generate(level, 40, 0);
        WyvernLairStructure.rebuildIsland(level, ANCHOR);
        assertTrue(kings(level).isEmpty());
    }
}
