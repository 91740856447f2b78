// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.m_43718_());
        this.replaceClicked = ctx.m_43725_().m_8055_(ctx.m_8083_()).m_247087_();
        this.relativePos = replaceClicked ? ctx.m_8083_() : ctx.m_8083_().m_121945_(ctx.m_43719_());
    }

    @Override public BlockPos m_8083_() { return relativePos; }
}
