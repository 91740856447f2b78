// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.gameevent.GameEvent;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    default boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    boolean m_7471_(BlockPos pos, boolean moving);

    default boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    boolean m_46953_(BlockPos pos, boolean drop, Entity breaker);

    boolean m_7967_(Entity entity);

    RandomSource m_213780_();

    DifficultyInstance m_6436_(BlockPos pos);

    long m_46467_();

    long m_46468_();

    MinecraftServer m_7654_();

    ChunkSource m_7726_();

    default void m_46796_(int event, BlockPos pos, int data) { m_5898_(null, event, pos, data); }

    /**
     * Level events, sounds, particles and game events are dropped by these defaults, where
     * Minecraft sends them on to clients or game-event listeners.
     */
    default void m_5898_(Player except, int event, BlockPos pos, int data) {}

    default void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    default void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context ctx) {}

    // Nothing ticks by itself, so scheduled ticks are dropped.
    default void m_186460_(BlockPos pos, Block block, int delay) {}
}
