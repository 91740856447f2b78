// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common.world;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** Keeps the forced-chunk tickets mods ask for, per mod, level and owner block (chunks are not loaded by it). */
public class ForgeChunkManager {
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** The tickets one mod holds in one level, owner block -> (normal chunks, ticking chunks). */
    public static class TicketHelper {
        private final Map<BlockPos, Pair<LongSet, LongSet>> blockTickets;
        private final Map<BlockPos, Pair<LongSet, LongSet>> loaded; // what the mod held when the level loaded

        public TicketHelper(Map<BlockPos, Pair<LongSet, LongSet>> blockTickets) {
            this.blockTickets = blockTickets;
            this.loaded = Collections.unmodifiableMap(new LinkedHashMap<>(blockTickets));
        }

        public Map<BlockPos, Pair<LongSet, LongSet>> getBlockTickets() { return loaded; }

        public void removeAllTickets(BlockPos owner) { blockTickets.remove(owner); }
    }

    private static final Map<String, LoadingValidationCallback> CALLBACKS = new HashMap<>();
    private static final Map<ServerLevel, Map<String, Map<BlockPos, Pair<LongSet, LongSet>>>> TICKETS = new HashMap<>();

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Map<BlockPos, Pair<LongSet, LongSet>> byOwner = TICKETS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(modId, m -> new LinkedHashMap<>());
        long chunk = ChunkPos.m_45589_(chunkX, chunkZ);
        if (add) {
            Pair<LongSet, LongSet> sets = byOwner.computeIfAbsent(owner, o -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? sets.getSecond() : sets.getFirst()).add(chunk);
        }
        Pair<LongSet, LongSet> sets = byOwner.get(owner);
        if (sets == null) return false;
        boolean removed = (ticking ? sets.getSecond() : sets.getFirst()).remove(chunk);
        if (sets.getFirst().isEmpty() && sets.getSecond().isEmpty()) byOwner.remove(owner);
        return removed;
    }

    /** Runs each mod's callback over the tickets it holds in that level, as a level load would. */
    public static void validateTickets(ServerLevel level) {
        Map<String, Map<BlockPos, Pair<LongSet, LongSet>>> byMod = TICKETS.computeIfAbsent(level, l -> new HashMap<>());
        CALLBACKS.forEach((modId, callback) ->
                callback.validateTickets(level, new TicketHelper(byMod.computeIfAbsent(modId, m -> new LinkedHashMap<>()))));
    }
}
