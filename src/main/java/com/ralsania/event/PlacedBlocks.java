/*
 * Keeps a per-chunk set of block positions that players placed, so other code can ask whether a
 * block was placed by a player through isPlaced. Chunks receive a Provider capability when they
 * are attached, whose Data set is saved and loaded as a long array of packed positions.
 * Low-priority place and break handlers add and remove positions after other handlers have had the
 * chance to cancel. Lookups return nothing where the level flag f_46443_ is set or the chunk is
 * not available, so positions are recorded only on the other side.
 */
package com.ralsania.event;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Chunk capability recording the block positions placed by players;
 * breaking a block clears its record.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class PlacedBlocks {
    private PlacedBlocks() {}

    /**
     * Filled in once the MOD-bus handler below registers Data.
     */
    public static final Capability<Data> CAP = CapabilityManager.get(new CapabilityToken<>() {});
    private static final ResourceLocation ID = new ResourceLocation("ralsania", "placed_blocks");

    public static final class Data {
        /**
         * Holds positions packed into longs by m_121878_.
         */
        final LongOpenHashSet set = new LongOpenHashSet();
    }

    /**
     * Each chunk gets its own Provider, so each chunk has its own Data set.
     */
    private static final class Provider implements ICapabilitySerializable<LongArrayTag> {
        private final Data data = new Data();
        private final LazyOptional<Data> opt = LazyOptional.of(() -> data);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            // Hands out the shared LazyOptional only when asked for CAP; any other capability gets
            // an empty result.
            return CAP.orEmpty(cap, opt);
        }

        @Override
        public LongArrayTag serializeNBT() {
            return new LongArrayTag(data.set.toLongArray());
        }

        @Override
        public void deserializeNBT(LongArrayTag tag) {
            // Clearing first makes a load replace the set instead of merging with earlier entries.
            data.set.clear();
            for (long l : tag.m_128851_()) {
                data.set.add(l);
            }
        }
    }

    /**
     * Returns false, never throws, when the level or chunk has no data.
     */
    public static boolean isPlaced(Level level, BlockPos pos) {
        Data d = data(level, pos);
        return d != null && d.set.contains(pos.m_121878_());
    }

    @Nullable
    private static Data data(Level level, BlockPos pos) {
        // Returns null when f_46443_ is set or m_46749_ is false for pos. Callers then do nothing,
        // which matches onAttach, where the capability is only added when f_46443_ is false.
        if (level.f_46443_ || !level.m_46749_(pos)) {
            return null;
        }
        return level.m_46745_(pos).getCapability(CAP).orElse(null);
    }

    private static void mark(Level level, BlockPos pos, boolean placed) {
        Data d = data(level, pos);
        if (d == null) {
            return;
        }
        // add and remove report whether the set changed, so placing a block twice or breaking an
        // unrecorded one changes nothing.
        boolean changed = placed ? d.set.add(pos.m_121878_()) : d.set.remove(pos.m_121878_());
        if (changed) {
            // The chunk is flagged with m_8092_(true) only on a real change, so the new set gets
            // saved.
            level.m_46745_(pos).m_8092_(true);
        }
    }

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<LevelChunk> event) {
        // Capability attached only when the chunk's level has f_46443_ false.
        if (!event.getObject().m_62953_().f_46443_) {
            event.addCapability(ID, new Provider());
        }
    }

    /** Registers the placed-blocks capability. */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class PlacedBlocksCapRegistration {
        private PlacedBlocksCapRegistration() {}

        @SubscribeEvent
        public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
            // Runs on the MOD bus, before chunks can ask for CAP.
            event.register(Data.class);
        }
    }

    /** LOWEST: runs after other handlers, so cancelled placements are not recorded. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof Player)
                || !(event.getLevel() instanceof Level level)) {
            return;
        }
        // A multi-place marks every replaced snapshot position, for example both halves of a
        // two-block placement.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            multi.getReplacedBlockSnapshots().forEach(s -> mark(level, s.getPos(), true));
        } else {
            mark(level, event.getPos(), true);
        }
    }

    /**
     * LOWEST priority with the cancel check means a break cancelled by another handler keeps its
     * record.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && event.getLevel() instanceof Level level) {
            mark(level, event.getPos(), false);
        }
    }
}
