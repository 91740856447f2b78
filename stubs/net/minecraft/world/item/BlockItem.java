// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block m_40614_() { return block; }

    @Nullable public static CompoundTag m_186336_(ItemStack stack) { return stack.m_41737_("BlockEntityTag"); }

    @Override public InteractionResult m_6225_(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    /** Sets the block's default placement state at the clicked position and uses up one item. */
    public InteractionResult place(BlockPlaceContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState state = block.m_5573_(ctx);
        if (state == null) return InteractionResult.FAIL;
        level.m_7731_(pos, state, 11);
        Player player = ctx.m_43723_();
        if (player == null || !player.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Override public String m_5524_() { return block.m_7705_(); }
}
