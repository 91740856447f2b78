// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level holding only entities and a few settings: seed and sea level are fixed at zero, the
 * shared spawn stays at the origin, and forcing a chunk only records its key.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkCache = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<Long> forcedChunks = new HashSet<>();
    private BlockPos sharedSpawn = BlockPos.f_121853_;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public ServerLevel m_6018_() { return this; }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerChunkCache m_7726_() { return chunkCache; }

    @Override public RecipeManager m_7465_() { return server.m_129894_(); }

    @Override public long m_7328_() { return 0L; }

    public int m_5736_() { return 0; } // no terrain, no sea

    public BlockPos m_220360_() { return sharedSpawn; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public boolean m_8602_(int x, int z, boolean forced) {
        long k = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(k) : forcedChunks.remove(k);
    }

    public void m_8615_(long time) { this.dayTime = time; }

    /**
     * Only the raining and thundering flags are kept; the clear and rain durations are ignored
     * here, while Minecraft stores them in the level data.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        if (id == null) return null;
        for (Entity e : liveEntities()) if (id.equals(e.m_20148_())) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return liveEntities(); }

    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    // No biome data behind the stand-in, so no biome is ever found.
    public Pair<BlockPos, Holder<Biome>> m_215069_(Predicate<Holder<Biome>> filter, BlockPos from, int radius, int horizontalStep, int verticalStep) {
        return null;
    }

    // Particles are not simulated or sent: the calls report no receiver.
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count,
                           double dx, double dy, double dz, double speed) {
        return false;
    }
}
