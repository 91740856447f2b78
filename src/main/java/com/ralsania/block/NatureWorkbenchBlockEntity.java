package com.ralsania.block;

import com.ralsania.ancestral.ModAncestral;
import com.ralsania.inventory.NatureWorkbenchMenu;
import com.ralsania.registry.ModBlockEntities;
import com.ralsania.registry.ModItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Nature Workbench: an input slot, an output slot and a fuel/catalyst slot,
 * powered by stored nature energy.
 *
 * The workbench scans a {@value #RADIUS}-block cube around itself for nature
 * sources (see {@link #NATURE_SOURCES}) and turns what it finds into a speed
 * bonus. Progress accrues at {@code 1 + nature/100} per tick, so a level-100
 * workbench runs at double speed.
 */
public class NatureWorkbenchBlockEntity extends RandomizableContainerBlockEntity implements WorldlyContainer, NatureEnergyReceiver {

    /**
     * Slot indices. The items list is sized 3 to match, and m_6643_ returns the same count.
     */
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    public static final int FUEL = 2;

    /**
     * The cube is 11 blocks on a side, so each scan looks at 1,331 positions. Any position that is
     * not grass, a flower or a leaf also gets a block-entity lookup in sourceOf.
     */
    public static final int RADIUS = 5;
    /** Full 11³ scan cadence. A nature level stays current within a second. */
    private static final int SCAN_INTERVAL_TICKS = 20;

    /**
     * One nature source: its key, how many blocks count at most, and the
     * speed bonus the category is worth when full.
     */
    public record NatureSource(String key, int limit, float maxBonus) {}

    /**
     * The nature sources, indexed by the category {@link #sourceOf} returns.
     */
    public static final NatureSource[] NATURE_SOURCES = {
            new NatureSource("grass", 25, 1.0f),
            new NatureSource("flowers", 5, 0.25f),
            new NatureSource("leaves", 15, 0.25f),
            new NatureSource("leaf_pedestal", 1, 0.5f),
            new NatureSource("beehive", 1, 0.25f),
            new NatureSource("ancestral_sapling", 4, 2.0f),
    };

    private NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);
    /**
     * A float, so fractional speeds accumulate. For example, at nature 50 progress gains 1.5 per
     * tick.
     */
    private float progress;
    private int total;
    /** Set to 1 on each working tick and counted down; marks the bench as lit. */
    private int litTime;
    private int litTotal;
    /** Speed bonus: progress per tick = 1 + nature/100 */
    private int nature;
    /** Stored nature energy, spent while working. */
    private int energy;
    /**
     * At 60 per working tick, a full 30,000 lasts 500 working ticks.
     */
    public static final int ENERGY_MAX = 30_000;
    /** Energy spent per working tick. */
    public static final int ENERGY_PER_TICK = 60;

    private boolean powered() {
        return energy >= ENERGY_PER_TICK;
    }

    @Override
    public int receiveNature(int amount) {
        // Same clamping as the grower: with 29,950 stored, an offer of 100 accepts 50, and a
        // negative offer adds nothing.
        int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - energy));
        if (accepted > 0) {
            energy += accepted;
            m_6596_();
        }
        return accepted;
    }

    private float workSpeed() {
        return 1.0f + speedFor(nature);
    }

    /**
     * Deducts only when a full tick's worth remains, so energy never goes below 0 here.
     */
    private void spendEnergy() {
        if (powered()) {
            energy -= ENERGY_PER_TICK;
        }
    }

    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                // Sent to the menu as an int, so fractional progress is truncated (2.75 shows as
                // 2). Index 5, and any index past it, maps to energy.
                case 0 -> (int) progress;
                case 1 -> total;
                case 2 -> litTime;
                case 3 -> litTotal;
                case 4 -> nature;
                default -> energy;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> total = value;
                case 2 -> litTime = value;
                case 3 -> litTotal = value;
                case 4 -> nature = value;
                default -> energy = value;
            }
        }

        @Override
        public int m_6499_() {
            // Must match the six indices 0 to 5 handled in both switches.
            return 6;
        }
    };

    public NatureWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NATURE_WORKBENCH.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NatureWorkbenchBlockEntity be) {
        be.tick(level, pos);
    }

    /** Nature level → progress bonus per tick; 100 nature adds +1. */
    public static float speedFor(int nature) {
        // For example, nature 150 gives 1.5, so workSpeed is 2.5. With every source full, the sum
        // of the bonuses is 4.25, giving nature 425 and speed 5.25.
        return nature / 100f;
    }

    /**
     * Index into {@link #NATURE_SOURCES} that the block at `p` counts toward,
     * or -1 for none. Category 3 is a pedestal holding a matching item or a
     * leaf block, category 4 either hive block, category 5 the potted
     * ancestral sapling.
     */
    private static int sourceOf(Level level, BlockPos p, BlockState state) {
        // The first match wins, so a block that fits several categories counts once, toward the
        // lowest index. Returned indices must line up with the NATURE_SOURCES order.
        if (state.m_60713_(Blocks.f_50440_)) return 0;
        if (state.m_204336_(BlockTags.f_13041_)) return 1;
        if (state.m_204336_(BlockTags.f_13035_)) return 2;
        // Decided by the pedestal's item, not its block state. A pedestal holding neither item
        // falls through to the later checks.
        if (level.m_7702_(p) instanceof PedestalBlockEntity ped
                && (ped.getItem().m_204117_(ItemTags.f_13143_) || ped.getItem().m_150930_(ModItems.LEAF_BLOCK.get()))) {
            return 3;
        }
        if (state.m_60713_(Blocks.f_50718_) || state.m_60713_(Blocks.f_50717_)) return 4;
        if (state.m_60713_(ModAncestral.POTTED_SAPLING.get())) return 5;
        return -1;
    }

    /**
     * Counts nature blocks near `pos`, each category capped at its limit, and
     * returns the summed bonus times 100. See {@link #NATURE_SOURCES} for the
     * sources and caps.
     */
    public static int scanNature(Level level, BlockPos pos) {
        return scanNature(level, pos, RADIUS);
    }

    public static int scanNature(Level level, BlockPos pos, int radius) {
        // Sized from NATURE_SOURCES, so sourceOf must never return an index at or past its length.
        int[] counts = new int[NATURE_SOURCES.length];
        for (BlockPos p : BlockPos.m_121940_(
                pos.m_7918_(-radius, -radius, -radius),
                pos.m_7918_(radius, radius, radius))) {
            int source = sourceOf(level, p, level.m_8055_(p));
            if (source >= 0) {
                counts[source]++;
            }
        }
        float power = 0f;
        for (int i = 0; i < counts.length; i++) {
            NatureSource s = NATURE_SOURCES[i];
            // Each category saturates at its limit: 10 grass blocks give 10/25 * 1.0 = 0.4, and 40
            // give the full 1.0. A limit of 0 would divide 0 by 0 and make the total NaN.
            power += Math.min(counts[i], s.limit()) / (float) s.limit() * s.maxBonus();
        }
        // Rounded once after summing. For example, 3 flowers (0.15) plus 1 leaf block (about
        // 0.0167) give 16.67, which rounds to 17.
        return Math.round(power * 100f);
    }

    private void tick(Level level, BlockPos pos) {
        // Read before the decrement, so the end of the tick can tell whether the lit state
        // changed.
        boolean wasLit = litTime > 0;
        if (litTime > 0) {
            litTime--;
        }

        // Scan on a slow cadence, phased by position so nearby benches
        // spread their scans over different ticks.
        if (level.m_46467_() % SCAN_INTERVAL_TICKS == (pos.m_121878_() & 7L)
                || (nature == 0 && level.m_46467_() % 5 == 0)) {
            // The phase pos.m_121878_() & 7 is 0 to 7, so scans land on only 8 of the 20 offsets.
            // While nature is 0, scans also run every 5 ticks.
            int scanned = scanNature(level, pos);
            // Marks dirty only on change. nature is not saved, so it is 0 after a load until the
            // next scan.
            if (scanned != nature) {
                nature = scanned;
                m_6596_();
            }
        }

        // Infusion: the fuel slot holds the catalyst.
        ItemStack input = items.get(INPUT);
        // An infusion takes precedence. When one matches, conversion is not tried this tick, even
        // if the infusion is blocked by the output slot or by energy.
        Optional<NatureConversions.Infusion> infusion = NatureConversions.findInfusion(input, items.get(FUEL));
        if (infusion.isPresent()) {
            infusionTick(infusion.get(), input);
            return;
        }

        // Conversion.
        Optional<NatureConversions.Conversion> conversion = NatureConversions.find(input);
        boolean canWork = conversion.isPresent() && canOutput(conversion.get()) && powered();
        if (canWork) {
            litTotal = 1;
            litTime = 1;
        }

        if (!canWork) {
            boolean recipeValid = conversion.isPresent() && canOutput(conversion.get());
            // Progress is kept while only energy is missing, so an unpowered bench resumes where
            // it stopped. It resets when the recipe is gone or the output cannot take the result.
            if (progress != 0 && !recipeValid) {
                progress = 0;
                m_6596_();
            }
            if (wasLit != litTime > 0) {
                m_6596_();
            }
            return;
        }

        NatureConversions.Conversion c = conversion.get();
        // total follows the current recipe on each tick, so progress carries over if the input
        // changes to another valid conversion.
        total = c.ticks();
        // For example, total 200 at speed 2 finishes in 100 ticks and uses 6,000 energy. Any
        // overshoot past total is dropped when progress resets to 0.
        progress += workSpeed();
        spendEnergy();
        if (progress >= total) {
            progress = 0;
            if (c.durabilityCost() > 0) {
                // Durability recipes damage the input instead of consuming it; it breaks at max damage.
                int damage = input.m_41773_() + c.durabilityCost();
                // For example, max damage 250, damage 240 and cost 20 give 260, which is at least
                // 250, so one item is removed instead of being damaged.
                if (damage >= input.m_41776_()) {
                    input.m_41774_(1);
                } else {
                    input.m_41721_(damage);
                }
            } else {
                input.m_41774_(c.inputCount());
            }
            ItemStack output = items.get(OUTPUT);
            if (output.m_41619_()) {
                // canOutput already checked that the added count fits.
                items.set(OUTPUT, new ItemStack(c.output().get(), c.outputCount()));
            } else {
                output.m_41769_(c.outputCount());
            }
            m_6596_();
        }
    }

    private void infusionTick(NatureConversions.Infusion infusion, ItemStack input) {
        // The result is built from the input and the catalyst in the fuel slot.
        ItemStack result = infusion.result().apply(input, items.get(FUEL));
        ItemStack output = items.get(OUTPUT);
        // The result is rebuilt on each tick from the current input and catalyst. A non-empty
        // output must pass ItemStack.m_150942_ against it and have room for its whole count.
        boolean fits = output.m_41619_()
                || (ItemStack.m_150942_(output, result)
                        && output.m_41613_() + result.m_41613_() <= output.m_41741_());
        if (!fits) {
            if (progress != 0) {
                progress = 0;
                m_6596_();
            }
            return;
        }

        // Short of energy, progress is kept and litTime is left to count down.
        if (!powered()) return;
        litTotal = 1;
        litTime = 1;
        total = infusion.ticks();
        progress += workSpeed();
        spendEnergy();
        if (progress >= total) {
            progress = 0;
            // One input and one catalyst are used per result, whatever the result's count.
            input.m_41774_(1);
            items.get(FUEL).m_41774_(1);
            if (output.m_41619_()) {
                items.set(OUTPUT, result);
            } else {
                output.m_41769_(result.m_41613_());
            }
            m_6596_();
        }
    }

    private boolean canOutput(NatureConversions.Conversion c) {
        ItemStack output = items.get(OUTPUT);
        // An empty output slot always fits.
        if (output.m_41619_()) return true;
        return output.m_150930_(c.output().get())
                && output.m_41613_() + c.outputCount() <= output.m_41741_();
    }

    @Override
    protected net.minecraft.network.chat.Component m_6820_() {
        return net.minecraft.network.chat.Component.m_237115_("block.ralsania.nature_workbench");
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory inventory) {
        return new NatureWorkbenchMenu(containerId, inventory, this, data);
    }

    @Override
    public int m_6643_() {
        return 3;
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        if (slot == FUEL) {
            // Accepts anything with a non-zero fuel value, or any catalyst.
            return NatureFuel.ticks(stack) > 0 || NatureConversions.isCatalyst(stack);
        }
        return slot == INPUT && (NatureConversions.isInput(stack) || NatureConversions.isInfusionInput(stack));
    }

    // Sided automation: output out the bottom; input from the top; fuel from a side.
    @Override
    public int[] m_7071_(Direction side) {
        // Every side other than up and down maps to FUEL.
        if (side == Direction.DOWN) return new int[]{OUTPUT};
        return side == Direction.UP ? new int[]{INPUT} : new int[]{FUEL};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side) {
        // Nothing is inserted from below or into OUTPUT. Other slots still go through m_7013_.
        return slot != OUTPUT && side != Direction.DOWN && m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        return slot == OUTPUT;
    }

    /**
     * The order is UP, DOWN, NORTH. getCapability reads indexes 0, 1 and 2 in that order, and the
     * NORTH wrapper serves every horizontal side.
     */
    private net.minecraftforge.common.util.LazyOptional<? extends net.minecraftforge.items.IItemHandler>[] sidedHandlers =
            net.minecraftforge.items.wrapper.SidedInvWrapper.create(this,
                    Direction.UP, Direction.DOWN, Direction.NORTH);

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
            net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
        // A null side skips the sided handlers and goes to super.
        if (!f_58859_ && side != null && cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER) {
            if (side == Direction.UP) return sidedHandlers[0].cast();
            if (side == Direction.DOWN) return sidedHandlers[1].cast();
            return sidedHandlers[2].cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        for (var handler : sidedHandlers) handler.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Rebuilt in the same UP, DOWN, NORTH order, since invalidateCaps invalidated the previous
        // handlers.
        sidedHandlers = net.minecraftforge.items.wrapper.SidedInvWrapper.create(this,
                Direction.UP, Direction.DOWN, Direction.NORTH);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Reset before reading, so slots missing from the tag end up empty rather than keeping old
        // stacks.
        items = NonNullList.m_122780_(3, ItemStack.f_41583_);
        if (!m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, items);
        }
        // nature is not stored, so it is rescanned, every 5 ticks while it is 0.
        progress = tag.m_128457_("Progress");
        total = tag.m_128451_("Total");
        litTime = tag.m_128451_("LitTime");
        litTotal = tag.m_128451_("LitTotal");
        energy = tag.m_128451_("Energy");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, items);
        }
        tag.m_128350_("Progress", progress);
        tag.m_128405_("Total", total);
        tag.m_128405_("LitTime", litTime);
        tag.m_128405_("LitTotal", litTotal);
        tag.m_128405_("Energy", energy);
    }
}
