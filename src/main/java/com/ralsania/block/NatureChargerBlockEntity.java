/*
 * serverTick drives the charger each tick in three steps. First a staggered re-measure of
 * surrounding Nature, overlap and firefly jars. Then generation of energy from that Nature, using
 * the jar multiplier and a carried fraction. Then a push of up to 200 energy to receivers found
 * over cables. The menu reads nature and energy through the data object. Only energy is written to
 * disk, so nature, jars, the fraction, the overlap flag and the target list start fresh after
 * loading.
 */
package com.ralsania.block;

import com.ralsania.inventory.NatureChargerMenu;
import com.ralsania.registry.ModBlockEntities;
import com.ralsania.wildlife.FireflyJarBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Converts the Nature measured around the charger into energy, up to a
 * 20,000 energy store, and pushes that energy out over attached Nature
 * cables. Nearby firefly jars raise the output.
 */
public class NatureChargerBlockEntity extends BlockEntity implements MenuProvider {

    public static final int ENERGY_MAX = 20_000;
    public static final int RADIUS = 2;           // scanned space is a 5×5×5 box
    private static final int TRANSFER_PER_TICK = 200;
    private static final int MAX_CABLES = 256;

    private int nature;          // Nature measured around the charger
    /**
     * Refreshed only during the first 20 ticks of each 100, and false after loading until then.
     * While it is true, the measured Nature is forced to 0.
     */
    private boolean overlapping; // another charger is within range
    private int jars;            // firefly jars found nearby
    /** Most jars that count toward the multiplier; each adds 10% output. */
    public static final int MAX_JARS = 4;
    private int energy;
    /**
     * Stays in [0,1) after each generation step and is not saved.
     */
    private float frac;          // fractional generation carried between ticks
    private List<BlockPos> targets = new ArrayList<>();
    private long lastNetworkScan = -1000L;

    /**
     * Slot 0 is nature and every other index is energy. The menu receives these two slots, and the
     * setter overwrites the local fields with the values it is given.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return index == 0 ? nature : energy;
        }

        @Override
        public void m_8050_(int index, int value) {
            if (index == 0) {
                nature = value;
            } else {
                energy = value;
            }
        }

        @Override
        public int m_6499_() {
            return 2;
        }
    };

    public NatureChargerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NATURE_CHARGER.get(), pos, state);
    }

    public static int generationFor(int nature) {
        // About 3% of Nature per tick, with a floor of 1. Nature 10 gives 1, 50 gives round(1.5) =
        // 2, 100 gives 3, and zero or negative gives 0.
        return nature <= 0 ? 0 : Math.max(1, Math.round(nature * 0.03f));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  NatureChargerBlockEntity be) {
        // Re-measure the surrounding Nature periodically, more often while it
        // reads zero.
        if (level.m_46467_() % 20L == (pos.m_121878_() & 7L) || be.nature == 0 && level.m_46467_() % 5L == 0L) {
            // The 729-position overlap check runs only in the first 20 ticks of every 100. That
            // window always contains this charger's slot once.
            if (level.m_46467_() % 100L < 20L) {
                be.overlapping = NatureChargerBlock.overlaps(level, pos);
            }
            be.nature = be.overlapping ? 0 : NatureWorkbenchBlockEntity.scanNature(level, pos, RADIUS);
            be.jars = countJars(level, pos);
        }

        if (be.nature > 0 && be.energy < ENERGY_MAX) {
            // fractional accumulation keeps weak generation from rounding to zero
            float gen = generationFor(be.nature) * multiplier(be.jars) + be.frac;
            int whole = (int) gen;
            be.frac = gen - whole;
            // Capped at ENERGY_MAX; whole units past the cap are lost, though the fraction still
            // carries.
            be.energy = Math.min(ENERGY_MAX, be.energy + whole);
            be.m_6596_();
        }

        // Runs every tick, even when nothing was generated, so stored energy keeps draining into
        // the network.
        be.pushEnergy(level, pos);
    }

    /** Output multiplier contributed by firefly jars. */
    public static float multiplier(int jars) {
        // Jars are clamped to 0..4, so 0 jars gives 1.0, 2 gives 1.2, and 4 or more gives 1.4.
        return 1f + 0.1f * Math.min(MAX_JARS, Math.max(0, jars));
    }

    /** Counts firefly jars within RADIUS, stopping at MAX_JARS. */
    public static int countJars(Level level, BlockPos pos) {
        int n = 0;
        // Walks the 5×5×5 cube, 125 positions including the charger's own. It returns as soon as
        // the fourth jar is counted, since more would not raise the multiplier.
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-RADIUS, -RADIUS, -RADIUS),
                pos.m_7918_(RADIUS, RADIUS, RADIUS))) {
            if (level.m_8055_(p).m_60734_() instanceof FireflyJarBlock
                    && ++n >= MAX_JARS) {
                return n;
            }
        }
        return n;
    }

    public int jars() {
        return jars;
    }

    private void pushEnergy(Level level, BlockPos pos) {
        // Returning before the scan means the network is walked only while energy is stored.
        if (energy <= 0) {
            return;
        }
        if (level.m_46467_() - lastNetworkScan >= 40L) {
            targets = findTargets(level, pos);
            lastNetworkScan = level.m_46467_();
        }
        if (targets.isEmpty()) {
            return;
        }
        // Example: 150 stored and 3 targets gives a budget of 150 and shares of 50. 20,000 stored
        // and 7 targets gives 200 and shares of 28, leaving 4 unsent this tick.
        int budget = Math.min(energy, TRANSFER_PER_TICK);
        int share = Math.max(1, budget / targets.size());
        for (BlockPos t : targets) {
            if (budget <= 0) {
                break;
            }
            if (level.m_7702_(t) instanceof NatureEnergyReceiver receiver) {
                int sent = receiver.receiveNature(Math.min(share, budget));
                budget -= sent;
                energy -= sent;
            }
        }
        m_6596_();
    }

    private static List<BlockPos> findTargets(Level level, BlockPos start) {
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        int cables = 0;
        while (!queue.isEmpty() && cables <= MAX_CABLES) {
            BlockPos current = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = current.m_121945_(d);
                if (!seen.add(next)) {
                    continue;
                }
                // Every receiver counts as a target here, batteries included, so a charger fills
                // batteries on its network; receivers end a branch and are not walked through.
                if (level.m_7702_(next) instanceof NatureEnergyReceiver) {
                    found.add(next);
                } else if (level.m_8055_(next).m_60734_() instanceof NatureCableBlock) {
                    queue.add(next);
                    cables++;
                }
            }
        }
        return found;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.ralsania.nature_charger");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // The menu gets the live data object, so it reflects this charger's nature and energy as
        // they change.
        return new NatureChargerMenu(containerId, inventory, data);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Only energy is restored, and a missing key reads as 0.
        energy = tag.m_128451_("Energy");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
    }
}
