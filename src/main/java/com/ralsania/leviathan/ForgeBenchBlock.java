/*
 * A three-block forge bench. Placing the center block faces it toward the player and fills the
 * blocks on its clockwise and counter-clockwise sides. Breaking any part clears the other two.
 * Each block's PART and facing let center() find the center from any part, and side() is its
 * inverse. Only the center holds the ForgeBenchBlockEntity, so its three items drop only when the
 * center goes. Right-clicks on any part go to ApocalypseSmithing.useBench with the center
 * position, and the center shows particles, with extra flames while its block entity reports heat.
 */
package com.ralsania.leviathan;

import com.ralsania.apocalypse.ApocalypseSmithing;
import com.ralsania.apocalypse.ForgeBenchBlockEntity;

import org.jetbrains.annotations.Nullable;

public class ForgeBenchBlock extends net.minecraft.world.level.block.HorizontalDirectionalBlock implements net.minecraft.world.level.block.EntityBlock {
    /** Which of the three blocks of the bench this is; only the center holds the block entity. */
    public enum Part implements net.minecraft.util.StringRepresentable {
        LEFT("left"), CENTER("center"), RIGHT("right");
        private final String name;
        Part(String name) { this.name = name; }
        /**
         * Serialized name used as the property value in block states, so a side block reads
         * part=left.
         */
        @Override
        public String m_7912_() { return name; }
    }

    /**
     * Stored on every block of the bench so that breaking or using a side part can locate the
     * center.
     */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<Part> PART =
            net.minecraft.world.level.block.state.properties.EnumProperty.m_61587_("part", Part.class);

    // 14 pixels tall, slightly lower than a full block.
    private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE =
            m_49796_(0.0, 0.0, 0.0, 16.0, 14.0, 16.0);

    public ForgeBenchBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties props) {
        super(props);
        // The default state is a north-facing center; m_5573_ overrides the facing when the bench
        // is placed.
        m_49959_(this.f_49792_.m_61090_().m_61124_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_,
                net.minecraft.core.Direction.NORTH).m_61124_(PART, Part.CENTER));
    }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<net.minecraft.world.level.block.Block,
            net.minecraft.world.level.block.state.BlockState> builder) {
        // Both properties must be registered here, or the m_61124_ calls on facing or PART in this
        // class would throw for an unknown property.
        builder.m_61104_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_, PART);
    }

    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext ctx) {
        // Every part and facing uses the same box, so no rotated shapes are needed.
        return SHAPE;
    }

    /** Positions where the side parts sit relative to the center, for a given facing. */
    public static net.minecraft.core.BlockPos side(net.minecraft.core.BlockPos center, net.minecraft.core.Direction facing, Part part) {
        // LEFT sits one block clockwise of the facing and RIGHT one block counter-clockwise. For a
        // north-facing bench centered at x=0, LEFT is at x=1 (east) and RIGHT at x=-1 (west).
        return switch (part) {
            case CENTER -> center;
            case LEFT -> center.m_121945_(facing.m_122427_());
            case RIGHT -> center.m_121945_(facing.m_122428_());
        };
    }

    private static net.minecraft.core.BlockPos center(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.core.Direction f = state.m_61143_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_);
        // This is the inverse of side(): it steps back the other way, so a north-facing LEFT part
        // at x=1 resolves to the center at x=0.
        return switch (state.m_61143_(PART)) {
            case CENTER -> pos;
            case LEFT -> pos.m_121945_(f.m_122428_());
            case RIGHT -> pos.m_121945_(f.m_122427_());
        };
    }

    @Nullable
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_142194_(net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        // Side parts get no block entity, so any access to the stored items has to go through
        // center().
        return state.m_61143_(PART) == Part.CENTER ? new ForgeBenchBlockEntity(pos, state) : null;
    }

    @Override
    public void m_6810_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState newState, boolean moved) {
        // Items drop only when the block itself changes, not on a state change of the same block.
        // Only the center has a block entity, so removing a side drops nothing here.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ForgeBenchBlockEntity be) {
            for (int i = 0; i < 3; i++) {
                // Slots 0 to 2 drop half a block above the middle of the center's top face.
                net.minecraft.world.Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, be.item(i));
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public net.minecraft.world.level.block.state.BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
        // The facing is opposite to the placer's horizontal look, so the bench faces the player.
        net.minecraft.core.Direction facing = ctx.m_8125_().m_122424_();
        net.minecraft.core.BlockPos pos = ctx.m_8083_();
        net.minecraft.world.level.Level level = ctx.m_43725_();
        // Both side blocks must be replaceable.
        for (Part p : new Part[] { Part.LEFT, Part.RIGHT }) {
            // Returning null cancels placement, so a blocked side leaves no half-built bench.
            if (!level.m_8055_(side(pos, facing, p)).m_60629_(ctx)) return null;
        }
        return this.m_49966_().m_61124_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_, facing)
                .m_61124_(PART, Part.CENTER);
    }

    @Override
    public void m_6402_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, @Nullable net.minecraft.world.entity.LivingEntity placer,
            net.minecraft.world.item.ItemStack stack) {
        // Runs once the center is in the world. The side spots are not checked again here; the
        // check in m_5573_ covers them.
        placeSides(level, pos, state.m_61143_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_));
    }

    public static void placeSides(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos center, net.minecraft.core.Direction facing) {
        // Side states are built from the registered bench block, and flag 3 updates neighbours and
        // syncs clients.
        net.minecraft.world.level.block.state.BlockState base = ModLeviathan.FORGE_BENCH.get().m_49966_()
                .m_61124_(ForgeBenchBlock.f_54117_, facing);
        level.m_7731_(side(center, facing, Part.LEFT), base.m_61124_(PART, Part.LEFT), 3);
        level.m_7731_(side(center, facing, Part.RIGHT), base.m_61124_(PART, Part.RIGHT), 3);
    }

    @Override
    public void m_5707_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.entity.player.Player player) {
        // Breaking any part takes the whole bench down.
        net.minecraft.core.BlockPos c = center(pos, state);
        net.minecraft.core.Direction f = state.m_61143_(ForgeBenchBlock.f_54117_);
        for (Part p : Part.values()) {
            net.minecraft.core.BlockPos q = side(c, f, p);
            // Skipping pos leaves the broken block to normal breaking. The m_60713_ check keeps
            // other blocks that occupy a part's spot from being cleared.
            if (!q.equals(pos) && level.m_8055_(q).m_60713_(this)) {
                // Flag 35 is 3 plus the drop-suppressing flag, so the other parts vanish without
                // drops. Clearing the center this way still runs m_6810_ and spills its items.
                level.m_7731_(q, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public net.minecraft.world.InteractionResult m_6227_(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            // useBench receives both the center, where the block entity lives, and the part that
            // was clicked.
            ApocalypseSmithing.useBench(sp, center(pos, state), state.m_61143_(PART), hand);
        }
        // Returns SUCCESS on the client and CONSUME on the server, whatever the player did.
        return net.minecraft.world.InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_214162_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Only the center emits particles. Flames span -0.8 to +1.8 along the bench's width and
        // 0.1 to 0.9 across it, relative to the center.
        if (state.m_61143_(PART) == Part.CENTER && level.m_7702_(pos) instanceof ForgeBenchBlockEntity be && be.heated()) {
            // While heated: flames across the bench's width and the occasional puff above the center.
            boolean alongX = state.m_61143_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_).m_122434_()
                    == net.minecraft.core.Direction.Axis.Z;
            // Two flames per tick. With a random 0.5, a = -0.8 + 0.5 × 2.6 = 0.5, the middle of
            // the width axis.
            for (int i = 0; i < 2; i++) {
                double a = -0.8 + random.m_188500_() * 2.6;
                double b = 0.1 + random.m_188500_() * 0.8;
                // alongX chooses whether the width offset a goes on x or z. A north or south
                // facing puts the width along x, matching side().
                level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123744_, pos.m_123341_() + (alongX ? a : b), pos.m_123342_() + 0.9,
                        pos.m_123343_() + (alongX ? b : a), 0.0, 0.02, 0.0);
            }
            // About one tick in six adds a puff above the center.
            if (random.m_188503_(6) == 0) {
                level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123756_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.9, pos.m_123343_() + 0.5, 0.0, 0.0, 0.0);
            }
        }
        // Whether or not the bench is heated, about one tick in three adds a particle within the
        // middle 0.4 of the center block's top.
        if (state.m_61143_(PART) == Part.CENTER && random.m_188503_(3) == 0) {
            level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_175834_,
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4, pos.m_123342_() + 0.95,
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4, 0.0, 0.01, 0.0);
        }
    }
}
