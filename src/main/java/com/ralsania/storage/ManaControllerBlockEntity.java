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

    public static final int ENERGY_MAX = 20000;
    /**
     * Counts every position looked at, including non-network neighbours, so a big cable run can
     * hit the limit before every reader is found.
     */
    private static final int MAX_NODES = 1024; // limit on positions visited per scan

    private int energy;
    private final List<BlockPos> readers = new ArrayList<>();
    /**
     * Starts far in the past so the first server tick always rescans.
     */
    private long lastScan = -1000;

    private boolean anchored;
    private final Set<Long> forced = new HashSet<>();

    /** Stored 3×3 crafting grids, one per player, so they persist. */
    private final Map<UUID, NonNullList<ItemStack>> grids = new HashMap<>();

    @Nullable
    public NonNullList<ItemStack> takeGrid(UUID player) {
        // Removing hands the grid to the caller; the controller holds nothing for that player
        // until putGrid stores it again.
        var grid = grids.remove(player);
        if (grid != null) setChanged();
        return grid;
    }

    public void putGrid(UUID player, NonNullList<ItemStack> items) {
        // An all-empty grid is dropped instead of stored, so saves carry only grids with items.
        if (items.stream().allMatch(ItemStack::isEmpty)) grids.remove(player);
        else grids.put(player, items);
        setChanged();
    }

    /** Drop every stored grid's contents (controller broken). */
    public void dropGrids() {
        // Without a level nothing is dropped and the grids are kept.
        if (level != null) {
            for (var grid : grids.values())
                for (var stack : grid) if (!stack.isEmpty())
                    Block.popResource(level, worldPosition, stack);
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
        // Accepts only what fits. For example, at 19950 energy an offer of 100 takes 50, and a
        // full controller takes 0.
        int take = Math.min(amount, ENERGY_MAX - energy);
        if (take > 0) {
            energy += take;
            setChanged();
        }
        return take;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ManaControllerBlockEntity be) {
        // Rescans at most every 40 ticks, so readers added or removed in between are seen late.
        if (level.getGameTime() - be.lastScan >= 40) be.rescan();
        if (be.energy > 0) {
            // Upkeep is 1 plus 1 per reader each tick. With 3 readers it drains 4 per tick, so a
            // full 20000 lasts 5000 ticks. The result is clamped at zero.
            be.energy = Math.max(0, be.energy - (1 + be.readers.size()));
            be.setChanged();
        }
    }

    /** Walk the cable network from this block, collecting every mana reader. */
    public void rescan() {
        if (level == null) return;
        lastScan = level.getGameTime();
        // The reader list is rebuilt from scratch on each scan.
        readers.clear();

        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(worldPosition);
        seen.add(worldPosition);
        // The limit is checked only before each position is expanded, so one expansion can push
        // seen up to five past the limit.
        while (!queue.isEmpty() && seen.size() < MAX_NODES) {
            BlockPos cur = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos n = cur.relative(direction);
                if (!seen.add(n)) continue;
                BlockState ns = level.getBlockState(n);
                if (ns.getBlock() instanceof ManaReaderBlock) {
                    readers.add(n);
                    queue.add(n); // readers bridge the network as well as cables
                } else if (ns.getBlock() instanceof StorageCableBlock) {
                    queue.add(n);
                }
            }
        }
        // Forced chunks follow the new reader list, so chunks of removed readers are released.
        updateForced();
    }

    // --- live-loading: force-load this network's chunks while anchored ---

    public boolean anchored() { return anchored; }

    /** Anchor: keep the chunks around the controller and every reader chunk force-loaded. */
    public void anchor() {
        // Saving is triggered only on a real change, but the forced chunks are refreshed on every
        // call.
        if (!anchored) { anchored = true; setChanged(); }
        updateForced();
    }

    /**
     * With anchored cleared the wanted set is empty, so every forced chunk is released.
     */
    public void release() { this.anchored = false; updateForced(); }

    private void updateForced() {
        // Chunks can only be forced on the server; on a client this does nothing.
        if (!(level instanceof ServerLevel sl)) return;
        Set<Long> want = new HashSet<>();
        if (anchored) {
            // Shifting by 4 gives the chunk coordinate, rounding toward negative infinity: block x
            // = -1 lies in chunk -1.
            int cx = worldPosition.getX() >> 4, cz = worldPosition.getZ() >> 4;
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
                want.add(ChunkPos.asLong(cx + x, cz + z));
            for (BlockPos p : readers)
                want.add(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4));
        }
        boolean dirty = false;
        // Iterates a copy because entries are removed from forced inside the loop.
        for (long c : new ArrayList<>(forced)) if (!want.contains(c)) {
            force(sl, c, false); forced.remove(c); dirty = true;
        }
        // add returns true only for chunks not yet forced, so each chunk is forced once.
        for (long c : want) if (forced.add(c)) { force(sl, c, true); dirty = true; }
        if (dirty) setChanged();
    }

    private void force(ServerLevel sl, long c, boolean add) {
        // The ticket is owned by this block's position, and the final true also keeps the chunk
        // ticking.
        ForgeChunkManager.forceChunk(sl, "ralsania",
                worldPosition, ChunkPos.getX(c), ChunkPos.getZ(c),
                add, true);
    }

    /**
     * Returns the live list, which the next rescan clears and refills.
     */
    public List<BlockPos> readerPositions() {
        return readers;
    }

    private List<ManaReaderBlockEntity> readerEntities() {
        List<ManaReaderBlockEntity> out = new ArrayList<>();
        if (level == null) return out;
        // Positions whose block entity is no longer a reader are skipped.
        for (BlockPos p : readers) if (level.getBlockEntity(p) instanceof ManaReaderBlockEntity r) out.add(r);
        return out;
    }

    /** Insert into the network's orb storage: orbs already holding this key first, then any orb. */
    public ItemStack insert(ItemStack stack, boolean simulate) {
        // An offline controller refuses everything and hands the whole stack back.
        if (stack.isEmpty() || !online()) return stack;
        long left = stack.getCount();
        List<ManaReaderBlockEntity> rs = readerEntities();
        // Pass 0 fills only orbs already holding this item; pass 1 fills any orb with what is
        // left.
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (ManaReaderBlockEntity r : rs) {
                boolean changed = false;
                for (ItemStack orb : r.orbs()) {
                    if (left <= 0) break;
                    // A simulated extract of one unit tests whether the orb already holds this
                    // item.
                    boolean hasKey = CondensationOrbItem.extract(orb, stack, 1, true) > 0;
                    if (pass == 0 && !hasKey) continue; // pass 0: matching orbs only
                    long cap = CondensationOrbItem.insert(orb, stack, left, simulate);
                    if (cap > 0) { left -= cap; changed = true; }
                }
                // Readers are marked changed only on a real insert that moved something.
                if (changed && !simulate) r.changed();
            }
        }
        // left never exceeds the original count, so the int cast cannot overflow.
        return left <= 0 ? ItemStack.EMPTY : stack.copyWithCount((int) left);
    }

    public ItemStack extract(ItemStack what, int amount, boolean simulate) {
        if (what.isEmpty() || amount <= 0 || !online()) return ItemStack.EMPTY;
        long got = 0;
        for (ManaReaderBlockEntity r : readerEntities()) {
            boolean changed = false;
            for (ItemStack orb : r.orbs()) {
                if (got >= amount) break;
                // Asks each orb only for what is still missing.
                long l = CondensationOrbItem.extract(orb, what, amount - got, simulate);
                if (l > 0) { got += l; changed = true; }
            }
            if (changed && !simulate) r.changed();
        }
        return got <= 0 ? ItemStack.EMPTY : what.copyWithCount((int) got);
    }

    /** Aggregate identity (item + NBT). */
    public record Key(Item item, CompoundTag tag) {
        public static Key of(ItemStack s) {
            // The tag is copied so later changes to the stack cannot alter the key; untagged items
            // share a null tag.
            return new Key(s.getItem(), s.getTag() == null ? null : s.getTag().copy());
        }
    }

    /** Map of every stored stack identity → total quantity, plus one sample stack per identity. */
    public Map<Key, Long> contents(Map<Key, ItemStack> samples) {
        // Keeps first-seen order: reader, then orb, then entry.
        Map<Key, Long> out = new LinkedHashMap<>();
        for (ManaReaderBlockEntity r : readerEntities())
            for (ItemStack orb : r.orbs()) {
                ListTag entries = CondensationOrbItem.entries(orb);
                for (int i = 0; i < entries.size(); i++) {
                    CompoundTag e = entries.getCompound(i);
                    ItemStack key = CondensationOrbItem.key(e);
                    if (key.isEmpty()) continue;
                    Key k = Key.of(key);
                    // Counts for the same item and tag are summed across all orbs.
                    out.merge(k, e.getLong("N"), Long::sum);
                    // Fills the caller's map with the first stack seen for each key.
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
                // The cast holds because orbs() returns only condensation orbs.
                cap += ((CondensationOrbItem) orb.getItem()).capacity();
            }
        // Index 0 is used, index 1 is capacity.
        return new long[] { used, cap };
    }

    public int readerCount() { return readers.size(); }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        energy = tag.getInt("Energy");
        grids.clear();
        for (var element : tag.getList("CraftGrids", Tag.TAG_COMPOUND)) {
            var c = (CompoundTag) element;
            // Entries without a player UUID are skipped.
            if (!c.hasUUID("Player")) continue;
            // Slots absent from the tag stay empty.
            var grid = NonNullList.withSize(9, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(c, grid);
            grids.put(c.getUUID("Player"), grid);
        }
        anchored = tag.getBoolean("Anchored");
        forced.clear();
        // Restored so a later update can release chunks forced before the save.
        for (long c : tag.getLongArray("Forced")) forced.add(c);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putInt("Energy", energy);
        ListTag gl = new ListTag();
        for (var e : grids.entrySet()) {
            var c = new CompoundTag();
            c.putUUID("Player", e.getKey());
            ContainerHelper.saveAllItems(c, e.getValue());
            gl.add(c);
        }
        tag.put("CraftGrids", gl);
        tag.putBoolean("Anchored", anchored);
        tag.putLongArray("Forced", forced.stream().mapToLong(Long::longValue).toArray());
    }
}
