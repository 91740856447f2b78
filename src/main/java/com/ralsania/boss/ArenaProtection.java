package com.ralsania.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While a boss is alive, its arena is protected: survival players cannot break blocks in it and
 * explosions do not destroy its blocks.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ArenaProtection {

    /** Horizontal radius of a protected arena around its center. */
    private static final double REACH = 22;

    private ArenaProtection() {
    }

    /** True if {@code pos} lies inside the arena of any live boss nearby. */
    public static boolean isProtected(Level level, BlockPos pos) {
        // With range 0 the search box reaches 52 blocks from pos. Bosses farther off are not seen.
        return inAny(arenasNear(level, pos, 0), pos);
    }

    /** Arena centers of live bosses found within 52 + {@code range} blocks of {@code pos}. */
    public static List<BlockPos> arenasNear(Level level, BlockPos pos, double range) {
        List<BlockPos> out = new ArrayList<>();
        AABB box = new AABB(pos).m_82400_(52.0 + range);
        for (GolemBossEntity g : level.m_6443_(GolemBossEntity.class, box,
                e -> e.m_6084_() && e.arena() != null)) {
            out.add(g.arena());
        }
        for (ColossalEmeraldEntity g : level.m_6443_(ColossalEmeraldEntity.class, box,
                e -> e.m_6084_() && e.arena() != null)) {
            out.add(g.arena());
        }
        return out;
    }

    public static boolean inAny(List<BlockPos> arenas, BlockPos pos) {
        for (BlockPos center : arenas) {
            double dx = pos.m_123341_() + 0.5 - (center.m_123341_() + 0.5);
            double dz = pos.m_123343_() + 0.5 - (center.m_123343_() + 0.5);
            // 22 reaches past the wall ring, which ends at 21.7. The band from center -5 to +18
            // covers the backfill and buried wall down to center -4, and the cleared space up to
            // center +15.
            if (dx * dx + dz * dz <= REACH * REACH
                    && pos.m_123342_() >= center.m_123342_() - 5
                    && pos.m_123342_() <= center.m_123342_() + 18) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Creative players are never blocked.
        if (event.getPlayer().m_7500_()) {
            return;
        }
        // Only the server side decides and cancels.
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) {
            return;
        }
        // This block may always be broken, even inside an arena.
        if (event.getState().m_60713_(Blocks.f_50205_)) {
            return;
        }
        if (isProtected(level, event.getPos())) {
            event.setCanceled(true);
            event.getPlayer().m_5661_(
                    Component.m_237115_("message.ralsania.arena_protected").m_130940_(ChatFormatting.RED), true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        // Keep protected arena blocks out of the blast.
        event.getAffectedBlocks().removeIf(p -> isProtected(event.getLevel(), p));
    }
}
