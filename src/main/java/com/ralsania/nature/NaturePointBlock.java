/*
 * A block backed by a NaturePointBlockEntity, which holds all of its state. m_6402_ records the
 * placing entity's id in that entity. m_6227_ opens NaturePointScreen for the position through
 * DistExecutor when level.f_46443_ is set. m_142354_ hands out a ticker that calls the entity's
 * tick, but only when f_46443_ is clear and the requested type is ModNaturePoint.POINT_ENTITY.
 */
package com.ralsania.nature;

import com.ralsania.client.NaturePointScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/**
 * The Nature Point: stores energy and shares it over a named network. Remembers who placed it;
 * right-click opens the network screen on the client.
 */
public class NaturePointBlock extends Block implements EntityBlock {

    public NaturePointBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The placer id is recorded only when f_46443_ is clear, a placer was given (it is
        // @Nullable), and the entity at pos is a NaturePointBlockEntity. In any other case the
        // entity is not touched, and super has already run first.
        if (!level.f_46443_ && placer != null && level.m_7702_(pos) instanceof NaturePointBlockEntity point) {
            point.setPlacer(placer.m_20148_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The nested lambda keeps the screen class from loading on a server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NaturePointScreen.open(pos));
        }
        // The result depends only on f_46443_, not on whether the screen opened, so each side
        // answers every interaction the same way.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // A new entity is made for each call; its placer is set only afterwards, by m_6402_.
        return new NaturePointBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Null means no ticker: when f_46443_ is set, and for any type other than POINT_ENTITY.
        // The cast in the lambda therefore only ever meets entities of that type.
        return level.f_46443_ || type != ModNaturePoint.POINT_ENTITY.get() ? null
                : (lvl, pos, st, be) -> ((NaturePointBlockEntity) be).tick(lvl, pos);
    }
}
