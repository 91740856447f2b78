package com.ralsania.nature;

import com.ralsania.block.NatureCableBlock;
import com.ralsania.block.NatureEnergyReceiver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Shared behaviour for the Nature machines: a Nature-energy store plus an item buffer that
 * pushes finished items into any adjacent inventory.
 *
 * <p>Machines extending {@link Consumer} are filled by cables. The others can route their own
 * stored energy out along their attached cables with {@link #push}.</p>
 */
public abstract class NatureMachineBlockEntity extends BlockEntity {

    /** Internal Nature energy. */
    protected int energy;

    /**
     * Counted in stacks, not items: one entry can hold many items, and bufferFull compares only
     * the entry count.
     */
    protected final List<ItemStack> buffer = new ArrayList<>();

    /** How often to re-walk the cable network looking for receivers (ticks). */
    private static final int PUSH_SCAN_TICKS = 40;
    /**
     * Receiver positions from the last network walk in push; reused until the next rescan.
     */
    private final List<BlockPos> targets = new ArrayList<>();
    /**
     * Starts far in the past so the first push call walks the network at once instead of waiting
     * 40 ticks.
     */
    private long lastScan = -1000L;

    protected NatureMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract int capacity();

    public int energy() {
        return energy;
    }

    /** Perform one server tick of the machine's work. */
    public abstract void serverTick(ServerLevel level, BlockPos pos);

    /** Localized energy readout. */
    protected Component status() {
        return Component.m_237110_("gui.ralsania.energy", energy, capacity());
    }

    /**
     * Right-click: hand back anything stuck in the output buffer and report the energy level.
     */
    public void interact(Player player) {
        // Every buffered stack is handed to the player, and then the buffer is emptied whatever
        // the handoff did.
        for (ItemStack s : buffer) player.m_150109_().m_150079_(s);
        buffer.clear();
        player.m_5661_(status().m_6881_().m_130940_(
                energy > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        m_6596_();
    }

    /** Hook for subclasses that need to act when the block is broken. */
    public void onBroken() { }

    /** Spill the output buffer onto the ground. */
    public void dropBuffer() {
        if (f_58857_ == null) return;
        // Nothing is spilled while the level is null, and in that case the buffer is kept.
        for (ItemStack s : buffer) Block.m_49840_(f_58857_, f_58858_, s);
        buffer.clear();
    }

    /** Queue produced items for output; {@link #flush} moves them out on later ticks. */
    protected void output(List<ItemStack> items) {
        // Each stack is copied as it is queued, and stacks the check rejects are never buffered.
        for (ItemStack s : items) if (!s.m_41619_()) buffer.add(s.m_41777_());
        m_6596_();
    }

    /** True when the output buffer is full, so a machine should idle rather than pile items up. */
    protected boolean bufferFull() {
        // The machine should idle once 27 entries are queued, however many items each entry holds.
        return buffer.size() >= 27;
    }

    /** Push the buffer into any adjacent item capability; leftovers stay and retry next tick. */
    protected void flush(Level level, BlockPos pos) {
        // With an empty buffer no neighbour is looked up at all.
        if (buffer.isEmpty()) return;
        for (Direction d : Direction.values()) {
            BlockEntity be = level.m_7702_(pos.m_121945_(d));
            // never feed another Nature machine
            if (be == null || be instanceof NatureMachineBlockEntity) continue;
            IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).orElse(null);
            if (handler == null) continue;
            // Each entry is replaced by whatever the handler would not take, so partly inserted
            // stacks keep their remainder.
            for (int i = 0; i < buffer.size(); i++) {
                buffer.set(i, ItemHandlerHelper.insertItemStacked(handler, buffer.get(i), false));
            }
            // Fully inserted entries are dropped here, before the next side is tried.
            buffer.removeIf(ItemStack::m_41619_);
            m_6596_();
            // Stops at the first side that takes everything; later sides are not visited.
            if (buffer.isEmpty()) return;
        }
    }

    /** Item handlers on the six neighbours, excluding other machines, for input pulling. */
    protected List<IItemHandler> neighbours(Level level, BlockPos pos) {
        List<IItemHandler> out = new ArrayList<>();
        for (Direction d : Direction.values()) {
            BlockEntity be = level.m_7702_(pos.m_121945_(d));
            // never pull from another Nature machine
            if (be == null || be instanceof NatureMachineBlockEntity) continue;
            // Sides with no item handler add nothing, so the list may be empty.
            be.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).ifPresent(out::add);
        }
        return out;
    }

    /** Spend energy if enough is stored. */
    protected boolean use(int amount) {
        // Nothing is spent on failure. A zero amount always succeeds.
        if (energy < amount) return false;
        energy -= amount;
        m_6596_();
        return true;
    }

    /** Add energy up to capacity. */
    protected void add(int amount) {
        int before = energy;
        // Capped at capacity. It is only marked as changed when the value really moved, so adding
        // to a full store is a no-op.
        energy = Math.min(capacity(), energy + amount);
        if (energy != before) m_6596_();
    }

    /**
     * Find receivers through attached cables, then push stored energy toward them, at most
     * {@code rate} per call.
     */
    protected void push(Level level, BlockPos pos, int rate) {
        // The cable walk runs at most once every PUSH_SCAN_TICKS. In between, the cached targets
        // are used even if the network has changed.
        if (level.m_46467_() - lastScan >= PUSH_SCAN_TICKS) {
            lastScan = level.m_46467_();
            targets.clear();
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(pos);
            // The machine's own position is seen first, so it never lists itself as a target.
            seen.add(pos);
            int cables = 0;
            // The walk stops once about 256 cables are queued. The last cable polled may still add
            // a few more, so the cap is not exact.
            while (!queue.isEmpty() && cables < 256) {
                BlockPos cur = queue.poll();
                for (Direction d : Direction.values()) {
                    BlockPos next = cur.m_121945_(d);
                    // The seen set keeps each position from being visited twice, so no receiver
                    // appears twice in targets.
                    if (!seen.add(next)) continue;
                    // Receivers are leaves: the walk never continues through a machine, only
                    // through cable blocks.
                    if (level.m_7702_(next) instanceof NatureEnergyReceiver) targets.add(next);
                    else if (level.m_8055_(next).m_60734_() instanceof NatureCableBlock) {
                        queue.add(next);
                        cables++;
                    }
                }
            }
        }
        // Nothing is pushed with an empty store or no receivers, and in that case nothing is
        // marked changed.
        if (energy <= 0 || targets.isEmpty()) return;
        int budget = Math.min(rate, energy);
        // Example: a rate of 600 with 4 targets gives 150 each. With 700 targets the share would
        // be 0, so it is raised to 1, and only the first 600 targets get anything.
        int share = Math.max(1, budget / targets.size());
        for (BlockPos t : targets) {
            if (budget <= 0) break;
            if (level.m_7702_(t) instanceof NatureEnergyReceiver r) {
                int sent = r.receiveNature(Math.min(share, budget));
                budget -= sent;
                // Only what the receiver accepted is deducted, so full receivers leave the unsent
                // energy in the store.
                energy -= sent;
            }
        }
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
        ListTag list = new ListTag();
        for (ItemStack s : buffer) list.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Buffer", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy = tag.m_128451_("Energy");
        // The buffer is cleared before it is refilled, so loading twice does not duplicate its
        // stacks.
        buffer.clear();
        // 10 = compound tag type
        for (Tag t : tag.m_128437_("Buffer", 10)) buffer.add(ItemStack.m_41712_((CompoundTag) t));
    }

    /** A machine that is filled by cables: it is a {@link NatureEnergyReceiver}. */
    public static abstract class Consumer extends NatureMachineBlockEntity implements NatureEnergyReceiver {
        protected Consumer(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override
        public int receiveNature(int amount) {
            // A negative amount, or a store already at or over capacity, accepts 0. Example:
            // capacity 1000, energy 900, offer 600 gives 100.
            int accepted = Math.max(0, Math.min(amount, capacity() - energy));
            if (accepted > 0) {
                energy += accepted;
                m_6596_();
            }
            return accepted;
        }
    }
}
