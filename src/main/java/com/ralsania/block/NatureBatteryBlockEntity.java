/*
 * Holds up to CAPACITY Nature that arrives through receiveNature, and hands up to OUTPUT per
 * server tick to receivers found along connected cables. tick drives everything: every 40 game
 * ticks it rebuilds the cached target list with a breadth-first walk over cables, then splits the
 * per-tick budget across those targets, then pushes a coarse percentage to clients and comparators
 * when it has changed. Only the stored amount is saved and sent in update data, so the target list
 * and last sent level are rebuilt after loading.
 */
package com.ralsania.block;

import com.ralsania.registry.ModExtras;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Stores Nature and pushes it to Nature consumers. Scans the cable network
 * periodically to find targets, then shares its stored energy among them.
 */
public class NatureBatteryBlockEntity extends BlockEntity implements NatureEnergyReceiver {

    public static final int CAPACITY = 250000;
    /** Maximum Nature pushed to consumers per tick. */
    public static final int OUTPUT = 600;
    private static final int MAX_CABLES = 256;

    private int energy;
    /**
     * -1 matches no real percentage, so the first eligible tick always sends an update.
     */
    private int lastSentLevel = -1;
    private final List<BlockPos> targets = new ArrayList<>();
    /**
     * Starting far in the past makes the first tick rescan at once instead of waiting 40 ticks.
     */
    private long lastScan = -1000L;

    public NatureBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(ModExtras.NATURE_BATTERY_ENTITY.get(), pos, state);
    }

    /** Nature currently stored. */
    public int energy() {
        return energy;
    }

    /** Reservoir fill, 0..1 — drives the battery's gauge. */
    public float fill() {
        return energy / (float) CAPACITY;
    }

    @Override
    public int receiveNature(int amount) {
        // Clamps to free space and never goes negative. With 249,900 stored, an offer of 600
        // accepts 100; a full battery or a negative offer accepts 0. Only a real change marks the
        // entity dirty.
        int accepted = Math.max(0, Math.min(amount, CAPACITY - energy));
        if (accepted > 0) {
            energy += accepted;
            m_6596_();
        }
        return accepted;
    }

    /** Floodfills the attached cables once and caches the Nature consumers. */
    private void scan(Level level, BlockPos pos) {
        targets.clear();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(pos);
        seen.add(pos);
        int cables = 0;
        // Cables are counted when queued, so the walk stops once 256 cables have been queued, even
        // if some were never expanded. The seen set keeps each position from being tested twice.
        while (!queue.isEmpty() && cables < MAX_CABLES) {
            BlockPos current = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = current.m_121945_(d);
                if (!seen.add(next)) {
                    continue;
                }
                BlockEntity be = level.m_7702_(next);
                // Receivers end a branch and are not walked through. Other batteries are never
                // targets, so one battery never feeds another. The walk follows any cable block
                // whatever its side flags.
                if (be instanceof NatureEnergyReceiver && !(be instanceof NatureBatteryBlockEntity)) {
                    targets.add(next);
                } else if (level.m_8055_(next).m_60734_() instanceof NatureCableBlock) {
                    queue.add(next);
                    cables++;
                }
            }
        }
    }

    void tick(Level level, BlockPos pos) {
        if (level.m_46467_() - lastScan >= 40L) {
            lastScan = level.m_46467_();
            scan(level, pos);
        }
        if (energy > 0 && !targets.isEmpty()) {
            int budget = Math.min(OUTPUT, energy);
            // Integer division drops the remainder. 600 over 7 targets gives shares of 85, so at
            // most 595 moves this tick; with more than 600 targets the share floors to 1 and the
            // budget runs out before the list ends.
            int share = Math.max(1, budget / targets.size());
            for (BlockPos t : targets) {
                if (budget <= 0) {
                    break;
                }
                // A target removed since the last scan is skipped. A receiver that takes less than
                // its share leaves the rest in the battery, because later targets are still capped
                // at share.
                if (level.m_7702_(t) instanceof NatureEnergyReceiver receiver) {
                    int sent = receiver.receiveNature(Math.min(share, budget));
                    budget -= sent;
                    energy -= sent;
                }
            }
            m_6596_();
        }
        // Keep the fill gauge fed to clients coarsely, cheaply, and surface
        // it to comparators.
        int lvl = (int) (fill() * 100f);
        // The percentage is truncated, so it changes once per 2,500 Nature. The check runs only on
        // ticks divisible by 5, and a change that falls in between stays pending because
        // lastSentLevel keeps the old value.
        if (lvl != lastSentLevel && level.m_46467_() % 5 == 0L) {
            lastSentLevel = lvl;
            // Flag 3 both notifies neighbours and sends the block to clients, which then receive
            // the update packet built below. The following call lets comparators reread the value.
            level.m_7260_(pos, m_58900_(), m_58900_(), 3);
            level.m_46717_(pos, m_58900_().m_60734_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Energy reads as 0.
        energy = tag.m_128451_("Energy");
    }

    @Override
    public CompoundTag m_5995_() {
        // Update data carries only Energy, so clients learn the stored amount and nothing else.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Energy", energy);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
