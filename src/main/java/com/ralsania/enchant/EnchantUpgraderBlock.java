/*
 * Defines a block with a boolean "working" state property that owns an EnchantUpgraderBlockEntity.
 * When used on the server, the block hands that entity to the player, and it drops the entity's
 * contents when it is replaced by a different block. It also emits particles whose amount depends
 * on the property. The WORKING property is written by EnchantUpgraderBlockEntity.serverTick and
 * read here and by clientTick, so the server's progress decides what both sides show. The ticker
 * factory picks clientTick or serverTick from the level's f_46443_ flag, so each side advances the
 * same entity in its own way.
 */
package com.ralsania.enchant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class EnchantUpgraderBlock extends Block implements EntityBlock {

    /**
     * True while the block entity made progress on its last server tick; serverTick rewrites it
     * only when the value changes.
     */
    public static final BooleanProperty WORKING = BooleanProperty.m_61465_("working");

    /**
     * Box 12 units high over the full 16 by 16 footprint, returned for every state of this block.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    public EnchantUpgraderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // WORKING starts as false, so a newly created block is idle until its entity first reports
        // progress.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(WORKING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The property has to be registered here before any state of this block can carry or read
        // WORKING.
        builder.m_61104_(WORKING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the side where f_46443_ is false passes the entity to the player, and only when the
        // entity at pos really is an EnchantUpgraderBlockEntity.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof EnchantUpgraderBlockEntity be) {
            player.m_5893_(be);
        }
        // The result is derived from the same side flag, so client and server each return their
        // matching value.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the new state belongs to another block; the WORKING swaps
        // serverTick performs keep the same block, so the items stay in place.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof EnchantUpgraderBlockEntity be) {
            Containers.m_19002_(level, pos, be);
        }
        // The super call comes after the drop so the entity is still there to be emptied.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Enchant-table style glyph particles rising from the opened book.
        int bursts = state.m_61143_(WORKING) ? 6 : 1;
        // Six glyph bursts while working, one while idle; subtracting 3 spreads the horizontal
        // offsets to both sides, and the emit point is centred by the +0.5 on x and z.
        for (int i = 0; i < bursts; i++) {
            double dx = random.m_188503_(7) - 3 + random.m_188500_();
            double dy = random.m_188503_(3) + random.m_188500_();
            double dz = random.m_188503_(7) - 3 + random.m_188500_();
            level.m_7106_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.8, pos.m_123343_() + 0.5, dx, dy - 1.0, dz);
        }
        // This second particle type appears only while working, when random.m_188503_(3) returns
        // 0; the (r - 0.5) * 0.6 term scatters it around the block centre.
        if (state.m_61143_(WORKING) && random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.6,
                    pos.m_123342_() + 1.3, pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.6, 0.0, 0.03, 0.0);
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each position gets its own entity, built from this block's state.
        return new EnchantUpgraderBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker for any other type, so the casts in the lambdas below only ever see an
        // EnchantUpgraderBlockEntity.
        if (type != ModEnchantUpgrader.BLOCK_ENTITY.get()) return null;
        return level.f_46443_
                ? (lvl, pos, st, be) -> ((EnchantUpgraderBlockEntity) be).clientTick()
                : (lvl, pos, st, be) -> EnchantUpgraderBlockEntity.serverTick(lvl, pos, st, (EnchantUpgraderBlockEntity) be);
    }
}
