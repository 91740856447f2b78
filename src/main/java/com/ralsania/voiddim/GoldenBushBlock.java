/*
 * A bush whose AGE property runs from 0 to 3. m_213898_ raises AGE by one with a 1 in 5 chance per
 * call, and m_6724_ reports true while AGE is below 3. At AGE 3, m_6227_ drops 1 or 2
 * RUBY_BERRIES, resets AGE to 1 and plays a sound. Besides whatever the parent BushBlock accepts,
 * it may stand on LUMINOUS_GRASS.
 */
package com.ralsania.voiddim;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Golden bush of the void, planted from the golden bush seed: it ripens over 4 random-tick
 * stages, and a ripe bush picked by hand drops ruby berries and goes back to the second stage.
 */
public class GoldenBushBlock extends BushBlock {
    /**
     * The code treats 3 as ripe. The property must be added in m_7926_ before any state of this
     * block can carry it.
     */
    public static final IntegerProperty AGE = BlockStateProperties.f_61407_; // 0..3

    public GoldenBushBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state starts at AGE 0, the unripe stage.
        m_49959_(this.f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AGE);
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60713_(ModVoid.LUMINOUS_GRASS.get()) || super.m_6266_(state, level, pos);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // True only for AGE 0, 1 and 2. m_213898_ adds one with no bound check of its own, so it
        // stays within 0..3 as long as it is reached only while this returns true.
        return state.m_61143_(AGE) < 3;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        // m_188503_(5) == 0 holds for one of five values, so each call has a 1 in 5 chance. From
        // AGE 1 a bush takes on average 10 calls to ripen (5 per stage), and from AGE 0 it takes
        // 15.
        if (rng.m_188503_(5) == 0) level.m_7731_(pos, state.m_61124_(AGE, state.m_61143_(AGE) + 1), 2);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // An unripe bush returns PASS on both sides without touching its state.
        if (state.m_61143_(AGE) < 3) return InteractionResult.PASS;
        // The drop, the reset and the sound happen only when f_46443_ is clear. The reset goes to
        // AGE 1, not 0, so a picked bush needs two growth steps to be ripe again.
        if (!level.f_46443_) {
            // One or two berries per picking.
            Block.m_49840_(level, pos, new ItemStack(ModVoid.RUBY_BERRIES.get(), 1 + level.f_46441_.m_188503_(2)));
            level.m_7731_(pos, state.m_61124_(AGE, 1), 2);
            level.m_5594_(null, pos, SoundEvents.f_12457_, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
