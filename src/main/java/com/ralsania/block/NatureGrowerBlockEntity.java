package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nature Grower: a stored-nature tank that forces growth on plants in a
 * 9x9x4 area each pulse. Energy (max 10,000) is filled from outside via
 * {@link NatureEnergyReceiver}. Plants are found by a periodic scan and
 * cached in a position list; each pulse re-validates them lazily (one state
 * lookup each). Every pulse each valid plant gets a 50% chance of a random
 * tick plus a rare bonemeal, for 400 energy.
 */
public class NatureGrowerBlockEntity extends BlockEntity implements NatureEnergyReceiver {

    public static final int ENERGY_MAX = 10000;
    public static final int ENERGY_PER_TICK = 40;
    public static final int RADIUS = 4;

    /** Ticks between growth pulses. */
    static final int PULSE_TICKS = 10;
    /** Per-pulse chance of the random-tick growing action. */
    private static final float GROW_CHANCE = 0.5F;

    private int energy;
    private List<BlockPos> plants = List.of();
    /**
     * Starts far in the past so the first pulse always rescans.
     */
    private long lastScan = -1000;

    public NatureGrowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NATURE_GROWER.get(), pos, state);
    }

    public int getEnergy() {
        return energy;
    }

    @Override
    public int receiveNature(int amount) {
        // Clamped to the free room and to at least 0, so a negative amount adds nothing. For
        // example, with 9,800 stored, an offer of 500 accepts 200.
        int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - energy));
        if (accepted > 0) {
            energy += accepted;
            m_6596_();
        }
        return accepted;
    }

    /** Blocks the grower treats as plants; grass blocks are excluded. */
    public static boolean isPlant(BlockState state) {
        Block b = state.m_60734_();
        if (b instanceof GrassBlock) return false;
        return b instanceof BushBlock
                || b instanceof SugarCaneBlock
                || b instanceof CactusBlock
                || b instanceof BambooStalkBlock
                || b instanceof BambooSaplingBlock
                || b instanceof CocoaBlock
                || b instanceof GrowingPlantBlock;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NatureGrowerBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        // One pulse every PULSE_TICKS ticks, phased by pos.m_121878_() so nearby growers pulse on
        // different ticks. floorMod keeps the remainder non-negative for a negative sum, so this
        // still fires once in 10.
        if (Math.floorMod(level.m_46467_() + pos.m_121878_(), PULSE_TICKS) != 0) return;

        // Full rescan every 40 ticks; in between, the cached list is
        // re-validated plant by plant.
        if (level.m_46467_() - be.lastScan >= 40) {
            be.plants = findPlants(level, pos);
            be.lastScan = level.m_46467_();
        }
        // A pulse is all-or-nothing at 40 * 10 = 400 energy, so a full 10,000 tank pays for 25
        // pulses (250 ticks). Energy is spent whenever the cached list is non-empty, even if every
        // entry has since stopped being a plant.
        if (be.plants.isEmpty() || be.energy < ENERGY_PER_TICK * PULSE_TICKS) return;
        be.energy -= ENERGY_PER_TICK * PULSE_TICKS;
        be.m_6596_();

        RandomSource random = level.f_46441_;
        // A position that no longer holds a plant is skipped but stays in the list until the next
        // rescan, at most 40 ticks later.
        for (BlockPos p : be.plants) {
            BlockState plant = level.m_8055_(p);
            if (!isPlant(plant)) continue;              // lazy validation
            if (random.m_188501_() >= GROW_CHANCE) continue;
            if (plant.m_60823_()) {
                plant.m_222972_(server, p, random);
                plant = level.m_8055_(p);
            }
            // This roll only happens after the 50% roll has passed, so bonemeal is tried on about
            // 1 plant in 80 per pulse, and only if both BonemealableBlock checks accept.
            if (random.m_188503_(40) == 0 && plant.m_60734_() instanceof BonemealableBlock b
                    && b.m_7370_(level, p, plant, false)
                    && b.m_214167_(level, random, p, plant)) {
                b.m_214148_(server, random, p, plant);
            }
            if (random.m_188503_(3) == 0) {
                server.m_8767_(ParticleTypes.f_123748_,
                        p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 1, 0.3, 0.3, 0.3, 0);
            }
        }
        server.m_8767_(ParticleTypes.f_123749_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5,
                3, 0.25, 0.05, 0.25, 0);
    }

    private static List<BlockPos> findPlants(Level level, BlockPos pos) {
        List<BlockPos> found = new ArrayList<>();
        // x and z run from -4 to +4 and y from -1 to +2, giving 9 * 9 * 4 = 324 positions,
        // including the grower's own.
        for (BlockPos p : BlockPos.m_121940_(
                pos.m_7918_(-RADIUS, -1, -RADIUS),
                pos.m_7918_(RADIUS, 2, RADIUS))) {
            if (isPlant(level.m_8055_(p))) {
                found.add(p.m_7949_());
            }
        }
        return found;
    }

    // === NBT ===

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Only energy is saved. After a load, the plant list and lastScan start fresh, so the
        // first pulse rescans.
        energy = tag.m_128451_("Energy");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
    }
}
