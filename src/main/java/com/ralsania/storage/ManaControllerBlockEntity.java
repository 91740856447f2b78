/*
 * Runs a storage network's controller. Every 40 game ticks it rescans the cable graph for reader
 * blocks, and every tick it drains energy by one plus the reader count. While energy is positive
 * it inserts into, extracts from and totals the orbs those readers hold. The readers list is
 * shared state: rescan rebuilds it, and insert, extract, contents, usage and the chunk-forcing
 * code read it, so they only see readers found by the latest scan. Anchoring force-loads a 3×3
 * chunk area around the controller plus each reader's chunk, and updateForced reconciles this
 * after every rescan, anchor and release. Energy, per-player crafting grids, the anchor flag and
 * forced chunk keys are saved in the block's tag.
 */
package com.ralsania.storage;

import com.ralsania.block.NatureEnergyReceiver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * The storage network's controller. Scans the cable network for mana readers, drains energy
 * per connected reader, exposes the readers' orbs as shared storage, and can force-load the
 * network's chunks while anchored.
 */
public class ManaControllerBlockEntity extends BlockEntity implements NatureEnergyReceiver {

    /**
     * Upper bound for energy; receiveNature clamps every deposit so the stored amount never passes
     * it.
     */
    public static final int ENERGY_MAX = 20000;
    /**
     * The seen set also counts probed neighbours that are not network blocks. A large network
     * therefore stops scanning early, and readers beyond the cutoff are left out of readers.
     */
    private static final int MAX_NODES = 1024; // limit on positions visited per scan

    /**
     * Kept between 0 and ENERGY_MAX: receiveNature clamps the top and serverTick clamps the
     * bottom.
     */
    private int energy;
    /**
     * Reader positions from the most recent scan, rebuilt from scratch each time; readerPositions
     * returns this same list.
     */
    private final List<BlockPos> readers = new ArrayList<>();
    /**
     * Game time is never below zero, so this start value makes the first tick's difference at
     * least 1000. A fresh or reloaded controller therefore scans at once.
     */
    private long lastScan = -1000;

    private boolean anchored;
    /**
     * Packed chunk keys this controller currently has forced. They are saved so that after a
     * reload updateForced can unforce chunks that are no longer wanted.
     */
    private final Set<Long> forced = new HashSet<>();

    /** Stored 3×3 crafting grids, one per player, so they persist. */
    private final Map<UUID, NonNullList<ItemStack>> grids = new HashMap<>();

    /**
     * Removes the grid as it is returned, so one stored grid cannot be handed out twice. Returns
     * null when the player has none.
     */
    @Nullable
    public NonNullList<ItemStack> takeGrid(UUID player) {
        var grid = grids.remove(player);
        if (grid != null) m_6596_();
        return grid;
    }

    public void putGrid(UUID player, NonNullList<ItemStack> items) {
        // An all-empty grid is dropped from the map rather than stored, so empty grids are never
        // saved.
        if (items.stream().allMatch(ItemStack::m_41619_)) grids.remove(player);
        else grids.put(player, items);
        m_6596_();
    }

    /** Drop every stored grid's contents (controller broken). */
    public void dropGrids() {
        // Without a level nothing is dropped and the stored grids are kept.
        if (f_58857_ != null) {
            for (var grid : grids.values())
                for (var stack : grid) if (!stack.m_41619_())
                    Block.m_49840_(f_58857_, f_58858_, stack);
            // Clearing after dropping stops a second call from spilling the same items again.
            grids.clear();
        }
    }

    public ManaControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModStorage.CONTROLLER_ENTITY.get(), pos, state);
    }

    public int energy() { return energy; }

    public boolean online() { return energy > 0; }

    @Override
    public int receiveNature(int amount) {
        // The clamp is returned so the caller learns what was accepted. Example: energy 19950,
        // amount 100 gives take 50 and energy 20000.
        int take = Math.min(amount, ENERGY_MAX - energy);
        if (take > 0) {
            energy += take;
            m_6596_();
        }
        return take;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ManaControllerBlockEntity be) {
        // Rescans whenever 40 or more ticks have passed since the last scan, even while energy is
        // zero.
        if (level.m_46467_() - be.lastScan >= 40) be.rescan();
        if (be.energy > 0) {
            // Each reader adds one to the per-tick drain. With 3 readers 4 is drained, and energy
            // 2 becomes 0 instead of going negative.
            be.energy = Math.max(0, be.energy - (1 + be.readers.size()));
            be.m_6596_();
        }
    }

    /** Walk the cable network from this block, collecting every mana reader. */
    public void rescan() {
        // With no level there is no scan and lastScan stays put, so the next tick tries again.
        if (f_58857_ == null) return;
        lastScan = f_58857_.m_46467_();
        readers.clear();

        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(f_58858_);
        seen.add(f_58858_);
        // Breadth-first walk that only expands through readers and cables, bounded by MAX_NODES.
        while (!queue.isEmpty() && seen.size() < MAX_NODES) {
            BlockPos cur = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos n = cur.m_121945_(direction);
                // seen.add returns false for positions already checked, including the controller
                // itself. Each position is examined once, so no reader is listed twice.
                if (!seen.add(n)) continue;
                BlockState ns = f_58857_.m_8055_(n);
                if (ns.m_60734_() instanceof ManaReaderBlock) {
                    readers.add(n);
                    queue.add(n); // readers bridge the network as well as cables
                } else if (ns.m_60734_() instanceof StorageCableBlock) {
                    queue.add(n);
                }
            }
        }
        // Refreshes forced chunks so they follow readers that were added or removed.
        updateForced();
    }

    // --- live-loading: force-load this network's chunks while anchored ---

    public boolean anchored() { return anchored; }

    /** Anchor: keep the chunks around the controller and every reader chunk force-loaded. */
    public void anchor() {
        // Only flips and marks the flag when it changes, but always reconciles, so calling anchor
        // again refreshes the forced set.
        if (!anchored) { anchored = true; m_6596_(); }
        updateForced();
    }

    public void release() { this.anchored = false; updateForced(); }

    private void updateForced() {
        // Does nothing outside a ServerLevel, so clients never force chunks.
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        Set<Long> want = new HashSet<>();
        if (anchored) {
            // The shift turns block coordinates into chunk coordinates and floors negatives: block
            // x -1 gives chunk -1, block x 17 gives chunk 1.
            int cx = f_58858_.m_123341_() >> 4, cz = f_58858_.m_123343_() >> 4;
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
                want.add(ChunkPos.m_45589_(cx + x, cz + z));
            for (BlockPos p : readers)
                want.add(ChunkPos.m_45589_(p.m_123341_() >> 4, p.m_123343_() >> 4));
        }
        boolean dirty = false;
        // Iterates over a copy because entries are removed from forced inside the loop.
        for (long c : new ArrayList<>(forced)) if (!want.contains(c)) {
            force(sl, c, false); forced.remove(c); dirty = true;
        }
        // forced.add is true only for new keys, so chunks already forced are not requested again.
        for (long c : want) if (forced.add(c)) { force(sl, c, true); dirty = true; }
        if (dirty) m_6596_();
    }

    private void force(ServerLevel sl, long c, boolean add) {
        // The ticket is owned by this block's position. The packed key is split back into its two
        // chunk coordinates.
        ForgeChunkManager.forceChunk(sl, "ralsania",
                f_58858_, ChunkPos.m_45592_(c), ChunkPos.m_45602_(c),
                add, true);
    }

    public List<BlockPos> readerPositions() {
        // Returns the live list, which changes on the next rescan.
        return readers;
    }

    private List<ManaReaderBlockEntity> readerEntities() {
        List<ManaReaderBlockEntity> out = new ArrayList<>();
        if (f_58857_ == null) return out;
        // Positions whose block entity is no longer a reader are skipped, for example a reader
        // broken since the last scan.
        for (BlockPos p : readers) if (f_58857_.m_7702_(p) instanceof ManaReaderBlockEntity r) out.add(r);
        return out;
    }

    /** Insert into the network's orb storage: orbs already holding this key first, then any orb. */
    public ItemStack insert(ItemStack stack, boolean simulate) {
        // Returning the input stack unchanged means nothing was accepted, whether the stack is
        // empty or the controller is offline.
        if (stack.m_41619_() || !online()) return stack;
        long left = stack.m_41613_();
        List<ManaReaderBlockEntity> rs = readerEntities();
        // Pass 0 fills orbs that already hold this item and pass 1 spreads the rest over the
        // others, so equal items gather in as few orbs as possible.
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (ManaReaderBlockEntity r : rs) {
                boolean changed = false;
                for (ItemStack orb : r.orbs()) {
                    if (left <= 0) break;
                    // A simulated extract of one unit is the probe for whether this orb already
                    // holds the key.
                    boolean hasKey = CondensationOrbItem.extract(orb, stack, 1, true) > 0;
                    if (pass == 0 && !hasKey) continue; // pass 0: matching orbs only
                    if (pass == 1 && hasKey) continue; // pass 1: matching orbs were already filled
                    // The accepted count is subtracted. Example: a 64 stack where the first
                    // matching orb takes 40 leaves 24 for later orbs.
                    long cap = CondensationOrbItem.insert(orb, stack, left, simulate);
                    if (cap > 0) { left -= cap; changed = true; }
                }
                // Readers are notified only for a real, non-simulated change.
                if (changed && !simulate) r.changed();
            }
        }
        // Whatever could not be stored comes back as a copy of the input with the leftover count.
        // With 24 left the caller gets 24 back; when everything fit it gets an empty stack.
        return left <= 0 ? ItemStack.f_41583_ : stack.m_255036_((int) left);
    }

    public ItemStack extract(ItemStack what, int amount, boolean simulate) {
        if (what.m_41619_() || amount <= 0 || !online()) return ItemStack.f_41583_;
        long got = 0;
        for (ManaReaderBlockEntity r : readerEntities()) {
            boolean changed = false;
            for (ItemStack orb : r.orbs()) {
                // Each orb is asked only for the still-missing amount, so the total never exceeds
                // the request.
                if (got >= amount) break;
                long l = CondensationOrbItem.extract(orb, what, amount - got, simulate);
                if (l > 0) { got += l; changed = true; }
            }
            if (changed && !simulate) r.changed();
        }
        // Result is a copy of the template with the count actually found, which may be below
        // amount.
        return got <= 0 ? ItemStack.f_41583_ : what.m_255036_((int) got);
    }

    /** Aggregate identity (item + NBT). */
    public record Key(Item item, CompoundTag tag) {
        /**
         * Record equality compares item and tag, so the same item with different tags gives
         * separate keys. An untagged stack gets a null tag.
         */
        public static Key of(ItemStack s) {
            return new Key(s.m_41720_(), s.m_41783_() == null ? null : s.m_41783_().m_6426_());
        }
    }

    /** Map of every stored stack identity → total quantity, plus one sample stack per identity. */
    public Map<Key, Long> contents(Map<Key, ItemStack> samples) {
        // Insertion order follows readers and then orbs, so listings keep first-seen order.
        Map<Key, Long> out = new LinkedHashMap<>();
        for (ManaReaderBlockEntity r : readerEntities())
            for (ItemStack orb : r.orbs()) {
                ListTag entries = CondensationOrbItem.entries(orb);
                for (int i = 0; i < entries.size(); i++) {
                    CompoundTag e = entries.m_128728_(i);
                    ItemStack key = CondensationOrbItem.key(e);
                    // Entries whose key decodes to an empty stack are ignored.
                    if (key.m_41619_()) continue;
                    Key k = Key.of(key);
                    // Sums "N" across orbs: 100 in one orb and 30 in another give 130.
                    out.merge(k, e.m_128454_("N"), Long::sum);
                    // Fills the caller's map with the first stack seen per key.
                    samples.putIfAbsent(k, key);
                }
            }
        return out;
    }

    /** Total used/capacity units across connected orbs. */
    public long[] usage() {
        long used = 0, cap = 0;
        for (ManaReaderBlockEntity r : readerEntities())
            for (ItemStack orb : r.orbs()) {
                used += CondensationOrbItem.used(orb);
                // The cast holds because orbs() returns only stacks whose item is a
                // CondensationOrbItem.
                cap += ((CondensationOrbItem) orb.m_41720_()).capacity();
            }
        // Element 0 is the used total and element 1 is the capacity total.
        return new long[] { used, cap };
    }

    public int readerCount() { return readers.size(); }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy = tag.m_128451_("Energy");
        // Cleared first so grids not in the tag do not survive a load.
        grids.clear();
        for (var element : tag.m_128437_("CraftGrids", Tag.TAG_COMPOUND)) {
            var c = (CompoundTag) element;
            // Entries without a Player id are skipped.
            if (!c.m_128403_("Player")) continue;
            // Nine slots match the 3×3 grid.
            var grid = NonNullList.m_122780_(9, ItemStack.f_41583_);
            ContainerHelper.m_18980_(c, grid);
            grids.put(c.m_128342_("Player"), grid);
        }
        anchored = tag.m_128471_("Anchored");
        forced.clear();
        // Restored so updateForced can later release chunks forced before the reload.
        for (long c : tag.m_128467_("Forced")) forced.add(c);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
        ListTag gl = new ListTag();
        for (var e : grids.entrySet()) {
            var c = new CompoundTag();
            c.m_128362_("Player", e.getKey());
            ContainerHelper.m_18973_(c, e.getValue());
            gl.add(c);
        }
        tag.m_128365_("CraftGrids", gl);
        tag.m_128379_("Anchored", anchored);
        tag.m_128388_("Forced", forced.stream().mapToLong(Long::longValue).toArray());
    }
}
