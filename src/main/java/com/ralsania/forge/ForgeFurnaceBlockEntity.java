/*
 * Runs a one- or two-lane smelter. Each server tick, serverTick asks recipeFor what each lane
 * should make and checks the lane's output slot with fits. It pays once per job through pay,
 * advances progress by speed(), and on completion consumes the inputs and adds the result. Lane 1,
 * the second input and stored Nature Energy exist only while herfestus() is true; in that tier
 * lane 0 first tries the Ignus/Mithril pair and fusedGem, and lane 1 waits while either alloy is
 * pending. The data object exposes lane progress, charges and scaled energy to ForgeFurnaceMenu,
 * and the save/load pair persists items, progress, paid flags, charges and energy.
 */
package com.ralsania.forge;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.gem.ModGems;
import com.ralsania.primordial.ForgeWorld;
import com.ralsania.primordial.ModPrimordial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A furnace with inputs on top, outputs below and an Ember Heart fuel slot that
 * gives charges. The herfestus tier adds a second lane, accepts Nature Energy
 * (as a {@link NatureEnergyReceiver}), alloys Ignus ore with a Mithril ingot into
 * an {@code ignus_nugget} and fuses equal gems.
 */
public class ForgeFurnaceBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, NatureEnergyReceiver {

    /**
     * Indices into items: lane 0 reads IN0 and writes OUT0, lane 1 reads IN1 and writes OUT1, and
     * FUEL feeds pay.
     */
    public static final int IN0 = 0;
    public static final int IN1 = 1;
    public static final int FUEL = 2;
    public static final int OUT0 = 3;
    public static final int OUT1 = 4;

    /**
     * Each job costs one charge, so one Ember Heart pays for ten jobs.
     */
    public static final int CHARGES_PER_HEART = 10;
    /**
     * At ENERGY_PER_ITEM per job, a full store pays for 8 jobs (8 × 7200 = 57600), leaving 2400.
     */
    public static final int ENERGY_MAX = 60000;
    public static final int ENERGY_PER_ITEM = 7200;
    /**
     * At the herfestus speed of 4 per tick, an Ignus alloy finishes in 150 ticks.
     */
    public static final int IGNUS_TICKS = 600;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);

    /** [0] = lane 0, [1] = lane 1 (herfestus only). */
    private final int[] progress = new int[2];
    /**
     * The length of each lane's current job, refreshed every tick the lane runs and zeroed while
     * it idles, so the menu can draw a ratio.
     */
    private final int[] total = new int[2];
    /** Whether each lane has paid for its current job. */
    private final boolean[] paid = new boolean[2];
    /**
     * Charges are refilled from a heart only once they reach 0.
     */
    private int charges;
    /**
     * Energy is filled by receiveNature and spent by pay, both only in the herfestus tier, and
     * stays within 0..ENERGY_MAX.
     */
    private int energy;

    /**
     * Six synced values, in the order ForgeFurnaceMenu reads them: lane 0 progress and total, lane
     * 1 progress and total, charges, then energy divided by 10.
     */
    protected final ContainerData data = new ContainerData() {
        public int m_6413_(int i) {
            return switch (i) {
                case 0 -> progress[0];
                case 1 -> total[0];
                case 2 -> progress[1];
                case 3 -> total[1];
                case 4 -> charges;
                // Energy is sent in units of 10, so 60000 reads as 6000; the setter multiplies
                // back and loses any remainder, e.g. 7205 returns as 7200.
                default -> energy / CHARGES_PER_HEART;
            };
        }
        public void m_8050_(int i, int v) {
            switch (i) {
                case 0 -> progress[0] = v;
                case 1 -> total[0] = v;
                case 2 -> progress[1] = v;
                case 3 -> total[1] = v;
                case 4 -> charges = v;
                default -> energy = v * CHARGES_PER_HEART;
            }
        }
        // This count must match the SimpleContainerData(6) in the menu's client constructor.
        public int m_6499_() { return 6; }
    };

    public static final int GEM_TICKS = 400;

    public ForgeFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModForge.FURNACE_ENTITY.get(), pos, state);
    }

    /**
     * The tier is read from the current block, so one entity type serves both furnaces; any other
     * block counts as the basic tier.
     */
    public boolean herfestus() {
        return m_58900_().m_60734_() instanceof ForgeFurnaceBlock furnace && furnace.herfestus();
    }

    /** Progress added per tick; the herfestus tier cooks faster. */
    private int speed() {
        // A 200-tick Forgestone job takes 67 ticks at 3 per tick (67 × 3 = 201) and 50 ticks at 4.
        return herfestus() ? 4 : 3;
    }

    /**
     * The fuel test is shared by m_7013_, the menu's fuel slot and pay.
     */
    public static boolean isFuel(ItemStack stack) {
        return stack.m_150930_(ModPrimordial.EMBER_HEART.get());
    }

    // ======================================================================
    // Nature Energy
    // ======================================================================

    @Override
    public int receiveNature(int amount) {
        // The basic tier stores nothing and reports 0, so the sender keeps the whole amount.
        if (!herfestus()) {
            return 0;
        }
        // Stores only what fits below the cap, and never a negative amount: with 58000 stored, an
        // offer of 5000 stores 2000.
        int store = Math.max(0, Math.min(amount, ENERGY_MAX - energy));
        if (store > 0) {
            energy += store;
            m_6596_();
        }
        return store;
    }

    // ======================================================================
    // Smelting
    // ======================================================================

    private record Cook(ItemStack result, int ticks, boolean alloy) {
    }

    /**
     * Chooses a lane's job without changing any slot; null means the lane idles, and alloy marks
     * jobs that take one item from both inputs.
     */
    @Nullable
    private Cook recipeFor(Level level, int lane) {
        ItemStack in = items.get(lane == 0 ? IN0 : IN1);
        // The Ignus pair takes priority in lane 0
        if (herfestus() && lane == 0) {
            ItemStack a = items.get(IN0);
            ItemStack b = items.get(IN1);
            // The pair matches in either slot order.
            boolean pair = (a.m_150930_(ModForge.IGNUS_ORE.get()) && b.m_150930_(ModForge.MITHRIL_INGOT.get()))
                    || (b.m_150930_(ModForge.IGNUS_ORE.get()) && a.m_150930_(ModForge.MITHRIL_INGOT.get()));
            if (pair) {
                return new Cook(new ItemStack(ModForge.IGNUS_NUGGET.get()), IGNUS_TICKS, true);
            }
            // Two equal gems fuse into a stronger one
            ItemStack fused = fusedGem(a, b);
            if (!fused.m_41619_()) {
                return new Cook(fused, GEM_TICKS, true);
            }
        }
        // An empty input idles the lane only after the herfestus lane-0 alloy checks, which read
        // both slots.
        if (in.m_41619_()) {
            return null;
        }
        // Lane 1 idles while any alloy recipe waits in lane 0
        if (lane == 1 && alloying()) {
            return null;
        }
        // Forgestone refines into Refined Forgestone
        if (in.m_150930_(ForgeWorld.FORGESTONE.get().m_5456_())) {
            return new Cook(new ItemStack(ModForge.REFINED_FORGESTONE.get()), 200, false);
        }
        // Only a one-item copy of the input is matched, so the recipe result and its ticks apply
        // to a single item; no match gives null.
        SimpleContainer box = new SimpleContainer(in.m_255036_(1));
        return level.m_7465_().m_44015_(RecipeType.f_44108_, box, level)
                .map(recipe -> new Cook(recipe.m_5874_(box, level.m_9598_()), recipe.m_43753_(), false))
                .orElse(null);
    }

    /**
     * These are the same tests as lane 0's alloy branch in recipeFor, and the two must stay in
     * step, or lane 1 would block or consume alloy inputs.
     */
    private boolean alloying() {
        if (!herfestus()) {
            return false;
        }
        ItemStack a = items.get(IN0);
        ItemStack b = items.get(IN1);
        return (a.m_150930_(ModForge.IGNUS_ORE.get()) && b.m_150930_(ModForge.MITHRIL_INGOT.get()))
                || (b.m_150930_(ModForge.IGNUS_ORE.get()) && a.m_150930_(ModForge.MITHRIL_INGOT.get()))
                || !fusedGem(a, b).m_41619_();
    }

    /**
     * Two gems of the same item and equal value fuse into one worth 0.5 more,
     * never past the cap of their gem; otherwise the result is empty.
     */
    public static net.minecraft.world.item.ItemStack fusedGem(
            net.minecraft.world.item.ItemStack a, net.minecraft.world.item.ItemStack b) {
        // Both stacks must hold the same GemItem.
        if (!(a.m_41720_() instanceof com.ralsania.gem.ModGems.GemItem ga)
                || a.m_41720_() != b.m_41720_()) {
            return net.minecraft.world.item.ItemStack.f_41583_;
        }
        float va = com.ralsania.gem.ModGems.value(a);
        float vb = com.ralsania.gem.ModGems.value(b);
        // Rejects negative values, values more than 0.001 apart, and results above the gem's cap
        // (with 0.001 tolerance). With a cap of 2.0, two 1.0 gems give 1.5 and two 1.5 gems give
        // 2.0, while two 2.0 gems give empty.
        if (va < 0 || Math.abs(va - vb) > 0.001F || va + 0.5F > com.ralsania.gem.ModGems.cap(ga.gem) + 0.001F) {
            return net.minecraft.world.item.ItemStack.f_41583_;
        }
        return com.ralsania.gem.ModGems.gemStack(ga.gem, va + 0.5F);
    }

    /**
     * An output fits when it is empty, or when ItemStack.m_150942_ accepts both stacks and the
     * combined count stays within m_41741_ of the held stack; e.g. 63 + 1 fits a limit of 64, 64 +
     * 1 does not.
     */
    private boolean fits(int slot, ItemStack result) {
        ItemStack out = items.get(slot);
        return out.m_41619_()
                || (ItemStack.m_150942_(out, result) && out.m_41613_() + result.m_41613_() <= out.m_41741_());
    }

    /** Take one charge (refilled from a heart when empty), or spend one item's worth of stored Nature Energy. */
    private boolean pay() {
        // A heart is burnt only when no charges remain, so charges are always spent before energy.
        if (charges <= 0 && isFuel(items.get(FUEL))) {
            items.get(FUEL).m_41774_(1);
            charges += CHARGES_PER_HEART;
        }
        if (charges > 0) {
            charges--;
            return true;
        }
        // Energy is used only after charges and hearts run out, and only in whole 7200 payments.
        if (herfestus() && energy >= ENERGY_PER_ITEM) {
            energy -= ENERGY_PER_ITEM;
            return true;
        }
        // If nothing can pay, the caller leaves the lane waiting and tries again next tick.
        return false;
    }

    // ======================================================================
    // Tick
    // ======================================================================

    void serverTick(Level level, BlockPos pos, BlockState state) {
        // any records whether some lane ran this tick and sets LIT; changed decides whether
        // m_6596_ is called once at the end.
        boolean any = false;
        boolean changed = false;
        int lanes = herfestus() ? 2 : 1;
        for (int lane = 0; lane < lanes; lane++) {
            Cook cook = recipeFor(level, lane);
            int outSlot = lane == 0 ? OUT0 : OUT1;
            // With no recipe or a full output, the lane resets but paid stays set, so a paid job
            // that is interrupted restarts without paying again.
            if (cook == null || !fits(outSlot, cook.result())) {
                // changed is set only when progress was nonzero, so an idle lane does not trigger
                // m_6596_ every tick.
                if (progress[lane] != 0) {
                    changed = true;
                }
                progress[lane] = 0;
                total[lane] = 0;
                continue;
            }
            // Payment happens once at the start of a job; if it fails, the lane neither advances
            // nor counts as lit.
            if (!paid[lane]) {
                if (!pay()) {
                    continue;
                }
                paid[lane] = true;
                changed = true;
            }
            any = true;
            total[lane] = cook.ticks();
            progress[lane] += speed();
            // Forgestone at speed 3 goes 3, 6, … 198, 201 ≥ 200, so it completes on the 67th
            // running tick; the overshoot is dropped when progress returns to 0.
            if (progress[lane] >= cook.ticks()) {
                progress[lane] = 0;
                paid[lane] = false;
                // Alloy jobs take one item from each input. Lane 1 runs after lane 0 in this loop,
                // so it sees the reduced inputs in the same tick.
                if (cook.alloy()) {
                    items.get(IN0).m_41774_(1);
                    items.get(IN1).m_41774_(1);
                    level.m_5594_(null, pos, SoundEvents.f_12376_, SoundSource.BLOCKS, 1.0F, 0.7F);
                } else {
                    items.get(lane == 0 ? IN0 : IN1).m_41774_(1);
                }
                // fits has already checked the room, so the added count stays within the limit.
                ItemStack out = items.get(outSlot);
                if (out.m_41619_()) {
                    items.set(outSlot, cook.result().m_41777_());
                } else {
                    out.m_41769_(cook.result().m_41613_());
                }
            }
            changed = true;
        }
        // LIT is rewritten only when it differs, which avoids a block change every tick.
        if (state.m_61143_(ForgeFurnaceBlock.LIT) != any) {
            level.m_7731_(pos, state.m_61124_(ForgeFurnaceBlock.LIT, any), 3);
        }
        if (changed) {
            m_6596_();
        }
    }

    // ======================================================================
    // Container
    // ======================================================================

    public int m_6643_() {
        return items.size();
    }

    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    public ItemStack m_7407_(int slot, int amount) {
        return ContainerHelper.m_18969_(items, slot, amount);
    }

    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    /**
     * The count is trimmed to m_6893_ on the stack now held in the slot.
     */
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
    }

    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    public void m_6211_() {
        items.clear();
    }

    /** The fuel slot takes only fuel; the second input is open only in the herfestus tier. */
    public boolean m_7013_(int slot, ItemStack stack) {
        if (slot == FUEL) {
            return isFuel(stack);
        }
        if (slot == IN1) {
            return herfestus();
        }
        // Both output slots reject placed items.
        return slot == IN0;
    }

    /**
     * The bottom exposes both outputs, the top both inputs, and each of the four horizontal sides
     * only the fuel slot.
     */
    public int[] m_7071_(Direction side) {
        if (side == Direction.DOWN) {
            return new int[] {OUT0, OUT1};
        }
        if (side == Direction.UP) {
            return new int[] {IN0, IN1};
        }
        return new int[] {FUEL};
    }

    /**
     * Insertion follows m_7013_ from any side.
     */
    public boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side) {
        return m_7013_(slot, stack);
    }

    /**
     * Items can be extracted only from the bottom and only from outputs, so inputs and fuel cannot
     * be pulled out through side access.
     */
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        return side == Direction.DOWN && (slot == OUT0 || slot == OUT1);
    }

    protected Component m_6820_() {
        return Component.m_237115_(herfestus() ? "block.ralsania.herfestus_furnace"
                : "block.ralsania.forge_furnace");
    }

    /**
     * The menu gets the live data object and the current tier.
     */
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new ForgeFurnaceMenu(id, inventory, this, data, herfestus());
    }

    /**
     * total is not saved; it is recomputed on the first tick a lane runs.
     */
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128385_("Progress", progress);
        tag.m_128379_("Paid0", paid[0]);
        tag.m_128379_("Paid1", paid[1]);
        tag.m_128405_("Charges", charges);
        tag.m_128405_("Energy", energy);
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh list means slots absent from the tag load as empty rather than keeping their old
        // stacks.
        items = NonNullList.m_122780_(5, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        // At most two values are read, so a shorter array leaves the remaining lane's progress
        // unchanged.
        int[] opt = tag.m_128465_("Progress");
        for (int i = 0; i < Math.min(2, opt.length); i++) {
            progress[i] = opt[i];
        }
        paid[0] = tag.m_128471_("Paid0");
        paid[1] = tag.m_128471_("Paid1");
        charges = tag.m_128451_("Charges");
        energy = tag.m_128451_("Energy");
    }
}
