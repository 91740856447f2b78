/*
 * Sunturn flower block together with its block entity. The block limits where it can be placed, is
 * drawn by a block entity renderer (ENTITYBLOCK_ANIMATED) instead of a static model, and passes
 * ticking to the nested Entity only for the registered sunturn type. On the client, each tick the
 * entity saves its previous angles and then eases yaw and pitch toward the nearest player within
 * 12 blocks, or spins idly when none is near. On the server it periodically gives players in a
 * 13-block cube a potion effect.
 */
package com.ralsania.voiddim.extra;

import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidExtra;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Sunturn: a flower that slowly tracks the nearest player. */
public class SunturnBlock extends BushBlock implements EntityBlock {
    /**
     * An 8x16x8 pixel column centred in the block space.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(4, 0, 4, 12, 16, 12);

    public SunturnBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        // Accepts any block in that vanilla tag, luminous grass, or anything the bush base already
        // allows.
        return state.m_204336_(BlockTags.f_144274_) || state.m_60713_(ModVoid.LUMINOUS_GRASS.get()) || super.m_6266_(state, level, pos);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Survival is judged only by the block directly below, reusing the placement rule.
        return m_6266_(level.m_8055_(pos.m_7495_()), level, pos.m_7495_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return SHAPE; }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new Entity(pos, state); }

    @Nullable @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the sunturn type gets a ticker; any other type gets null and does not tick.
        return type == ModVoidExtra.SUNTURN_ENTITY.get()
                ? (l, p, s, be) -> ((Entity) be).tick(l, p) : null;
    }

    public static class Entity extends BlockEntity {
        /**
         * Angles are in degrees; yawO and pitchO hold the previous tick's values so rendering can
         * interpolate.
         */
        public float yaw, pitch, yawO, pitchO;

        public Entity(BlockPos pos, BlockState state) { super(ModVoidExtra.SUNTURN_ENTITY.get(), pos, state); }

        void tick(Level level, BlockPos pos) {
            // The aim point is the block's horizontal centre, 0.85 up, roughly where the flower
            // head sits.
            double cx = pos.m_123341_() + 0.5, cy = pos.m_123342_() + 0.85, cz = pos.m_123343_() + 0.5;
            if (level.f_46443_) {
                // Copy the old angles before updating so the pair always spans exactly one tick.
                yawO = yaw;
                pitchO = pitch;
                Player p = level.m_45924_(cx, cy, cz, 12, false);
                // Pitch -15 is the resting tilt used when no player is found.
                float ty = 0, tp = -15;
                if (p != null) {
                    double dx = p.m_20185_() - cx, dz = p.m_20189_() - cz, dy = p.m_20188_() - cy;
                    // atan2(dx, dz) gives 0 degrees for a player due +Z and 90 for due +X.
                    ty = (float) Math.toDegrees(Math.atan2(dx, dz));
                    // Negated so a player above gives negative pitch, e.g. 3 blocks up and 3 away
                    // gives -45.
                    tp = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
                } else {
                    // The target is only 0.5 ahead, so yaw creeps 0.5 * 0.12 = 0.06 degrees per
                    // tick.
                    ty = yaw + 0.5f; // idle spin
                }
                // Wrapping the gap to -180..180 turns the short way, e.g. yaw 170 to target -170
                // is +20, so it steps 2.4 degrees; each tick covers 12% of what remains.
                yaw += Mth.m_14177_(ty - yaw) * 0.12f;
                // The target pitch is clamped to -50..40 before easing, so the head never bends
                // further than that.
                pitch += (Mth.m_14036_(tp, -50, 40) - pitch) * 0.12f;
                // Particles appear on about 1 tick in 25.
                if (level.f_46441_.m_188503_(25) == 0) {
                    level.m_7106_(ParticleTypes.f_175828_, cx, cy + 0.1, cz, 0, 0.02, 0);
                }
                // All client work ends here; the aura below runs only on the server.
                return;
            }
            // Bloom aura: applies an effect to nearby players every 40 ticks, phase-shifted per position.
            if (level.m_46467_() % 40L == (pos.m_121878_() & 31)) {
                // The block's box grown by 6 on every side, a 13x13x13 region.
                for (Player p : level.m_45976_(Player.class, new AABB(pos).m_82400_(6))) {
                    // 320 ticks, amplifier 0, ambient, no particles, icon shown; reapplied every
                    // 40 ticks, so it does not run out while a player stays in range.
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 320, 0, true, false, true));
                }
            }
        }
    }
}
