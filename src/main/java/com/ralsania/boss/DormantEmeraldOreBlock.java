/*
 * Ore block that, when a player hits it, wakes an emerald colossus at the centre of nearby ore
 * blocks flagged as core. The hit handler works only on the server and stops early if a live
 * colossus is already near. Otherwise findCore reduces every core-flagged copy of this block in
 * range to one position. That position and a king flag, set when the player carries an emerald
 * pickaxe, go to EmeraldCaveFeature.awaken.
 */
package com.ralsania.boss;

import com.ralsania.item.EmeraldPickaxeItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;

/** 沉睡的绿宝石矿：非旁观玩家敲击时，唤醒矿脉神核处的绿宝石巨像。 */
public class DormantEmeraldOreBlock extends Block {

    public static final BooleanProperty CORE = BooleanProperty.m_61465_("core");

    public DormantEmeraldOreBlock(BlockBehaviour.Properties props) {
        super(props);
        // Placed ore defaults to CORE false, so only blocks explicitly set to core are counted by
        // findCore.
        m_49959_(f_49792_.m_61090_().m_61124_(CORE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Registering CORE in the state definition is what lets the constructor's default state
        // and findCore use it.
        b.m_61104_(CORE);
    }

    @Override
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
        // Only the server copy of the level goes on, so the wake happens once and on the server.
        if (!(level instanceof ServerLevel sl) || player.m_5833_()) return;
        // 48 格内已有活着的巨像就不再唤醒。
        if (!sl.m_6443_(ColossalEmeraldEntity.class,
                new AABB(pos).m_82400_(48.0), e -> e.m_6084_()).isEmpty()) return;

        BlockPos core = findCore(sl, pos);
        if (core == null) return;   // 附近没有神核方块，不唤醒

        // 背包或副手里带着绿宝石镐时，醒来的是王。
        boolean king = player.m_150109_().f_35974_.stream()
                .anyMatch(s -> s.m_41720_() instanceof EmeraldPickaxeItem)
                || player.m_21206_().m_41720_()
                instanceof EmeraldPickaxeItem;
        player.m_5661_(Component.m_237115_(
                king ? "boss.ralsania.king_wakes" : "boss.ralsania.emerald_wakes")
                .m_130940_(king ? ChatFormatting.GOLD : ChatFormatting.GREEN), true);

        // The colossus appears at the core position, not at the block that was hit.
        EmeraldCaveFeature.awaken(sl, core, king);
    }

    /** 搜周围所有神核方块，返回它们的水平形心、最低核的高度；一个都没有则返回 null。 */
    public static BlockPos findCore(ServerLevel level, BlockPos origin) {
        // Coordinates are summed as long so many cores at large coordinates cannot overflow.
        long sx = 0, sy = 0, sz = 0;
        int n = 0;
        int minY = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // The scan covers 49 × 49 × 37 = 88,837 positions around origin on every call.
        int r = 24;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                for (int dy = -18; dy <= 18; dy++) {
                    mp.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    BlockState st = level.m_8055_(mp);
                    if (st.m_60734_() instanceof DormantEmeraldOreBlock && st.m_61143_(CORE)) {
                        sx += mp.m_123341_(); sy += mp.m_123342_(); sz += mp.m_123343_();
                        minY = Math.min(minY, mp.m_123342_()); n++;
                    }
                }
        // The horizontal position is the rounded mean and the height is the lowest core; e.g.
        // cores at x 10 and 13 give 23 / 2 = 11.5, which Math.round turns into 12.
        return n == 0 ? null : new BlockPos(
                Math.round((float) sx / n), minY, Math.round((float) sz / n));
    }
}
