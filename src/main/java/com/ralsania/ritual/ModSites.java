/*
 * Records where the mod's arcane sites were generated so the locator can find the nearest one of a
 * type. `record` only enqueues a dimension, type and packed position. The end phase of each server
 * tick drains that queue into a single saved-data object held by the overworld. `nearest` reads
 * the same object, filtered by the level's dimension id and the site type. Inside it, positions
 * are grouped first by dimension id string, then by type name, as lists of packed longs.
 */
package com.ralsania.ritual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Arcane site register: the mod's sites have no structure registry entry, so the
 * locator searches this register instead.
 *
 * <p>Sites are queued during world generation (possibly off-thread) and flushed on the
 * server tick into one {@link SavedData} stored with the overworld.</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ModSites {

    /** Site types known to the locator. */
    public static final List<String> TYPES = List.of(
            "arcane_tower", "elemental_dungeon", "emerald_cave",
            "ruin_fire", "ruin_water", "ruin_ice", "ruin_thunder", "ruin_redstone", "ruin_gold", "ruin_tnt",
            "solar_temple", "ancestral_tree", "floating_ruins");

    /** namespace of our synthetic locator targets */
    public static final String PREFIX = "ralsania:site/";

    private ModSites() {
    }

    private record Pending(ResourceKey<Level> dim, String type, long pos) {
    }

    /**
     * This queue is the only state shared between `record` callers and the tick handler; entries
     * wait here until a tick can reach the overworld data.
     */
    private static final ConcurrentLinkedQueue<Pending> QUEUE = new ConcurrentLinkedQueue<>();

    /** Queues a site for recording; written to the saved data on the next server tick. */
    public static void record(WorldGenLevel level, String type, BlockPos pos) {
        QUEUE.add(new Pending(level.m_6018_().m_46472_(), type, pos.m_121878_()));
    }

    @SubscribeEvent
    public static void onSitesTick(TickEvent.ServerTickEvent event) {
        // The empty check returns before the saved data is loaded or created, so ticks with
        // nothing queued cost almost nothing.
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) {
            return;
        }
        final Data data = data(event.getServer());
        // With no overworld, nothing is polled, so the queued entries stay and are retried on a
        // later tick.
        if (data == null) {
            return;
        }
        Pending p;
        // Polling until null also drains entries that are added while the loop runs.
        while ((p = QUEUE.poll()) != null) {
            data.add(p.dim().m_135782_().toString(), p.type(), p.pos());
        }
    }

    @Nullable
    private static Data data(MinecraftServer server) {
        final ServerLevel overworld = server.m_129783_();
        // Loads the data stored under the name "ralsania_sites", or creates an empty one; one
        // object serves all dimensions.
        return overworld == null ? null : overworld.m_8895_().m_164861_(Data::load, Data::new, "ralsania_sites");
    }

    /** Nearest recorded site of the given type in this dimension, or null. */
    @Nullable
    public static BlockPos nearest(ServerLevel level, String type, BlockPos from) {
        final Data data = data(level.m_7654_());
        if (data == null) {
            return null;
        }
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (long l : data.get(level.m_46472_().m_135782_().toString(), type)) {
            final BlockPos p = BlockPos.m_122022_(l);
            final double d = p.m_123331_(from);
            // The comparison is strict, so on equal distances the earliest stored position wins;
            // an empty list leaves best null.
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    private static class Data extends SavedData {
        /** dimension id -> type -> site positions. */
        private final Map<String, Map<String, List<Long>>> sites = new HashMap<>();

        List<Long> get(String dim, String type) {
            // An unknown dimension or type yields an empty immutable list, never null.
            return this.sites.getOrDefault(dim, Map.of()).getOrDefault(type, List.of());
        }

        void add(String dim, String type, long pos) {
            final List<Long> list = this.sites.computeIfAbsent(dim, k -> new HashMap<>())
                    .computeIfAbsent(type, k -> new ArrayList<>());
            final BlockPos p = BlockPos.m_122022_(pos);
            for (long l : list) {
                // The value is a squared distance and 1024 is 32 squared. For example, with
                // (0,64,0) stored, a new (20,64,20) gives 400+0+400=800, so it is dropped; an
                // exact duplicate gives 0 and is dropped as well.
                if (BlockPos.m_122022_(l).m_123331_(p) < 1024) { // a site within 32 blocks is already recorded
                    return;
                }
            }
            list.add(pos);
            // Only a real insertion marks the data as changed.
            this.m_77762_();
        }

        static Data load(CompoundTag tag) {
            final Data d = new Data();
            // Reads the layout written by the save method: each top-level key is a dimension
            // holding a compound of type names, each mapped to a long array.
            for (String dim : tag.m_128431_()) {
                final CompoundTag types = tag.m_128469_(dim);
                for (String type : types.m_128431_()) {
                    final List<Long> list = new ArrayList<>();
                    for (long l : types.m_128467_(type)) {
                        list.add(l);
                    }
                    d.sites.computeIfAbsent(dim, k -> new HashMap<>()).put(type, list);
                }
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            this.sites.forEach((dim, types) -> {
                final CompoundTag t = new CompoundTag();
                // Each type's list becomes one long array tag, keyed by the type name.
                types.forEach((type, list) -> t.m_128365_(type, new LongArrayTag(list)));
                tag.m_128365_(dim, t);
            });
            return tag;
        }
    }
}
