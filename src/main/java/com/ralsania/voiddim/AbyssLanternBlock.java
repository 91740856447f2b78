/*
 * Lantern variant that carries a block entity holding no data. Its animation spawns two particles
 * per call on a ring around the block centre, each drifting toward the middle.
 */
package com.ralsania.voiddim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Lantern of the Abyssal Spires: a lantern that gives off swirling portal
 * particles and carries a block entity.
 */
public class AbyssLanternBlock extends LanternBlock implements EntityBlock {

    public AbyssLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AbyssLanternBlock.Entity(pos, state);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The particle height is 0.35 above the block base when the state's f_153459_ property is
        // true, and 0.3 otherwise.
        double y = pos.m_123342_() + (state.m_61143_(f_153459_) ? 0.35 : 0.3);
        for (int i = 0; i < 2; i++) {
            double a = random.m_188500_() * Math.PI * 2;
            // Each particle gets a random angle a over the full circle and a radius r between 0.5
            // and 0.8 from the centre.
            double r = 0.5 + random.m_188500_() * 0.3;
            // Velocity points back toward the centre. For a=0, the particle spawns at x+0.5+r and
            // moves −0.04 along x, with vertical jitter of ±0.2 around y.
            level.m_7106_(ParticleTypes.f_123789_,
                    pos.m_123341_() + 0.5 + Math.cos(a) * r,
                    y + (random.m_188500_() - 0.5) * 0.4,
                    pos.m_123343_() + 0.5 + Math.sin(a) * r,
                    -Math.cos(a) * 0.04, 0.0, -Math.sin(a) * 0.04);
        }
    }

    /**
     * Block entity of the lantern. No extra data.
     */
    public static class Entity extends BlockEntity {
        /**
         * Carries no fields; it exists only to bind the lantern to the registered lantern entity
         * type.
         */
        public Entity(BlockPos pos, BlockState state) {
            super(ModVoid.ABYSS_LANTERN_ENTITY.get(), pos, state);
        }
    }
}
