/*
 * One block type serves as both layers of the raised anvil and tells them apart by the boolean TOP
 * state.
 */
package com.ralsania.herfestus;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The base and top slabs of the raised Herfestus anvil; TOP marks the upper layer. */
public class HerfestusAnvilPartBlock extends Block {
    public static final BooleanProperty TOP = BooleanProperty.m_61465_("top");

    public HerfestusAnvilPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is the base layer, with TOP false, so the top layer must be placed
        // with TOP set.
        m_49959_(m_49966_().m_61124_(TOP, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // This runs while the block is built, before the constructor body sets the default state,
        // so TOP exists by then.
        builder.m_61104_(TOP);
    }
}
