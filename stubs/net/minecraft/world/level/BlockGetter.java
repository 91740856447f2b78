// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    // Marches along the segment in small steps and stops at the first non-air block (whole-block shapes).
    default BlockHitResult m_45547_(ClipContext ctx) {
        // The context's block and fluid modes are not read, and the hit location is the first
        // 0.05-step sample inside the block, where Minecraft tests the chosen shape and fluids and
        // returns the exact crossing point.
        Vec3 from = ctx.from, to = ctx.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = from.f_82479_ + dx * t, y = from.f_82480_ + dy * t, z = from.f_82481_ + dz * t;
            BlockPos p = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            if (p.equals(last)) continue;
            if (!m_8055_(p).m_60795_()) {
                Direction face = last == null ? Direction.UP : faceBetween(p, last);
                return new BlockHitResult(new Vec3(x, y, z), face, p, last == null);
            }
            last = p;
        }
        BlockPos end = new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_));
        return new BlockHitResult(to, Direction.UP, end, false) {
            @Override public HitResult.Type m_6662_() { return HitResult.Type.MISS; }
        };
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        int x = from.m_123341_() - hit.m_123341_(), y = from.m_123342_() - hit.m_123342_(), z = from.m_123343_() - hit.m_123343_();
        if (y > 0) return Direction.UP;
        if (y < 0) return Direction.DOWN;
        if (x > 0) return Direction.EAST;
        if (x < 0) return Direction.WEST;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
