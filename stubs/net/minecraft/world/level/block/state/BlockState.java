// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.state;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

// A block with one value per property; the queries read the block's properties and overrides.
public class BlockState extends StateHolder<Block, BlockState> {
    /**
     * Any state here reports the empty fluid unless its block is a LiquidBlock. Minecraft asks the
     * block, so a waterlogged block reports water.
     */
    private static final FluidState EMPTY_FLUID = new FluidState(null, false, 0);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        super(owner, values, definition);
    }

    private BlockBehaviour.Properties props() {
        return owner.properties;
    }

    public Block m_60734_() {
        return owner;
    }

    public boolean m_60713_(Block block) {
        return owner == block;
    }

    public boolean m_60795_() {
        return props().air;
    }

    public boolean m_155947_() {
        return owner instanceof EntityBlock;
    }

    public boolean m_247087_() {
        return props().replaceable;
    }

    public boolean m_280296_() {
        return props().forceSolidOn || (props().hasCollision && !props().air);
    }

    public boolean m_60823_() {
        return owner.m_6724_(this);
    }

    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.m_213898_(this, level, pos, random);
    }

    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.m_7898_(this, level, pos);
    }

    public RenderShape m_60799_() {
        return owner.m_7514_(this);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return props().destroyTime;
    }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate p = props().redstoneConductor;
        return p != null ? p.test(this, level, pos) : props().hasCollision && props().canOcclude;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return props().hasCollision ? owner.m_5940_(this, level, pos, CollisionContext.m_82749_()) : BlockBehaviour.EMPTY_SHAPE;
    }

    public SoundType m_60827_() {
        return props().soundType;
    }

    // tag membership as registered in the block registry's tag store (no tag data is loaded here)
    public boolean m_204336_(TagKey<Block> tag) {
        for (Block b : ForgeRegistries.BLOCKS.tags().getTag(tag)) if (b == owner) return true;
        return false;
    }

    /**
     * The placement context and any block override are ignored here. Minecraft also refuses
     * replacement when the held item is this same block.
     */
    public boolean m_60629_(BlockPlaceContext context) {
        return props().replaceable;
    }

    /**
     * The direction is ignored here, and every colliding non-air block counts as sturdy on all
     * faces. Minecraft checks the face of the block's support shape.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction direction) {
        return props().hasCollision && !props().air;
    }

    public FluidState m_60819_() {
        return owner instanceof LiquidBlock liquid ? liquid.fluidState() : EMPTY_FLUID;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_155944_(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock eb ? eb.m_142354_(level, this, type) : null;
    }

    // Forge
    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return props().lightEmission.applyAsInt(this);
    }

    // Forge: every block here has the one ordinary friction the mod (IceWalkClient) tests for
    public float getFriction(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        // The arguments are ignored here. Forge asks the block for its friction, so ice and slime
        // give their own values.
        return 0.6F;
    }

    // Forge: asks the block what a tool turns this state into
    public BlockState getToolModifiedState(UseOnContext context, ToolAction action, boolean simulate) {
        return owner.getToolModifiedState(this, context, action, simulate);
    }
}
