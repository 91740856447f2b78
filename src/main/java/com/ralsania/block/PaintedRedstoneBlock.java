/*
 * Defines a block whose state carries one integer property, COLOR, ranging over 0 to 15. The
 * constructor sets the default state, and the builder hook registers the property.
 */
package com.ralsania.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with a 16-value color property, defaulting to color 14. */
public class PaintedRedstoneBlock extends Block {

    public static final IntegerProperty COLOR = IntegerProperty.m_61631_("color", 0, 15);

    public PaintedRedstoneBlock(BlockBehaviour.Properties props) {
        super(props);
        // This runs after super(), which has already built the state definition through the
        // builder hook below, so COLOR is present when the default value is set on it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(COLOR, 14));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // If COLOR is not registered here, setting it in the constructor would fail, because the
        // property would not belong to this block's states.
        builder.m_61104_(new Property[]{COLOR});
    }
}
