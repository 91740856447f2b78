/*
 * Floor block for the Leviathan den, with a CORE flag and a collision shape three quarters of a
 * block tall. When an item entity holding a void star touches the block on a server level, it
 * searches the same layer within 8 blocks for a floor block whose CORE flag is set. It then asks
 * VoidLeviathanEntity.summon to spawn the boss there. One star is consumed only when summon
 * returns true; otherwise the stack is left untouched.
 */
package com.ralsania.voiddim;

import com.ralsania.voiddim.mob.VoidLeviathanEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Floor of the Void Leviathan's Den. A void star dropped onto the floor
 * summons the boss at a core floor block within 8 blocks.
 */
public class DenFloorBlock extends Block {
    /**
     * CORE defaults to false in the constructor, so only states explicitly set to true act as
     * summon points.
     */
    public static final BooleanProperty CORE = BooleanProperty.m_61465_("core");

    /**
     * The shape spans 16×12×16 pixels, that is, 0.75 of a block high.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    public DenFloorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(CORE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(CORE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof ItemEntity item) || !item.m_6084_()) {
            return;
        }
        if (!item.m_32055_().m_150930_(ModVoid.VOID_STAR.get())) {
            return;
        }
        // The core is looked up and summon is called before any shrinking, so a failed lookup or
        // summon costs nothing.
        BlockPos core = findCore(level, pos);
        if (core == null || !VoidLeviathanEntity.summon(server, core)) {
            return;
        }
        item.m_32055_().m_41774_(1);
        // The entity is removed once its stack empties, so a single-star drop leaves nothing
        // behind.
        if (item.m_32055_().m_41619_()) {
            item.m_146870_();
        }
    }

    private static BlockPos findCore(Level level, BlockPos pos) {
        // Checks a 17×17 square at the same Y only, 289 positions, and returns the first CORE
        // match in iteration order.
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-8, 0, -8), pos.m_7918_(8, 0, 8))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof DenFloorBlock && s.m_61143_(CORE)) {
                return p.m_7949_();
            }
        }
        return null;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A quarter of calls spawn a particle. It appears at height 0.8, just above the 0.75 top
        // of the shape, and rises at 0.15.
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123789_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.8, pos.m_123343_() + random.m_188500_(),
                    0, 0.15, 0);
        }
    }
}
