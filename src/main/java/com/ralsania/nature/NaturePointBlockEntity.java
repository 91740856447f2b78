/*
 * Keeps a Nature store clamped to CAPACITY, re-walks the attached cables every 40 ticks to find
 * machine receivers, and on each tick splits up to OUTPUT among them. Shared-network membership
 * lives in NaturePointNetworks: onLoad joins on the server, removal and chunk unload leave,
 * setNetwork leaves and rejoins, and tick calls ensure once a second to repair drift. The
 * network's per-tick equalizer writes back through setEnergy. Clients get energy, names, member
 * count and placer through the update tag, resent only when a packed change key moves.
 */
package com.ralsania.nature;

import com.ralsania.block.NatureBatteryBlockEntity;
import com.ralsania.block.NatureCableBlock;
import com.ralsania.block.NatureEnergyReceiver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
 * A Nature Point terminal. It stores up to {@value #CAPACITY} Nature, scans the cable network
 * around it and splits its store among every machine receiver it reaches. Points that join the
 * same named network in {@link NaturePointNetworks} have their stored energy evened out.
 */
public class NaturePointBlockEntity extends BlockEntity implements NatureEnergyReceiver {

    public static final int CAPACITY = 50_000;
    /** Throughput cap toward the network, per tick. */
    public static final int OUTPUT = 600;
    private static final int MAX_CABLES = 256;

    private int energy;

    @Nullable private UUID placer;         // who placed it
    @Nullable private UUID netOwner;       // creator of the network this point belongs to
    private String netOwnerName = "";      // cached creator name
    private String netName = "";           // "" = not in a shared network
    private int members;                   // server→client: how many loaded points share it

    private final List<BlockPos> targets = new ArrayList<>();
    /**
     * Starting far below zero makes the first tick scan at once, since game time minus -1000 is
     * already at least 40.
     */
    private long lastScan = -1000L;
    /**
     * Packed keys are built from non-negative energy and a member count of at least 1, so the
     * first eligible tick always differs from -1 and syncs.
     */
    private int lastSent = -1;

    public NaturePointBlockEntity(BlockPos pos, BlockState state) {
        super(ModNaturePoint.POINT_ENTITY.get(), pos, state);
    }

    public int energy() {
        return energy;
    }

    /**
     * The change test uses the raw value before clamping, so 60,000 stores 50,000 and marks dirty,
     * while -5 stores 0.
     */
    void setEnergy(int e) {
        if (e != energy) {
            energy = Math.max(0, Math.min(CAPACITY, e));
            m_6596_();
        }
    }

    @Nullable public UUID placer() { return placer; }

    void setPlacer(UUID id) {
        placer = id;
        m_6596_();
    }

    /** The shared network key, or null when this point shares nothing. */
    @Nullable public String networkKey() {
        // Both parts are needed; setNetwork(null, "", "") takes the point out of sharing.
        if (netOwner == null || netName.isEmpty()) return null;
        return NaturePointNetworks.key(netOwner, netName);
    }

    public String netName() { return netName; }
    public String netOwnerName() { return netOwnerName; }
    public int members() { return members; }

    /**
     * join reads networkKey, so it must run after the fields change; sync runs last so the member
     * count already includes this point.
     */
    void setNetwork(@Nullable UUID owner, String ownerName, String name) {
        NaturePointNetworks.leave(this); // off the old network's list
        netOwner = owner;
        netOwnerName = ownerName;
        netName = name;
        m_6596_();
        NaturePointNetworks.join(this);
        sync();
    }

    @Override
    public int receiveNature(int amount) {
        // With 49,800 stored and 600 offered, 200 are accepted; a negative offer accepts 0.
        int accepted = Math.max(0, Math.min(amount, CAPACITY - energy));
        if (accepted > 0) {
            energy += accepted;
            m_6596_();
        }
        return accepted;
    }

    /**
     * Breadth-first from this point: receivers are recorded but not walked through, so energy
     * never passes across a machine. Only cables are expanded, and the walk stops once 256 have
     * been queued, though the node being examined still finishes its six sides.
     */
    private void scan(Level level, BlockPos pos) {
        targets.clear();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(pos);
        seen.add(pos);
        int cables = 0;
        while (!queue.isEmpty() && cables < MAX_CABLES) {
            BlockPos current = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = current.m_121945_(d);
                if (!seen.add(next)) continue;
                BlockEntity be = level.m_7702_(next);
                // batteries and other points are never targets
                if (be instanceof NatureEnergyReceiver && !(be instanceof NatureBatteryBlockEntity)
                        && !(be instanceof NaturePointBlockEntity)) {
                    targets.add(next);
                } else if (level.m_8055_(next).m_60734_() instanceof NatureCableBlock) {
                    queue.add(next);
                    cables++;
                }
            }
        }
    }

    void tick(Level level, BlockPos pos) {
        // Once a second the point re-registers if its key and the loaded table disagree.
        if (level.m_46467_() % 20 == 0) NaturePointNetworks.ensure(this);
        if (level.m_46467_() - lastScan >= 40) {
            lastScan = level.m_46467_();
            scan(level, pos);
        }
        if (energy > 0 && !targets.isEmpty()) {
            int budget = Math.min(OUTPUT, energy);
            // Example: 600 budget over 7 targets gives 85 each, sending 595 and leaving 5 stored
            // for the next tick; with more than 600 targets the share is 1 and later targets get
            // nothing this tick.
            int share = Math.max(1, budget / targets.size());
            for (BlockPos t : targets) {
                if (budget <= 0) break;
                // A target whose block entity changed since the last scan is skipped without
                // spending budget.
                if (level.m_7702_(t) instanceof NatureEnergyReceiver r) {
                    int sent = r.receiveNature(Math.min(share, budget));
                    budget -= sent;
                    energy -= sent;
                }
            }
            m_6596_();
        }
        // Resync clients at most once a second, when the energy (in steps of 500) or the
        // member count has changed.
        int now = (energy / 500) * 1000 + Math.min(999, NaturePointNetworks.members(this));
        // A change between whole seconds waits for the next tick that is a multiple of 20.
        if (now != lastSent && level.m_46467_() % 20 == 0) {
            lastSent = now;
            sync();
        }
    }

    void sync() {
        // Only the server sends updates.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            members = NaturePointNetworks.members(this);
            // flag 3: notify neighbours and send the update to clients
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) NaturePointNetworks.join(this);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        NaturePointNetworks.leave(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        NaturePointNetworks.leave(this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
        if (placer != null) tag.m_128362_("Placer", placer);
        if (netOwner != null) tag.m_128362_("NetOwner", netOwner);
        tag.m_128359_("NetOwnerName", netOwnerName);
        tag.m_128359_("NetName", netName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy = tag.m_128451_("Energy");
        placer = tag.m_128403_("Placer") ? tag.m_128342_("Placer") : null;
        netOwner = tag.m_128403_("NetOwner") ? tag.m_128342_("NetOwner") : null;
        netOwnerName = tag.m_128461_("NetOwnerName");
        netName = tag.m_128461_("NetName");
        // Members is only written by the client copy, so a saved-world load reads the missing key
        // as 0.
        members = tag.m_128451_("Members");
    }

    // client copy: energy, network names, member count and placer
    @Override
    public CompoundTag m_5995_() {
        // NetOwner is left out, so a client copy has no owner and its networkKey is null.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Energy", energy);
        tag.m_128359_("NetOwnerName", netOwnerName);
        tag.m_128359_("NetName", netName);
        tag.m_128405_("Members", members);
        if (placer != null) tag.m_128362_("Placer", placer);
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet carries the tag built by m_5995_.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
