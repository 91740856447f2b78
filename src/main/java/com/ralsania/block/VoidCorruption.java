package com.ralsania.block;

import com.ralsania.boss.ArenaProtection;
import com.ralsania.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Turns terrain blocks into Corrupted blocks.
 */
public final class VoidCorruption {

    private VoidCorruption() {}

    /**
     * Whether {@code corrupt} would convert this block — the same checks as {@link #corrupt},
     * without changing the world.
     */
    public static boolean canCorrupt(ServerLevel level, BlockPos pos, BlockState state) {
        // Each check here must match what corrupt expects, since corrupt relies on this method
        // alone to decide.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) return false;      // air, water, fluids
        if (state.m_60800_(level, pos) < 0) return false;                        // bedrock + unbreakables
        if (state.m_155947_()) return false;                                     // block entities (keeps inventories safe)
        // corrupt handles this case itself before calling here; the check covers other callers.
        if (state.m_60713_(ModBlocks.CORRUPTED_BLOCK.get())) return false;
        // Blocks carrying any of these state properties are skipped.
        if (state.m_61138_(BlockStateProperties.f_61401_)
                || state.m_61138_(BlockStateProperties.f_61391_)
                || state.m_61138_(BlockStateProperties.f_61392_))
            return false;
        return true;
    }

    /** Turns one block into Void corruption, if it qualifies (see {@link #canCorrupt}). */
    public static void corrupt(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // An already corrupted block is refreshed instead of converted again, so its stored
        // original is kept.
        if (state.m_60713_(ModBlocks.CORRUPTED_BLOCK.get())) {
            if (level.m_7702_(pos) instanceof CorruptedBlockEntity corrupted) {
                corrupted.refresh();
            }
            return;
        }
        // The state was read before placement, so setOriginal later receives the block as it was
        // before corruption.
        if (!canCorrupt(level, pos, state)) return;

        // Flags 18: send to clients, skip neighbour shape updates.
        level.m_7731_(pos, ModBlocks.CORRUPTED_BLOCK.get().m_49966_(), 18);
        // The block entity exists only after the block is placed, so this must follow the
        // placement.
        if (level.m_7702_(pos) instanceof CorruptedBlockEntity corrupted) {
            corrupted.setOriginal(state);
        }
        level.m_8767_(ParticleTypes.f_123789_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                4, 0.3, 0.3, 0.3, 0.05);
    }

    /**
     * Corrupts every qualifying block in a sphere around {@code center}, skipping blocks inside
     * nearby arenas.
     */
    public static void corruptSphere(ServerLevel level, BlockPos center, double radius) {
        // Example: radius 2.5 gives r = 3, a 7 by 7 by 7 box of 343 positions, each tested against
        // 6.25.
        int r = (int) Math.ceil(radius);
        // Arenas are looked up once for the whole sphere rather than per block.
        List<BlockPos> arenas = ArenaProtection.arenasNear(level, center, r);
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            if (p.m_123331_(center) <= radius * radius && !ArenaProtection.inAny(arenas, p)) {
                corrupt(level, p.m_7949_());
            }
        }
    }

}
