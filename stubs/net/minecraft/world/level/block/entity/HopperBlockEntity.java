// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class HopperBlockEntity extends RandomizableContainerBlockEntity {
    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // moves the stack into the container's slots (merging first, then empty slots); returns what did not fit
    public static ItemStack m_59326_(@Nullable Container from, Container to, ItemStack stack, @Nullable Direction side) {
        for (int i = 0; i < to.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack cur = to.m_8020_(i);
            if (!cur.m_41619_() && ItemStack.m_150942_(cur, stack)) {
                int room = Math.min(cur.m_41741_(), to.m_6893_()) - cur.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    cur.m_41769_(moved);
                    stack.m_41774_(moved);
                    to.m_6596_();
                }
            }
        }
        for (int i = 0; i < to.m_6643_() && !stack.m_41619_(); i++) {
            if (to.m_8020_(i).m_41619_() && to.m_7013_(i, stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), to.m_6893_()));
                ItemStack put = stack.m_41777_();
                put.m_41764_(moved);
                to.m_6836_(i, put);
                stack.m_41774_(moved);
                to.m_6596_();
            }
        }
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }
}
