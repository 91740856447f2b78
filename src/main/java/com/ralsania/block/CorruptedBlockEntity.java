package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A block temporarily held in a corrupted state. Remembers the original block state and
 * restores it after {@link #DURATION_TICKS} — unless a living, non-spectator entity is
 * inside it, in which case it keeps deferring until the space is clear. Server-side only.
 */
public class CorruptedBlockEntity extends BlockEntity {
    /** ~15s before the automatic revert (only once no one's there). */
    public static final int DURATION_TICKS = 300;

    /**
     * Air until setOriginal is called; a block never given an original reverts to air.
     */
    private BlockState original = Blocks.f_50016_.m_49966_();
    private int ticks;

    public CorruptedBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CORRUPTED_BLOCK.get(), pos, state);
    }

    public void setOriginal(BlockState original) {
        this.original = original;
        // Restarts the countdown and marks the entity changed so the new original is saved.
        this.ticks = 0;
        m_6596_();
    }

    /** Restarts the countdown. */
    public void refresh() {
        this.ticks = 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CorruptedBlockEntity be) {
        // Pre-increment: the revert happens on the 300th tick after the last reset.
        if (++be.ticks < DURATION_TICKS) return;
        // Never restore the block around a living entity standing in it — re-arm a beat
        // and try again.
        if (!level.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(pos),
                e -> e.m_6084_() && !e.m_5833_()).isEmpty()) {
            // Leaves 10 ticks to go, so an occupied block is rechecked every 10 ticks.
            be.ticks = DURATION_TICKS - 10;
            return;
        }
        // 18 = notify clients, skip neighbour shape updates
        level.m_7731_(pos, be.original, 18);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Original", NbtUtils.m_129202_(original));
        // Saving the count lets the countdown resume after a reload instead of restarting.
        tag.m_128405_("Ticks", ticks);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("Original"));
        this.ticks = tag.m_128451_("Ticks");
    }
}
