/*
 * Block side of the nature grower: it creates a NatureGrowerBlockEntity for each placed block,
 * supplies a ticker that forwards to that entity's static serverTick, and on use sends the player
 * a status line. The status and the entity's pulse use one threshold, ENERGY_PER_TICK times
 * PULSE_TICKS, so "on" means a pulse has enough stored energy to run.
 */
package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class NatureGrowerBlock extends Block implements EntityBlock {

    public NatureGrowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof NatureGrowerBlockEntity grower) {
            // 40 times 10 gives 400: with 399 stored the message reads off in red, with 400 it
            // reads on in green.
            boolean working = grower.getEnergy()
                    >= NatureGrowerBlockEntity.ENERGY_PER_TICK * NatureGrowerBlockEntity.PULSE_TICKS;
            // The energy key is filled with current and maximum (10000) energy, followed by a dash
            // and the on or off key, all in one colour.
            player.m_5661_(
                    Component.m_237110_("gui.ralsania.energy", grower.getEnergy(), NatureGrowerBlockEntity.ENERGY_MAX)
                            .m_130946_(" - ")
                            .m_7220_(Component.m_237115_(working
                                    ? "gui.ralsania.grower_on" : "gui.ralsania.grower_off"))
                            .m_130940_(working ? ChatFormatting.GREEN : ChatFormatting.RED),
                    true);
        }
        // The returned result depends only on f_46443_, not on whether a grower entity was found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NatureGrowerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given when f_46443_ is set or the type belongs to another block entity.
        if (level.f_46443_ || type != ModBlockEntities.NATURE_GROWER.get()) {
            return null;
        }
        // The cast holds because the type check above admits only NATURE_GROWER entities.
        return (lvl, pos, st, be) -> NatureGrowerBlockEntity.serverTick(lvl, pos, st, (NatureGrowerBlockEntity) be);
    }
}
